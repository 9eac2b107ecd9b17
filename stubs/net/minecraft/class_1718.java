// Stand-in for Minecraft's class_1718 (EnchantmentScreenHandler): only the members the mod uses.
package net.minecraft;

/** The enchanting table: item (0), lapis (1), then the player's 36. */
public class class_1718 extends class_1703 {
    private final class_1277 places = new class_1277(2);

    public class_1718(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17334, syncId);
        method_7621(new class_1735(places, 0, 15, 47) {
            @Override
            public int method_7675() {
                return 1;
            }
        });
        // This slot takes any item here; the game's lapis slot takes only lapis lazuli.
        method_7621(new class_1735(places, 1, 35, 47));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 2, 0, 2, -1, true);
    }
}
