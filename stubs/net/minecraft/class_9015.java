// Stand-in for Minecraft's class_9015 (ScoreHolder): only the members the mod uses.
package net.minecraft;

public interface class_9015 {
}
