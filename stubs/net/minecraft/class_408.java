// Stand-in for Minecraft's class_408 (ChatScreen): only the members the mod uses.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String text) { super(null); }
}
