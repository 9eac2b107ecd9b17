// Stand-in for Minecraft's class_2846 (PlayerActionC2SPacket): the only action sent here is dropping the selected stack.
package net.minecraft;

/** entireStack: the whole stack (ctrl+Q) rather than one item. */
public record class_2846(boolean entireStack) implements class_2596 {
}
