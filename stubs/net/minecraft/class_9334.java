// Stand-in for Minecraft's class_9334 (DataComponentTypes): only the members the mod uses.
package net.minecraft;

public class class_9334 {
}
