// Stand-in for Minecraft's class_3971 (StonecutterScreenHandler): only the members the mod uses.
package net.minecraft;

/** The stonecutter: input (0), result (1), then the player's 36. */
public class class_3971 extends class_1703 {
    private final class_1277 places = new class_1277(2);

    public class_3971(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17625, syncId);
        method_7621(new class_1735(places, 0, 20, 33));
        // No recipes are offered and no result is made here, unlike Minecraft.
        method_7621(resultSlot(places, 1, 143, 33, () -> useOne(places, 0)));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 2, 0, 1, 1, true);
    }
}
