// Stand-in for Minecraft's class_1733 (ShulkerBoxScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1733 extends class_1703 {
}
