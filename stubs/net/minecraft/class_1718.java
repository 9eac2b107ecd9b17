// Stand-in for Minecraft's class_1718 (EnchantmentScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1718 extends class_1703 {
}
