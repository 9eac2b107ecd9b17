// Stand-in for Minecraft's class_5134 (EntityAttributes): only the members the mod uses.
package net.minecraft;

public class class_5134 {
}
