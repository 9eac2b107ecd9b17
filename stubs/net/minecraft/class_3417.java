// Stand-in for Minecraft's class_3417 (SoundEvents): only the members the mod uses.
package net.minecraft;

public class class_3417 {
}
