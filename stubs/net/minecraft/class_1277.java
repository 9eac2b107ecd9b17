// Stand-in for Minecraft's class_1277 (SimpleInventory): only the members the mod uses.
package net.minecraft;

public class class_1277 {
}
