// Stand-in for Minecraft's class_1268 (Hand): only the members the mod uses.
package net.minecraft;

public enum class_1268 {
    /** MAIN_HAND */
    field_5808,
    /** OFF_HAND */
    field_5810;
}
