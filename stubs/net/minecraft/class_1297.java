// Stand-in for Minecraft's class_1297 (Entity): only the members the mod uses.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    protected UUID field_6021 = UUID.randomUUID();

    public UUID method_5667() {
        return field_6021;
    }
}
