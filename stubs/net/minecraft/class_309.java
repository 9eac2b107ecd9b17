// Stand-in for Minecraft's class_309 (Keyboard): only the members the mod uses.
package net.minecraft;

/** Holds the system clipboard's text. */
public class class_309 {
    /**
     * The text is kept in memory here. Minecraft's keyboard reads and writes the system clipboard
     * through GLFW.
     */
    private volatile String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) {
        clipboard = text == null ? "" : text;
    }

    /** getClipboard */
    public String method_1460() {
        return clipboard;
    }
}
