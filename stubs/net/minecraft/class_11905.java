// Stand-in for Minecraft's class_11905 (CharInput): only the members the mod uses.
package net.minecraft;

public record class_11905() {
}
