// Stand-in for Minecraft's class_11905 (CharInput): only the members the mod uses.
package net.minecraft;

/** A typed character: its code point and the modifier bits held while typing it. */
public record class_11905(int comp_4793, int comp_4794) {
}
