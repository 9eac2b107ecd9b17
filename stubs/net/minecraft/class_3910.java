// Stand-in for Minecraft's class_3910 (CartographyTableScreenHandler): only the members the mod uses.
package net.minecraft;

/** The cartography table: map (0), material (1), result (2), then the player's 36. */
public class class_3910 extends class_1703 {
    private final class_1277 places = new class_1277(3);

    public class_3910(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17343, syncId);
        method_7621(new class_1735(places, 0, 15, 15));
        method_7621(new class_1735(places, 1, 15, 52));
        // No result is made from map and material here, unlike Minecraft.
        method_7621(resultSlot(places, 2, 145, 39, () -> useOne(places, 0, 1)));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 3, 0, 2, 2, true);
    }
}
