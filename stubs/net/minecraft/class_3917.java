// Stand-in for Minecraft's class_3917 (ScreenHandlerType): only the members the mod uses.
package net.minecraft;

public class class_3917<T extends class_1703> {
}
