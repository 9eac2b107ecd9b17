// Stand-in for Minecraft's class_1720 (AbstractFurnaceScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1720 extends class_1703 {
}
