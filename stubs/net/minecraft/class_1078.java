// Stand-in for Minecraft's class_1078 (TranslationStorage): only the members the mod uses.
package net.minecraft;

public class class_1078 extends class_2477 {
}
