// Stand-in for Minecraft's class_2813 (ClickSlotC2SPacket): a slot click the client sends to the server.
package net.minecraft;

public record class_2813(int syncId, int slot, int button, class_1713 actionType) implements class_2596 {
}
