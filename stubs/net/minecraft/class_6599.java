// Stand-in for Minecraft's class_6599 (KeybindsScreen): only the members the mod uses.
package net.minecraft;

public class class_6599 extends class_437 {
    public class_6599() { super(null); }
}
