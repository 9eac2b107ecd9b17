// Stand-in for Minecraft's class_10192 (EquippableComponent): only the members the mod uses.
package net.minecraft;

public record class_10192() {
}
