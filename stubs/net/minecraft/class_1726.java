// Stand-in for Minecraft's class_1726 (LoomScreenHandler): only the members the mod uses.
package net.minecraft;

/** The loom: banner (0), dye (1), pattern (2), result (3), then the player's 36. */
public class class_1726 extends class_1703 {
    private final class_1277 places = new class_1277(4);

    public class_1726(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17339, syncId);
        // Any item fits these slots here; the game's take only banners, dyes and banner patterns.
        method_7621(new class_1735(places, 0, 13, 26));
        method_7621(new class_1735(places, 1, 33, 26));
        method_7621(new class_1735(places, 2, 23, 45));
        // Taking the result uses one banner and one dye; the pattern stays.
        method_7621(resultSlot(places, 3, 143, 57, () -> useOne(places, 0, 1)));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 4, 0, 3, 3, true);
    }
}
