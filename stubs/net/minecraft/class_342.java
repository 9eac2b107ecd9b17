// Stand-in for Minecraft's class_342 (TextFieldWidget): only the members the mod uses.
package net.minecraft;

public class class_342 extends class_339 {
}
