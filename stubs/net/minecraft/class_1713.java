// Stand-in for Minecraft's class_1713 (SlotActionType): only the members the mod uses.
package net.minecraft;

public enum class_1713 {
    ;
}
