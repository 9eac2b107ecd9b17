// Stand-in for Minecraft's class_5632 (TooltipData): only the members the mod uses.
package net.minecraft;

public interface class_5632 {
}
