// Stand-in for Minecraft's class_1646 (VillagerEntity): a villager the console's "use" right-clicks.
package net.minecraft;

import java.util.UUID;

public class class_1646 extends class_1297 {
    public class_1646(UUID uuid) {
        this.field_6021 = uuid;
    }
}
