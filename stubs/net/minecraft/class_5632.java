// Stand-in for Minecraft's class_5632 (TooltipData): only the members the mod uses.
package net.minecraft;

/** Data for a tooltip image; a TooltipComponentCallback turns it into a class_5684. */
public interface class_5632 {
}
