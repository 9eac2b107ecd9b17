// Stand-in for Minecraft's class_332 (DrawContext): only the members the mod uses.
package net.minecraft;

public class class_332 {
}
