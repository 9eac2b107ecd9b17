// Stand-in for Minecraft's class_2960 (Identifier): only the members the mod uses.
package net.minecraft;

public final class class_2960 {
}
