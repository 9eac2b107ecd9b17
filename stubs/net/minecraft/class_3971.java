// Stand-in for Minecraft's class_3971 (StonecutterScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_3971 extends class_1703 {
}
