// Stand-in for Minecraft's class_490 (InventoryScreen): only the members the mod uses.
package net.minecraft;

public class class_490 extends class_465<class_1723> {
    public class_490(class_1723 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
