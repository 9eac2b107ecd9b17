// Stand-in for Minecraft's class_1723 (PlayerScreenHandler): only the members the mod uses.
package net.minecraft;

/**
 * The player's own inventory menu: crafting result (0), the 2x2 grid (1-4), armor head to feet
 * (5-8), main inventory (9-35), hotbar (36-44), offhand (45).
 */
public class class_1723 extends class_1703 {
    private static final class_1304[] ARMOR = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    /** Place 0 the result, places 1-4 the grid. */
    private final class_1277 crafting = new class_1277(5);

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        // onServer and owner go unused here; the game keeps the owner for its crafting and armor
        // slots.
        super(null, 0);
        // Taking the result here uses one per grid place; the game also leaves recipe remainders.
        method_7621(resultSlot(crafting, 0, 154, 28, () -> useOne(crafting, 1, 2, 3, 4)));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                method_7621(new class_1735(crafting, 1 + col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) method_7621(new class_9692(inventory, ARMOR[i], 39 - i, 8, 8 + i * 18));
        addPlayerSlots(inventory, 8, 84);
        method_7621(new class_1735(inventory, 40, 77, 62));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = method_7611(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        boolean moved;
        if (index <= 8 || index == 45) {
            // Result, grid, armor and offhand go to main inventory and hotbar (the result from the end).
            moved = method_7616(stack, 9, 45, index == 0);
        } else {
            // Armor goes to its empty armor slot, an offhand item to the empty offhand; anything
            // else between main inventory and hotbar.
            int target = equipmentTarget(stack);
            if (target >= 0 && !method_7611(target).method_7681()) moved = method_7616(stack, target, target + 1, false);
            else if (index < 36) moved = method_7616(stack, 36, 45, false);
            else moved = method_7616(stack, 9, 36, false);
        }
        if (!moved) return class_1799.field_8037;
        if (stack.method_7960()) slot.method_7673(class_1799.field_8037);
        else slot.method_7668();
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        slot.method_7667(player, stack);
        return original;
    }

    /** The slot an equippable stack is worn in: 5-8 for armor, 45 for the offhand; -1 otherwise. */
    private static int equipmentTarget(class_1799 stack) {
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        if (equippable == null) return -1;
        class_1304 slot = equippable.comp_3174();
        if (slot.method_5925() == class_1304.class_1305.field_6178) return 8 - slot.method_5927();
        return slot == class_1304.field_6171 ? 45 : -1;
    }
}
