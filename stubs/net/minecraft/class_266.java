// Stand-in for Minecraft's class_266 (ScoreboardObjective): only the members the mod uses.
package net.minecraft;

public class class_266 {
}
