// Stand-in for Minecraft's class_2558 (ClickEvent): only the members the mod uses.
package net.minecraft;

import java.net.URI;

/** What a click on a text part does. */
public interface class_2558 {
    /** OpenUrl */
    record class_10608(URI uri) implements class_2558 {
    }

    /** RunCommand */
    record class_10609(String command) implements class_2558 {
    }
}
