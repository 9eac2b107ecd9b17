// Stand-in for Minecraft's class_124 (Formatting): only the members the mod uses.
package net.minecraft;

public enum class_124 {
    ;
}
