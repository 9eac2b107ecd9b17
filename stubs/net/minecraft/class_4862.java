// Stand-in for Minecraft's class_4862 (SmithingScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_4862 extends class_1703 {
}
