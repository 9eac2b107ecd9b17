// Stand-in for Minecraft's class_11908 (KeyInput): only the members the mod uses.
package net.minecraft;

public record class_11908() {
}
