// Stand-in for Minecraft's class_11908 (KeyInput): only the members the mod uses.
package net.minecraft;

/** A key press: GLFW key code, scan code and modifier bits (1 = shift, 2 = control). */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) {

    /** hasShiftDown */
    public boolean method_74239() {
        return (comp_4797 & 1) != 0;
    }

    /** hasCtrlDown */
    public boolean method_74240() {
        return (comp_4797 & 2) != 0;
    }
}
