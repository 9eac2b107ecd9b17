// Stand-in for Minecraft's class_4862 (SmithingScreenHandler): only the members the mod uses.
package net.minecraft;

/** The smithing table: template (0), base (1), addition (2), result (3), then the player's 36. */
public class class_4862 extends class_1703 {
    private final class_1277 places = new class_1277(4);

    public class_4862(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        // Plain slots take any item; Minecraft's smithing inputs only take items a smithing recipe
        // uses.
        method_7621(new class_1735(places, 0, 8, 48));
        method_7621(new class_1735(places, 1, 26, 48));
        method_7621(new class_1735(places, 2, 44, 48));
        method_7621(resultSlot(places, 3, 98, 48, () -> useOne(places, 0, 1, 2)));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 4, 0, 3, 3, true);
    }
}
