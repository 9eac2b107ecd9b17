// Stand-in for Minecraft's class_1661 (PlayerInventory): only the members the mod uses.
package net.minecraft;

import java.util.Arrays;

/** Slots 0-8 the hotbar, 9-35 the rest of the main inventory, 36-39 feet, legs, chest, head, 40 the offhand. */
public class class_1661 implements class_1263 {
    private static final int HOTBAR_SIZE = 9;

    private final class_1657 player;
    private final class_1799[] stacks = new class_1799[41];
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * This stub does not override markDirty, so unlike the game's PlayerInventory it keeps no
     * count of changes.
     */
    @Override
    public int method_5439() {
        return stacks.length;
    }

    /** The empty stack outside the slots. */
    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.length) stacks[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    /** getSelectedSlot: the hotbar slot in hand, 0-8. */
    public int method_67532() {
        return selectedSlot;
    }

    /** setSelectedSlot */
    public void method_61496(int slot) {
        if (slot < 0 || slot >= HOTBAR_SIZE) throw new IllegalArgumentException("Invalid selected slot");
        selectedSlot = slot;
    }
}
