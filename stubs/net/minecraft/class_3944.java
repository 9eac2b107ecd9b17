// Stand-in for Minecraft's class_3944 (OpenScreenS2CPacket): only the members the mod uses.
package net.minecraft;

public class class_3944 {
}
