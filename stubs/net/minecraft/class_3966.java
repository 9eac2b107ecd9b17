// Stand-in for Minecraft's class_3966 (EntityHitResult): the mod only passes it along.
package net.minecraft;

/**
 * Empty here; Minecraft's holds the entity that was hit.
 */
public class class_3966 {
}
