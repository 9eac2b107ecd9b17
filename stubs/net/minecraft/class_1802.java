// Stand-in for Minecraft's class_1802 (Items): only the members the mod uses.
package net.minecraft;

public class class_1802 {
}
