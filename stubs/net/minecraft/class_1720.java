// Stand-in for Minecraft's class_1720 (AbstractFurnaceScreenHandler): only the members the mod uses.
package net.minecraft;

/** A furnace-like menu: input (0), fuel (1), output (2), then the player's 36. */
public abstract class class_1720 extends class_1703 {
    protected class_1720(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(type, syncId);
        method_7621(new class_1735(inventory, 0, 56, 17));
        // Any item fits here; the game's fuel slot takes only fuels and buckets.
        method_7621(new class_1735(inventory, 1, 56, 53));
        // Taking smelted items uses nothing up.
        method_7621(resultSlot(inventory, 2, 116, 35, () -> { }));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 3, 0, 2, 2, true);
    }
}
