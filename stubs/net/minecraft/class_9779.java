// Stand-in for Minecraft's class_9779 (RenderTickCounter): only the members the mod uses.
package net.minecraft;

public interface class_9779 {
}
