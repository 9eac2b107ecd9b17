// Stand-in for Minecraft's class_1707 (GenericContainerScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1707 extends class_1703 {
}
