// Stand-in for Minecraft's class_638 (ClientWorld): only the members the mod uses.
package net.minecraft;

public class class_638 {
}
