// Stand-in for Minecraft's class_2480 (ShulkerBoxBlock): only the members the mod uses.
package net.minecraft;

public class class_2480 {
}
