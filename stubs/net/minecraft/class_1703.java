// Stand-in for Minecraft's class_1703 (ScreenHandler): only the members the mod uses.
package net.minecraft;

public abstract class class_1703 {
}
