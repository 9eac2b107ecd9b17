// Stand-in for Minecraft's class_1723 (PlayerScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1723 extends class_1703 {
}
