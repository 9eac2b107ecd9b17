// Stand-in for Minecraft's class_9285 (AttributeModifiersComponent): only the members the mod uses.
package net.minecraft;

import java.util.List;

/** The attribute_modifiers component: the modifiers an item applies while worn or held. */
public record class_9285(List<class_9285.class_9287> comp_2393) {
    /** DEFAULT: no modifiers. */
    public static final class_9285 field_49326 = new class_9285(List.of());

    public class_9285 {
        comp_2393 = List.copyOf(comp_2393);
    }

    /** Entry: which attribute, the modifier, and the slot group it applies in. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {
    }
}
