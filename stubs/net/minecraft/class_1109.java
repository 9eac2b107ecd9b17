// Stand-in for Minecraft's class_1109 (PositionedSoundInstance): only the members the mod uses.
package net.minecraft;

public class class_1109 {
}
