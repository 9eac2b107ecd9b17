// Stand-in for Minecraft's class_11909 (Click): only the members the mod uses.
package net.minecraft;

/** A mouse click at a scaled screen position with its button information. */
public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {

    /** button */
    public int method_74245() {
        return comp_4800.comp_4801();
    }

    /** hasShiftDown */
    public boolean method_74239() {
        return (comp_4800.comp_4802() & 1) != 0;
    }

    /** hasCtrlDown */
    public boolean method_74240() {
        return (comp_4800.comp_4802() & 2) != 0;
    }
}
