// Stand-in for Minecraft's class_7157 (CommandRegistryAccess): the mod only passes it along.
package net.minecraft;

public interface class_7157 {
}
