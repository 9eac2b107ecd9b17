// Stand-in for Minecraft's class_10298 (NetworkRecipeId): a recipe as the server numbers it for the recipe book.
package net.minecraft;

public record class_10298(int index) {
}
