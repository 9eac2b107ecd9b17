// Stand-in for Minecraft's class_437 (Screen): only the members the mod uses.
package net.minecraft;

public abstract class class_437 implements class_364 {
    protected class_437(class_2561 title) {}
}
