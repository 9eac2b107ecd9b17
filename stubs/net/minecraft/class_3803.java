// Stand-in for Minecraft's class_3803 (GrindstoneScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_3803 extends class_1703 {
}
