// Stand-in for Minecraft's class_1304 (EquipmentSlot): only the members the mod uses.
package net.minecraft;

public enum class_1304 {
    ;
}
