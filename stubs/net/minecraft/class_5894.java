// Stand-in for Minecraft's class_5894 (OverlayMessageS2CPacket): only the members the mod uses.
package net.minecraft;

/** The server sets the action bar text. */
public record class_5894(class_2561 comp_2279) {
}
