// Stand-in for Minecraft's class_2855 (RenameItemC2SPacket): only the members the mod uses.
package net.minecraft;

public class class_2855 {
}
