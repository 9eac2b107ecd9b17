// Stand-in for Minecraft's class_1320 (EntityAttribute): an attribute kind with its default value.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;

    public class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    /** getDefaultValue */
    public double method_6194() {
        return fallback;
    }

    /** getTranslationKey */
    public String method_26830() {
        return translationKey;
    }
}
