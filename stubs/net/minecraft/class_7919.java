// Stand-in for Minecraft's class_7919 (Tooltip): only the members the mod uses.
package net.minecraft;

public class class_7919 {
}
