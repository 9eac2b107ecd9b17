// Stand-in for Minecraft's class_2840 (CraftRequestC2SPacket): the recipe book asks the server to fill the crafting grid.
package net.minecraft;

public record class_2840(int syncId, class_10298 recipeId, boolean craftAll) implements class_2596 {
}
