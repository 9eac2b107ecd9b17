// Stand-in for Minecraft's class_3675 (InputUtil): only the members the mod uses.
package net.minecraft;

public class class_3675 {
}
