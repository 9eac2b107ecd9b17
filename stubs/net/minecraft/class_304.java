// Stand-in for Minecraft's class_304 (KeyBinding): only the members the mod uses.
package net.minecraft;

public class class_304 {
}
