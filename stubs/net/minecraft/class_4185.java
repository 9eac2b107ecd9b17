// Stand-in for Minecraft's class_4185 (ButtonWidget): only the members the mod uses.
package net.minecraft;

public class class_4185 extends class_339 {
}
