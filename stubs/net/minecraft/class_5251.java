// Stand-in for Minecraft's class_5251 (TextColor): only the members the mod uses.
package net.minecraft;

public class class_5251 {
}
