// Stand-in for Minecraft's class_1661 (PlayerInventory): only the members the mod uses.
package net.minecraft;

public class class_1661 {
}
