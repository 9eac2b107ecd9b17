// Stand-in for Minecraft's class_471 (AnvilScreen): only the members the mod uses.
package net.minecraft;

public class class_471 extends class_4894<class_1706> {
    public class_471(class_1706 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
