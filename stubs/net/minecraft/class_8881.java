// Stand-in for Minecraft's class_8881 (CrafterScreenHandler): only the members the mod uses.
package net.minecraft;

/** The crafter: its 3x3 grid (0-8), the shown result (9), then the player's 36. */
public class class_8881 extends class_1703 {
    private final class_1277 places = new class_1277(10);

    public class_8881(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // These grid slots take any stack; in the game, the player can disable crafter
                // slots, and disabled slots refuse items.
                method_7621(new class_1735(places, col + row * 3, 26 + col * 18, 17 + row * 18));
            }
        }
        // The result is only shown: the crafter puts it out itself.
        method_7621(new class_1735(places, 9, 134, 35) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return false;
            }

            @Override
            public boolean method_7674(class_1657 player) {
                return false;
            }
        });
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 10, 0, 9, -1, false);
    }
}
