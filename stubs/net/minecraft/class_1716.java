// Stand-in for Minecraft's class_1716 (Generic3x3ContainerScreenHandler): only the members the mod uses.
package net.minecraft;

/** A dispenser or dropper: 3x3 slots, then the player's 36. */
public class class_1716 extends class_1703 {
    public class_1716(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(9));
    }

    public class_1716(int syncId, class_1661 playerInventory, class_1263 inventory) {
        // Unlike the game, there is no check that the inventory has 9 places, and no open call to
        // it.
        super(class_3917.field_17328, syncId);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                method_7621(new class_1735(inventory, col + row * 3, 62 + col * 18, 17 + row * 18));
            }
        }
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 9, 0, 9, -1, false);
    }
}
