// Stand-in for Minecraft's class_7417 (TextContent): only the members the mod uses.
package net.minecraft;

public interface class_7417 {
}
