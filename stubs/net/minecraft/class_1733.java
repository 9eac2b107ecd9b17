// Stand-in for Minecraft's class_1733 (ShulkerBoxScreenHandler): only the members the mod uses.
package net.minecraft;

/** A shulker box: 27 slots that refuse other shulker boxes, then the player's 36. */
public class class_1733 extends class_1703 {
    public class_1733(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(27));
    }

    public class_1733(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.field_17341, syncId);
        // Unlike the game, there is no check for 27 places and no open call to the inventory.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7680(class_1799 stack) {
                        return !(stack.method_7909() instanceof class_1747 item && item.method_7711() instanceof class_2480);
                    }
                });
            }
        }
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 27, 0, 27, -1, false);
    }
}
