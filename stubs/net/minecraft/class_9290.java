// Stand-in for Minecraft's class_9290 (LoreComponent): only the members the mod uses.
package net.minecraft;

public record class_9290() {
}
