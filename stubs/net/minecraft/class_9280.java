// Stand-in for Minecraft's class_9280 (CustomModelDataComponent): only the members the mod uses.
package net.minecraft;

import java.util.List;

/** The custom_model_data component: lists of floats, flags, strings and colors for the item model. */
public record class_9280(List<Float> comp_3354, List<Boolean> comp_3355, List<String> comp_3356, List<Integer> comp_3357) {
    public class_9280 {
        comp_3354 = List.copyOf(comp_3354);
        comp_3355 = List.copyOf(comp_3355);
        comp_3356 = List.copyOf(comp_3356);
        comp_3357 = List.copyOf(comp_3357);
    }
}
