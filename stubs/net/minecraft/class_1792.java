// Stand-in for Minecraft's class_1792 (Item): only the members the mod uses.
package net.minecraft;

public class class_1792 {
}
