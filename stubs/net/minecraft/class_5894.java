// Stand-in for Minecraft's class_5894 (OverlayMessageS2CPacket): only the members the mod uses.
package net.minecraft;

public record class_5894() {
}
