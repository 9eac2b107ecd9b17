// Stand-in for Minecraft's class_1722 (HopperScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1722 extends class_1703 {
}
