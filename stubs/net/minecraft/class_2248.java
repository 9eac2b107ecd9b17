// Stand-in for Minecraft's class_2248 (Block): only what the block items need.
package net.minecraft;

/** A block kind; the stand-in has no world, so a block is only what its item places. */
public class class_2248 {
}
