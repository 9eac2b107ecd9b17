// Stand-in for Minecraft's class_1714 (CraftingScreenHandler): only the members the mod uses.
package net.minecraft;

/** The crafting table: result (slot 0), the 3x3 grid (1-9), then the player's 36. */
public class class_1714 extends class_1703 {
    /** Place 0 the result, places 1-9 the grid. */
    private final class_1277 places = new class_1277(10);

    public class_1714(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17333, syncId);
        // Taking the result here uses one per grid place; the game also leaves remainders, such as
        // empty buckets.
        method_7621(resultSlot(places, 0, 124, 35, () -> useOne(places, 1, 2, 3, 4, 5, 6, 7, 8, 9)));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                method_7621(new class_1735(places, 1 + col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 10, 1, 10, 0, true);
    }
}
