// Stand-in for Minecraft's class_491 (HorseScreen): only the members the mod uses.
package net.minecraft;

public class class_491 extends class_465<class_1724> {
    public class_491(class_1724 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
