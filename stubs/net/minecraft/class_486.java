// Stand-in for Minecraft's class_486 (BeaconScreen): only the members the mod uses.
package net.minecraft;

public class class_486 extends class_465<class_1704> {
    public class_486(class_1704 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
