// Stand-in for Minecraft's class_1322 (EntityAttributeModifier): only the members the mod uses.
package net.minecraft;

public record class_1322() {
}
