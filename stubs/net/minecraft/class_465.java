// Stand-in for Minecraft's class_465 (HandledScreen): only the members the mod uses.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    public class_465(T handler, class_1661 inventory, class_2561 title) { super(title); }
}
