// Stand-in for Minecraft's class_3910 (LoomScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_3910 extends class_1703 {
}
