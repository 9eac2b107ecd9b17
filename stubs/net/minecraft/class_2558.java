// Stand-in for Minecraft's class_2558 (ClickEvent): only the members the mod uses.
package net.minecraft;

public interface class_2558 {
}
