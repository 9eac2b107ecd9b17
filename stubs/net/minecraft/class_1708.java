// Stand-in for Minecraft's class_1708 (BrewingStandScreenHandler): only the members the mod uses.
package net.minecraft;

/** The brewing stand: three bottles (0-2), ingredient (3), fuel (4), then the player's 36. */
public class class_1708 extends class_1703 {
    public class_1708(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(5));
    }

    public class_1708(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.field_17332, syncId);
        // Any item fits these slots here; the game limits them to bottles (one each), ingredients
        // and blaze powder.
        method_7621(new class_1735(inventory, 0, 56, 51));
        method_7621(new class_1735(inventory, 1, 79, 58));
        method_7621(new class_1735(inventory, 2, 102, 51));
        method_7621(new class_1735(inventory, 3, 79, 17));
        method_7621(new class_1735(inventory, 4, 17, 17));
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return quickMoveBetween(player, slot, 5, 0, 5, -1, true);
    }
}
