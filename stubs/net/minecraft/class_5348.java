// Stand-in for Minecraft's class_5348 (StringVisitable): only the members the mod uses.
package net.minecraft;

public interface class_5348 {
}
