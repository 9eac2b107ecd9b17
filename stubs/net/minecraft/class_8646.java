// Stand-in for Minecraft's class_8646 (ScoreboardDisplaySlot): only the members the mod uses.
package net.minecraft;

public enum class_8646 {
    /** SIDEBAR */
    field_45157;
}
