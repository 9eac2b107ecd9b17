// Stand-in for Minecraft's class_1269 (ActionResult): only the members the mod uses.
package net.minecraft;

public interface class_1269 {
}
