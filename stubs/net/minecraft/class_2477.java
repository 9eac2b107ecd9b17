// Stand-in for Minecraft's class_2477 (Language): only the members the mod uses.
package net.minecraft;

public abstract class class_2477 {
}
