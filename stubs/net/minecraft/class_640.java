// Stand-in for Minecraft's class_640 (PlayerListEntry): only the members the mod uses.
package net.minecraft;

public class class_640 {
}
