// Stand-in for Minecraft's class_5684 (TooltipComponent): only the members the mod uses.
package net.minecraft;

public interface class_5684 {
}
