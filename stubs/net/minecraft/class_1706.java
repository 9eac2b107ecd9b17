// Stand-in for Minecraft's class_1706 (AnvilScreenHandler): only the members the mod uses.
package net.minecraft;

/** The anvil: two inputs (0, 1), the result (2), then the player's 36. */
public class class_1706 extends class_1703 {
    private final class_1277 places = new class_1277(3);

    public class_1706(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17329, syncId);
        method_7621(new class_1735(places, 0, 27, 47));
        method_7621(new class_1735(places, 1, 76, 47));
        // Taking the result uses up the first input and one of the second.
        method_7621(resultSlot(places, 2, 134, 47, () -> {
            places.method_5447(0, class_1799.field_8037);
            // Here exactly one of the second input is always used; the game uses what the repair
            // needed and also charges levels.
            useOne(places, 1);
        }));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 3, 0, 2, 2, true);
    }
}
