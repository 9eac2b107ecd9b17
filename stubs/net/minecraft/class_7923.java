// Stand-in for Minecraft's class_7923 (Registries): only the members the mod uses.
package net.minecraft;

public class class_7923 {
}
