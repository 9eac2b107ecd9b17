// Stand-in for Minecraft's class_2499 (NbtList): only the members the mod uses.
package net.minecraft;

public class class_2499 {
}
