// Stand-in for Minecraft's class_3802 (StonecutterScreen): only the members the mod uses.
package net.minecraft;

public class class_3802 extends class_465<class_3971> {
    public class_3802(class_3971 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
