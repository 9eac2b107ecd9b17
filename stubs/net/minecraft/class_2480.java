// Stand-in for Minecraft's class_2480 (ShulkerBoxBlock): only the members the mod uses.
package net.minecraft;

/** The shulker box block; its item keeps the box's contents in the container component. */
public class class_2480 extends class_2248 {
}
