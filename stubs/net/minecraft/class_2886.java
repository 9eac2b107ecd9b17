// Stand-in for Minecraft's class_2886 (PlayerInteractItemC2SPacket): the player uses the item in a hand.
package net.minecraft;

public record class_2886(class_1268 hand) implements class_2596 {
}
