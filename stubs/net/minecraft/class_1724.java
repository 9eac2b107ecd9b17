// Stand-in for Minecraft's class_1724 (HorseScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1724 extends class_1703 {
}
