// Stand-in for Minecraft's class_1043 (NativeImageBackedTexture): only the members the mod uses.
package net.minecraft;

public class class_1043 {
}
