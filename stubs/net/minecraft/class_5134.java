// Stand-in for Minecraft's class_5134 (EntityAttributes): only the members the mod uses.
package net.minecraft;

public class class_5134 {
    /** MOVEMENT_SPEED */
    public static final class_6880<class_1320> field_23719 = new class_6880.class_6883<>(
            class_2960.method_60656("movement_speed"), new class_1320("attribute.name.movement_speed", 0.7));
}
