// Stand-in for Minecraft's class_5481 (OrderedText): only the members the mod uses.
package net.minecraft;

public interface class_5481 {
}
