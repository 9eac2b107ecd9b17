// Stand-in for Minecraft's class_1799 (ItemStack): only the members the mod uses.
package net.minecraft;

public final class class_1799 {
}
