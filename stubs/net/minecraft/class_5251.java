// Stand-in for Minecraft's class_5251 (TextColor): only the members the mod uses.
package net.minecraft;

/** A 24-bit RGB text colour. */
public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }

    /** fromFormatting: null for a formatting that is no colour. */
    public static class_5251 method_27718(class_124 formatting) {
        Integer v = formatting.method_532();
        return v == null ? null : new class_5251(v);
    }

    /** getRgb */
    public int method_27716() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 c && c.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        // Always hex here; Minecraft prints a named colour, one from a formatting, by its name.
        return String.format("#%06X", rgb);
    }
}
