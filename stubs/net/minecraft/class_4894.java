// Stand-in for Minecraft's class_4894 (ForgingScreen): only the members the mod uses.
package net.minecraft;

public abstract class class_4894<T extends class_1703> extends class_465<T> {
    public class_4894(T handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
}
