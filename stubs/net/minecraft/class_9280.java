// Stand-in for Minecraft's class_9280 (CustomModelDataComponent): only the members the mod uses.
package net.minecraft;

public record class_9280() {
}
