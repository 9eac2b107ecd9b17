// Stand-in for Minecraft's class_3298 (Resource): only the members the mod uses.
package net.minecraft;

public class class_3298 {
}
