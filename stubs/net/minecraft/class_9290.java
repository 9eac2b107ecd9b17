// Stand-in for Minecraft's class_9290 (LoreComponent): only the members the mod uses.
package net.minecraft;

import java.util.List;

/** The lore component: extra tooltip lines under the name. */
public record class_9290(List<class_2561> comp_2400) {
    /** DEFAULT: no lines. */
    public static final class_9290 field_49340 = new class_9290(List.of());

    public class_9290 {
        comp_2400 = List.copyOf(comp_2400);
    }
}
