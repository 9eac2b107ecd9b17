// Stand-in for Minecraft's class_1707 (GenericContainerScreenHandler): only the members the mod uses.
package net.minecraft;

/** A chest-like menu: rows of 9 container slots, then the player's 36. */
public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        // Unlike the game, there is no check that the inventory holds rows * 9 places, and no open
        // call to it.
        this.inventory = inventory;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        addPlayerSlots(playerInventory, 8, 103 + (rows - 4) * 18);
    }

    /** getInventory */
    public class_1263 method_7629() {
        return inventory;
    }

    /** getRows */
    public int method_17388() {
        return rows;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, rows * 9, 0, rows * 9, -1, false);
    }
}
