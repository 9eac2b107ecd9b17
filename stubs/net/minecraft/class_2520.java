// Stand-in for Minecraft's class_2520 (NbtElement): only the members the mod uses.
package net.minecraft;

public interface class_2520 {
}
