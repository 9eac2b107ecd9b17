// Stand-in for Minecraft's class_2583 (Style): only the members the mod uses.
package net.minecraft;

public class class_2583 {
}
