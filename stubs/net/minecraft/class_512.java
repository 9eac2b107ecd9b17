// Stand-in for Minecraft's class_512 (RecipeGroupButtonWidget): only the members the mod uses.
package net.minecraft;

public class class_512 extends class_339 {
}
