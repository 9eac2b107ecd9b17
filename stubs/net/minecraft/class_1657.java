// Stand-in for Minecraft's class_1657 (PlayerEntity): only the members the mod uses.
package net.minecraft;

public class class_1657 {
}
