// Stand-in for Minecraft's class_6379 (Selectable): only the members the mod uses.
package net.minecraft;

/** Marks an element that can take part in keyboard focus navigation. */
public interface class_6379 {
}
