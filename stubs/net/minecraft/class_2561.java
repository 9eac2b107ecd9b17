// Stand-in for Minecraft's class_2561 (Text): only the members the mod uses.
package net.minecraft;

public interface class_2561 {
}
