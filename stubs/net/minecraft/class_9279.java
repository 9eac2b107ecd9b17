// Stand-in for Minecraft's class_9279 (NbtComponent): only the members the mod uses.
package net.minecraft;

public final class class_9279 {
}
