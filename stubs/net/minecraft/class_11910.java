// Stand-in for Minecraft's class_11910 (MouseInput): only the members the mod uses.
package net.minecraft;

/** A mouse button (0 = left, 1 = right, 2 = middle) and the modifier bits held with it. */
public record class_11910(int comp_4801, int comp_4802) {
}
