// Stand-in for Minecraft's class_2815 (CloseHandledScreenC2SPacket): only the members the mod uses.
package net.minecraft;

public class class_2815 {
}
