// Stand-in for Minecraft's class_1656 (PlayerAbilities): only the members the mod uses.
package net.minecraft;

public class class_1656 {
    /** creativeMode */
    public boolean field_7477;
}
