// Stand-in for Minecraft's class_310 (MinecraftClient): only the members the mod uses.
package net.minecraft;

public class class_310 {
}
