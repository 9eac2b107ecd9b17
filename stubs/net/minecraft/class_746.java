// Stand-in for Minecraft's class_746 (ClientPlayerEntity): only the members the mod uses.
package net.minecraft;

public class class_746 extends class_1657 {
}
