// Stand-in for Minecraft's class_3858 (FurnaceScreenHandler): the furnace's menu.
package net.minecraft;

public class class_3858 extends class_1720 {
    public class_3858(int syncId, class_1661 playerInventory) {
        // The game's furnace menu also passes a four-value property delegate for fuel and cook
        // progress; this stub passes only the three-slot inventory.
        this(syncId, playerInventory, new class_1277(3));
    }

    public class_3858(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.field_17335, syncId, playerInventory, inventory);
    }
}
