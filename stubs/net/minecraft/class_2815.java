// Stand-in for Minecraft's class_2815 (CloseHandledScreenC2SPacket): only the members the mod uses.
package net.minecraft;

/** The client closed the container with that sync id. */
public record class_2815(int syncId) implements class_2596 {
}
