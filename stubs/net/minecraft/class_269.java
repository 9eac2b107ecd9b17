// Stand-in for Minecraft's class_269 (Scoreboard): only the members the mod uses.
package net.minecraft;

public class class_269 {
}
