// Stand-in for Minecraft's class_1704 (BeaconScreenHandler): only the members the mod uses.
package net.minecraft;

/** The beacon: one payment slot (0), then the player's 36. */
public class class_1704 extends class_1703 {
    private final class_1277 places = new class_1277(1);

    public class_1704(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17330, syncId);
        // The payment slot here takes any item; in the game it takes only beacon payment items.
        method_7621(new class_1735(places, 0, 136, 110) {
            @Override
            public int method_7675() {
                return 1;
            }
        });
        addPlayerSlots(playerInventory, 36, 137);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 1, 0, 1, -1, true);
    }
}
