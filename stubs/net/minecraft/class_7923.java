// Stand-in for Minecraft's class_7923 (Registries): only the members the mod uses.
package net.minecraft;

public class class_7923 {
    /** ITEM: every item of class_1802, under its game id; unknown items read as air. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60656("air"));

    static {
        // Reading one item constant loads class_1802, which registers all items (while class_1802
        // is itself loading, this read just sees null and does nothing).
        class_1792 loaded = class_1802.field_8162;
    }
}
