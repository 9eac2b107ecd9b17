// Stand-in for Minecraft's class_339 (ClickableWidget): only the members the mod uses.
package net.minecraft;

public abstract class class_339 implements class_364 {
}
