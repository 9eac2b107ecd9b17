// Stand-in for Minecraft's class_156 (Util): only the members the mod uses.
package net.minecraft;

public class class_156 {
}
