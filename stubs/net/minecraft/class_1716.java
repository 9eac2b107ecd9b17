// Stand-in for Minecraft's class_1716 (Generic3x3ContainerScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1716 extends class_1703 {
}
