// Stand-in for Minecraft's class_1708 (BrewingStandScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1708 extends class_1703 {
}
