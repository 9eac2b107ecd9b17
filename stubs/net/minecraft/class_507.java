// Stand-in for Minecraft's class_507 (RecipeBookWidget): only the members the mod uses.
package net.minecraft;

public abstract class class_507 implements class_364 {
}
