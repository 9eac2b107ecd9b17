// Stand-in for Minecraft's class_1735 (Slot): only the members the mod uses.
package net.minecraft;

public class class_1735 {
}
