// Stand-in for Minecraft's class_1011 (NativeImage): only the members the mod uses.
package net.minecraft;

public class class_1011 {
}
