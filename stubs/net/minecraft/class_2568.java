// Stand-in for Minecraft's class_2568 (HoverEvent): only the members the mod uses.
package net.minecraft;

public interface class_2568 {
}
