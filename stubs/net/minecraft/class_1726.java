// Stand-in for Minecraft's class_1726 (LecternScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1726 extends class_1703 {
}
