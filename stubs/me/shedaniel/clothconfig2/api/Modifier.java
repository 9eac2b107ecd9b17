// Stand-in for Cloth Config's Modifier: which of Alt, Ctrl and Shift a hotkey needs.
package me.shedaniel.clothconfig2.api;

public final class Modifier {
    private final boolean alt;
    private final boolean control;
    private final boolean shift;

    private Modifier(boolean alt, boolean control, boolean shift) {
        this.alt = alt;
        this.control = control;
        this.shift = shift;
    }

    public static Modifier of(boolean alt, boolean control, boolean shift) {
        return new Modifier(alt, control, shift);
    }

    public boolean hasAlt() {
        return alt;
    }

    public boolean hasControl() {
        return control;
    }

    public boolean hasShift() {
        return shift;
    }
}
