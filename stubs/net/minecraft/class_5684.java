// Stand-in for Minecraft's class_5684 (TooltipComponent): only the members the mod uses.
package net.minecraft;

/** One drawable part of a tooltip: its size, and what it draws. */
public interface class_5684 {
    /** getHeight */
    int method_32661(class_327 textRenderer);

    /** getWidth */
    int method_32664(class_327 textRenderer);

    /** drawItems: nothing unless the component draws something. */
    default void method_32666(class_327 textRenderer, int x, int y, int width, int height, class_332 context) {
    }
}
