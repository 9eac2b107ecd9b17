// Stand-in for Minecraft's class_4068 (Drawable): only the members the mod uses.
package net.minecraft;

public interface class_4068 {
    /** render */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
