// Stand-in for Minecraft's class_1724 (HorseScreenHandler): only the members the mod uses.
package net.minecraft;

/** A mount's menu: saddle (0), armor (1), chest slots (3 rows of columns), then the player's 36. */
public class class_1724 extends class_1703 {
    private final int ownSlots;

    /** @param inventory saddle, armor and the chest places, in that order */
    public class_1724(int syncId, class_1661 playerInventory, class_1263 inventory, int columns) {
        super(null, syncId);
        // Any item in any count fits these two here; the game's take one saddle and one fitting
        // body armor.
        method_7621(new class_1735(inventory, 0, 8, 18));
        method_7621(new class_1735(inventory, 1, 8, 36));
        for (int row = 0; row < 3 && columns > 0; row++) {
            for (int col = 0; col < columns; col++) {
                method_7621(new class_1735(inventory, 2 + col + row * columns, 80 + col * 18, 18 + row * 18));
            }
        }
        ownSlots = field_7761.size();
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, ownSlots, 0, ownSlots, -1, true);
    }
}
