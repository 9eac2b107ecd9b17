// Stand-in for Minecraft's class_8881 (CrafterScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_8881 extends class_1703 {
}
