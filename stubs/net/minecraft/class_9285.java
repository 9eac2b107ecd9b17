// Stand-in for Minecraft's class_9285 (AttributeModifiersComponent): only the members the mod uses.
package net.minecraft;

public record class_9285() {
}
