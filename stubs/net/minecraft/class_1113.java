// Stand-in for Minecraft's class_1113 (SoundInstance): what the sound manager plays.
package net.minecraft;

public interface class_1113 {
}
