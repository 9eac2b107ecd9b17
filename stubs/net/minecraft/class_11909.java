// Stand-in for Minecraft's class_11909 (Click): only the members the mod uses.
package net.minecraft;

public record class_11909() {
}
