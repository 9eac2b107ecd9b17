// Stand-in for Minecraft's class_327 (TextRenderer): only the members the mod uses.
package net.minecraft;

public class class_327 {
}
