// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): only the members the mod uses.
package net.minecraft;

public class class_634 {
}
