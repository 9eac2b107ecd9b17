// Stand-in for Minecraft's class_642 (ServerInfo): only the members the mod uses.
package net.minecraft;

public class class_642 {
}
