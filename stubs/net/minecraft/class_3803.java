// Stand-in for Minecraft's class_3803 (GrindstoneScreenHandler): only the members the mod uses.
package net.minecraft;

/** The grindstone: two inputs (0, 1), the result (2), then the player's 36. */
public class class_3803 extends class_1703 {
    private final class_1277 places = new class_1277(3);

    public class_3803(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17336, syncId);
        method_7621(new class_1735(places, 0, 49, 19));
        method_7621(new class_1735(places, 1, 49, 40));
        // Taking the result uses up both inputs.
        method_7621(resultSlot(places, 2, 129, 34, () -> {
            places.method_5447(0, class_1799.field_8037);
            places.method_5447(1, class_1799.field_8037);
        }));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 3, 0, 2, 2, true);
    }
}
