// Stand-in for Minecraft's class_357 (SliderWidget): only the members the mod uses.
package net.minecraft;

public abstract class class_357 extends class_339 {
}
