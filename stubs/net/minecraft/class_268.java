// Stand-in for Minecraft's class_268 (Team): only the members the mod uses.
package net.minecraft;

public class class_268 {
}
