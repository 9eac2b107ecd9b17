// Stand-in for Minecraft's class_407 (ConfirmLinkScreen): only the members the mod uses.
package net.minecraft;

public class class_407 extends class_437 {
    public class_407() { super(null); }
}
