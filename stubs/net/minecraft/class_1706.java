// Stand-in for Minecraft's class_1706 (AnvilScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1706 extends class_1703 {
}
