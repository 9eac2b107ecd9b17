// Stand-in for Minecraft's class_364 (Element): only the members the mod uses.
package net.minecraft;

public interface class_364 {
}
