// Stand-in for Minecraft's class_312 (Mouse): only the members the mod uses.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** The cursor position in window pixels; the button state comes from the client's held buttons. */
public class class_312 {
    private volatile double x;
    private volatile double y;

    /** getX */
    public double method_1603() {
        return x;
    }

    /** getY */
    public double method_1604() {
        return y;
    }

    /** wasLeftButtonClicked: the left button is held. */
    public boolean method_1608() {
        return class_310.HELD_MOUSE_BUTTONS.contains(GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** Moves the cursor to window pixel (x, y). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
