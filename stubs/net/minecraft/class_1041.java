// Stand-in for Minecraft's class_1041 (Window): only the members the mod uses.
package net.minecraft;

/** A window without pixels: a framebuffer size, a GUI scale and the scaled size that follows. */
public final class class_1041 {
    /** The stand-in GLFW handle; GLFW answers every handle from the client's input state. */
    private final long handle = 1L;
    private int framebufferWidth = 1708;
    private int framebufferHeight = 960;
    private int scaleFactor = 2;

    /** getHandle */
    public long method_4490() {
        return handle;
    }

    /** getFramebufferWidth */
    public int method_4480() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4507() {
        return framebufferHeight;
    }

    /** getScaleFactor */
    public int method_4495() {
        return scaleFactor;
    }

    /** getScaledWidth: the framebuffer width divided by the scale, rounded up. */
    public int method_4486() {
        return (framebufferWidth + scaleFactor - 1) / scaleFactor;
    }

    /** getScaledHeight */
    public int method_4502() {
        return (framebufferHeight + scaleFactor - 1) / scaleFactor;
    }

    /** Sets the framebuffer size and the GUI scale (at least 1). */
    public void setSize(int framebufferWidth, int framebufferHeight, int scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = Math.max(1, scaleFactor);
    }
}
