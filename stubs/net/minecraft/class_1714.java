// Stand-in for Minecraft's class_1714 (CraftingScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1714 extends class_1703 {
}
