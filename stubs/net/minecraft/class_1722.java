// Stand-in for Minecraft's class_1722 (HopperScreenHandler): only the members the mod uses.
package net.minecraft;

/** A hopper: 5 slots in a row, then the player's 36. */
public class class_1722 extends class_1703 {
    public class_1722(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(5));
    }

    public class_1722(int syncId, class_1661 playerInventory, class_1263 inventory) {
        // Unlike the game, there is no check for 5 places and no open call.
        super(class_3917.field_17337, syncId);
        for (int i = 0; i < 5; i++) method_7621(new class_1735(inventory, i, 44 + i * 18, 20));
        addPlayerSlots(playerInventory, 8, 51);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 5, 0, 5, -1, false);
    }
}
