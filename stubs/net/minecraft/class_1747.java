// Stand-in for Minecraft's class_1747 (BlockItem): only the members the mod uses.
package net.minecraft;

public class class_1747 extends class_1792 {
}
