// Stand-in for Minecraft's class_5250 (MutableText): only the members the mod uses.
package net.minecraft;

public class class_5250 implements class_2561 {
}
