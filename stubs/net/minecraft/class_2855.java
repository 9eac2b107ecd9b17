// Stand-in for Minecraft's class_2855 (RenameItemC2SPacket): only the members the mod uses.
package net.minecraft;

/** The name typed into the anvil's text field. */
public record class_2855(String name) implements class_2596 {
}
