// Stand-in for Minecraft's class_2568 (HoverEvent): only the members the mod uses.
package net.minecraft;

/** What hovering a text part shows. */
public interface class_2568 {
    /** ShowText */
    record class_10613(class_2561 value) implements class_2568 {
    }
}
