// Stand-in for Minecraft's class_9779 (RenderTickCounter): only the members the mod uses.
package net.minecraft;

/** Handed to HUD renderers; the mod reads nothing from it. */
public interface class_9779 {
    /** ZERO */
    class_9779 field_51955 = new class_9779() {};
}
