// Stand-in for Minecraft's class_1703 (ScreenHandler): only the members the mod uses.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A menu: its slots (the menu's own slots first, the player's 36 last), the stack on the cursor
 * and what a click does to them.
 */
public abstract class class_1703 {
    /** EMPTY_SPACE_SLOT_INDEX: the slot number of a click outside the window. */
    public static final int field_30730 = -999;

    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** syncId */
    public final int field_7763;

    private final class_3917<?> type;
    private class_1799 cursorStack = class_1799.field_8037;
    private int revision;
    /** The player inventory behind the player slots; the number keys of a SWAP click address it. */
    private class_1263 playerInventory;

    // A drag (QUICK_CRAFT) in progress: its stage, its split mode and the slots passed so far.
    private int quickCraftStage;
    private int quickCraftButton = -1;
    private final Set<class_1735> quickCraftSlots = new LinkedHashSet<>();

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** getType */
    public class_3917<?> method_17358() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }

    /** addSlot: numbers the slot and appends it. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /**
     * The 27 main places (inventory 9..35) in three rows from left/top, then the hotbar (0..8) 58
     * below top.
     */
    protected void addPlayerSlots(class_1263 inventory, int left, int top) {
        playerInventory = inventory;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) method_7621(new class_1735(inventory, col, left + col * 18, top + 58));
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** getCursorStack */
    public class_1799 method_34255() {
        return cursorStack;
    }

    /** setCursorStack */
    public void method_34254(class_1799 stack) {
        cursorStack = stack;
    }

    /** getRevision: the state number of the last update from the server. */
    public int method_37421() {
        return revision;
    }

    /** setStackInSlot: a slot update from the server. */
    public void method_7619(int slot, int revision, class_1799 stack) {
        method_7611(slot).method_48931(stack);
        this.revision = revision;
    }

    /** updateSlotStacks: the full contents from the server, slot by slot, and the cursor. */
    public void method_7610(int revision, List<class_1799> stacks, class_1799 cursor) {
        for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) method_7611(i).method_48931(stacks.get(i));
        cursorStack = cursor;
        this.revision = revision;
    }

    /**
     * quickMove: moves the stack of one slot elsewhere in the menu (shift-click) and returns what
     * it was, or the empty stack when nothing moved.
     */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /**
     * The shift-click rule of the menus: the result slot goes to the player part (last places
     * first); other slots of the menu's own part go to the player part (container menus fill from
     * the last place, the others from the first); a player slot goes into the own slots from
     * inputStart to inputEnd and, when nothing fits there and hotbarSwap is set, between main
     * inventory and hotbar.
     *
     * @param ownSlots number of the menu's own slots (the player's 36 follow)
     * @param resultSlot the slot taken as a result, or -1
     */
    protected class_1799 quickMoveBetween(class_1657 player, int index, int ownSlots, int inputStart, int inputEnd,
            int resultSlot, boolean hotbarSwap) {
        // The game's ScreenHandler has no such shared helper; each of its menus writes its
        // shift-click rule into its own quickMove.
        class_1735 slot = method_7611(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        int hotbarStart = ownSlots + 27;
        int end = ownSlots + 36;
        if (index < ownSlots) {
            boolean fromLast = index == resultSlot || !hotbarSwap;
            if (!method_7616(stack, ownSlots, end, fromLast)) return class_1799.field_8037;
        } else if (!method_7616(stack, inputStart, inputEnd, false)) {
            if (!hotbarSwap) return class_1799.field_8037;
            boolean moved = index < hotbarStart
                    ? method_7616(stack, hotbarStart, end, false)
                    : method_7616(stack, ownSlots, hotbarStart, false);
            if (!moved) return class_1799.field_8037;
        }
        if (stack.method_7960()) slot.method_7673(class_1799.field_8037);
        else slot.method_7668();
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        slot.method_7667(player, stack);
        return original;
    }

    /**
     * insertItem: puts stack into the slots from start (inclusive) to end (exclusive), walking from
     * the end when fromLast: first onto matching stacks, then what is left into the first empty
     * slot that takes it. True when anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7946()) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = method_7611(fromLast ? end - 1 - n : start + n);
                class_1799 here = slot.method_7677();
                if (here.method_7960() || !class_1799.method_31577(stack, here)) continue;
                int room = slot.method_7676(here) - here.method_7947();
                if (room <= 0) continue;
                int amount = Math.min(room, stack.method_7947());
                stack.method_7934(amount);
                here.method_7933(amount);
                slot.method_7668();
                moved = true;
            }
        }
        if (!stack.method_7960()) {
            for (int n = 0; n < end - start; n++) {
                class_1735 slot = method_7611(fromLast ? end - 1 - n : start + n);
                if (slot.method_7681() || !slot.method_7680(stack)) continue;
                int amount = Math.min(stack.method_7947(), slot.method_7676(stack));
                slot.method_7673(stack.method_7971(amount));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /** canInsertIntoSlot(slot): whether a drag may add this slot. */
    public boolean method_7615(class_1735 slot) {
        return true;
    }

    /** canInsertIntoSlot(stack, slot): whether a double click may collect from this slot (not from a result). */
    public boolean method_7613(class_1799 stack, class_1735 slot) {
        // The game's base ScreenHandler returns true here and leaves shutting out result slots to
        // each menu's override; this stub refuses every ResultSlot in every menu.
        return !(slot instanceof ResultSlot);
    }

    /**
     * A result slot: nothing can be put in; taking its stack runs useInputs (the menu uses up what
     * made the result).
     */
    protected static class_1735 resultSlot(class_1263 inventory, int index, int x, int y, Runnable useInputs) {
        // The game's ScreenHandler has no such factory; result slots there are their own Slot
        // subclasses.
        return new ResultSlot(inventory, index, x, y, useInputs);
    }

    /** Takes one item off each of the given places of inventory. */
    protected static void useOne(class_1263 inventory, int... places) {
        // This helper exists only in this stub; the game's ScreenHandler has no counterpart.
        for (int place : places) {
            if (!inventory.method_5438(place).method_7960()) inventory.method_5434(place, 1);
        }
    }

    private static final class ResultSlot extends class_1735 {
        private final Runnable useInputs;

        ResultSlot(class_1263 inventory, int index, int x, int y, Runnable useInputs) {
            super(inventory, index, x, y);
            this.useInputs = useInputs;
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return false;
        }

        @Override
        public void method_7667(class_1657 player, class_1799 stack) {
            useInputs.run();
            super.method_7667(player, stack);
        }
    }

    /** packQuickCraftData: stage in bits 0-1, split mode in bits 2-3. */
    public static int method_7591(int stage, int buttonType) {
        return stage & 3 | (buttonType & 3) << 2;
    }

    /** unpackQuickCraftStage: 0 start, 1 add a slot, 2 finish. */
    public static int method_7594(int quickCraftData) {
        return quickCraftData & 3;
    }

    /** unpackQuickCraftButton: 0 split evenly, 1 one per slot, 2 a full stack per slot. */
    public static int method_7620(int quickCraftData) {
        return quickCraftData >> 2 & 3;
    }

    /**
     * canInsertItemIntoSlot: the slot is empty, or holds the same item and has room for stack
     * (with allowOverflow, it only must not be full already).
     */
    public static boolean method_7592(class_1735 slot, class_1799 stack, boolean allowOverflow) {
        if (slot == null || !slot.method_7681()) return true;
        class_1799 here = slot.method_7677();
        if (!class_1799.method_31577(stack, here)) return false;
        return here.method_7947() + (allowOverflow ? 0 : stack.method_7947()) <= stack.method_7914();
    }

    /** calculateStackSize: how many each slot of a drag gets. */
    public static int method_7617(Set<class_1735> slots, int mode, class_1799 stack) {
        return switch (mode) {
            case 0 -> slots.isEmpty() ? 0 : stack.method_7947() / slots.size();
            case 1 -> 1;
            case 2 -> stack.method_7914();
            default -> stack.method_7947();
        };
    }

    /**
     * onSlotClick: what a click does to the menu. slotIndex is the slot's number (-999 outside the
     * window); button is the mouse button, the number key (SWAP) or the packed drag data
     * (QUICK_CRAFT).
     */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        if (action == class_1713.field_7789) {
            quickCraft(slotIndex, button, player);
            if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
            return;
        }
        if (quickCraftStage != 0) {
            endQuickCraft();
            return;
        }
        switch (action) {
            case field_7790, field_7794 -> {
                if (button == 0 || button == 1) pickup(slotIndex, button, action == class_1713.field_7794, player);
            }
            case field_7791 -> {
                if (slotIndex >= 0 && (button >= 0 && button < 9 || button == 40)) swap(slotIndex, button, player);
            }
            case field_7795 -> {
                if (slotIndex >= 0 && cursorStack.method_7960()) throwFrom(slotIndex, button, player);
            }
            case field_7793 -> {
                if (slotIndex >= 0) pickupAll(slotIndex, button, player);
            }
            case field_7796 -> {
                // Creative mode only: a full stack of the slot's item on the empty cursor.
                if (creative(player) && cursorStack.method_7960() && slotIndex >= 0 && method_7611(slotIndex).method_7681()) {
                    class_1799 source = method_7611(slotIndex).method_7677();
                    cursorStack = source.method_46651(source.method_7914());
                }
            }
            default -> {
            }
        }
        if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
    }

    private void pickup(int slotIndex, int button, boolean quickMove, class_1657 player) {
        if (slotIndex == field_30730) {
            // Outside the window: a left click drops the held stack, a right click one of it.
            if (!cursorStack.method_7960()) {
                // The game's ScreenHandler drops these items into the world through the player;
                // here they only leave the cursor and go nowhere.
                if (button == 0) cursorStack = class_1799.field_8037;
                else cursorStack.method_7934(1);
            }
            return;
        }
        if (slotIndex < 0) return;
        class_1735 slot = method_7611(slotIndex);
        if (quickMove) {
            if (!slot.method_7674(player)) return;
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && class_1799.method_7984(slot.method_7677(), moved)) {
                moved = method_7601(player, slotIndex);
            }
            return;
        }
        class_1799 inSlot = slot.method_7677();
        class_1799 held = cursorStack;
        if (inSlot.method_7960()) {
            // Put down all (left) or one (right) of the held stack.
            if (!held.method_7960()) cursorStack = slot.method_32756(held, button == 0 ? held.method_7947() : 1);
        } else if (slot.method_7674(player)) {
            if (held.method_7960()) {
                // Pick up all (left) or the larger half (right).
                int amount = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                slot.method_32755(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    cursorStack = taken;
                    slot.method_7667(player, taken);
                });
            } else if (slot.method_7680(held)) {
                if (class_1799.method_31577(inSlot, held)) {
                    cursorStack = slot.method_32756(held, button == 0 ? held.method_7947() : 1);
                } else if (held.method_7947() <= slot.method_7676(held)) {
                    // Different items: the held stack and the slot's stack change places.
                    cursorStack = inSlot;
                    slot.method_7673(held);
                }
            } else if (class_1799.method_31577(inSlot, held)) {
                // A slot that takes nothing in (a result): add its stack to the held one if it fits.
                slot.method_32755(inSlot.method_7947(), held.method_7914() - held.method_7947(), player)
                        .ifPresent(taken -> {
                            held.method_7933(taken.method_7947());
                            slot.method_7667(player, taken);
                        });
            }
        }
        slot.method_7668();
    }

    private void swap(int slotIndex, int button, class_1657 player) {
        // The game takes the number-key inventory from the clicking player; here a menu that never
        // called addPlayerSlots ignores SWAP clicks.
        if (playerInventory == null) return;
        class_1735 slot = method_7611(slotIndex);
        class_1799 fromKey = playerInventory.method_5438(button);
        class_1799 inSlot = slot.method_7677();
        if (fromKey.method_7960() && inSlot.method_7960()) return;
        if (fromKey.method_7960()) {
            if (!slot.method_7674(player)) return;
            playerInventory.method_5447(button, inSlot);
            slot.method_7673(class_1799.field_8037);
            slot.method_7667(player, inSlot);
        } else if (inSlot.method_7960()) {
            if (!slot.method_7680(fromKey)) return;
            int max = slot.method_7676(fromKey);
            if (fromKey.method_7947() > max) {
                slot.method_7673(fromKey.method_7971(max));
            } else {
                playerInventory.method_5447(button, class_1799.field_8037);
                slot.method_7673(fromKey);
            }
        } else if (slot.method_7674(player) && slot.method_7680(fromKey)) {
            int max = slot.method_7676(fromKey);
            if (fromKey.method_7947() > max) {
                // Only part of the key's stack fits: it goes in, the slot's stack goes to the inventory.
                slot.method_7673(fromKey.method_7971(max));
                slot.method_7667(player, inSlot);
                // The game's ScreenHandler drops whatever the player inventory cannot take; here
                // that rest is put nowhere.
                insertIntoPlayerInventory(inSlot);
            } else {
                playerInventory.method_5447(button, inSlot);
                slot.method_7673(fromKey);
                slot.method_7667(player, inSlot);
            }
        }
    }

    /** Puts stack into the player inventory's main places (0..35): onto equal stacks, then into empty ones. */
    private void insertIntoPlayerInventory(class_1799 stack) {
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 here = playerInventory.method_5438(i);
            if (here.method_7960() || !class_1799.method_31577(here, stack)) continue;
            int amount = Math.min(stack.method_7947(), Math.min(here.method_7914(), playerInventory.method_5444()) - here.method_7947());
            if (amount <= 0) continue;
            here.method_7933(amount);
            stack.method_7934(amount);
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!playerInventory.method_5438(i).method_7960()) continue;
            playerInventory.method_5447(i, stack.method_7971(stack.method_7947()));
        }
        playerInventory.method_5431();
    }

    private void throwFrom(int slotIndex, int button, class_1657 player) {
        // The drop key throws one item, with control the whole stack (and, from a result slot,
        // each new stack of the same item).
        class_1735 slot = method_7611(slotIndex);
        int amount = button == 0 ? 1 : slot.method_7677().method_7947();
        // The game's ScreenHandler drops the taken stack into the world through the player; here
        // it is only taken out of the slot.
        class_1799 thrown = slot.method_34264(amount, Integer.MAX_VALUE, player);
        if (button == 1) {
            while (!thrown.method_7960() && class_1799.method_7984(slot.method_7677(), thrown)) {
                thrown = slot.method_34264(amount, Integer.MAX_VALUE, player);
            }
        }
    }

    private void pickupAll(int slotIndex, int button, class_1657 player) {
        class_1735 clicked = method_7611(slotIndex);
        class_1799 held = cursorStack;
        if (held.method_7960() || clicked.method_7681() && clicked.method_7674(player)) return;
        // Left button walks the slots from the first, right from the last; full stacks are only
        // taken in the second pass.
        int first = button == 0 ? 0 : field_7761.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = first; i >= 0 && i < field_7761.size() && held.method_7947() < held.method_7914(); i += step) {
                class_1735 slot = method_7611(i);
                if (!slot.method_7681() || !method_7592(slot, held, true) || !slot.method_7674(player)
                        || !method_7613(held, slot)) continue;
                class_1799 here = slot.method_7677();
                if (pass == 0 && here.method_7947() == here.method_7914()) continue;
                class_1799 taken = slot.method_34264(here.method_7947(), held.method_7914() - held.method_7947(), player);
                held.method_7933(taken.method_7947());
            }
        }
    }

    private void quickCraft(int slotIndex, int button, class_1657 player) {
        int previous = quickCraftStage;
        quickCraftStage = method_7594(button);
        if (previous != 1 || quickCraftStage != 2) {
            if (previous != quickCraftStage) {
                endQuickCraft();
                return;
            }
        }
        if (cursorStack.method_7960()) {
            endQuickCraft();
            return;
        }
        switch (quickCraftStage) {
            case 0 -> {
                quickCraftButton = method_7620(button);
                // Mode 2 (a full stack per slot) is for creative mode only.
                if (quickCraftButton == 0 || quickCraftButton == 1 || quickCraftButton == 2 && creative(player)) {
                    quickCraftStage = 1;
                    quickCraftSlots.clear();
                } else {
                    endQuickCraft();
                }
            }
            case 1 -> {
                if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
                class_1735 slot = method_7611(slotIndex);
                if (method_7592(slot, cursorStack, true) && slot.method_7680(cursorStack)
                        && (quickCraftButton == 2 || cursorStack.method_7947() > quickCraftSlots.size())
                        && method_7615(slot)) {
                    quickCraftSlots.add(slot);
                }
            }
            case 2 -> {
                finishQuickCraft(player);
                endQuickCraft();
            }
            default -> endQuickCraft();
        }
    }

    private void finishQuickCraft(class_1657 player) {
        if (quickCraftSlots.isEmpty()) return;
        if (quickCraftSlots.size() == 1) {
            // A drag over one slot is a plain click there.
            int id = quickCraftSlots.iterator().next().field_7874;
            int mode = quickCraftButton;
            endQuickCraft();
            pickup(id, mode, false, player);
            return;
        }
        class_1799 spread = cursorStack.method_7972();
        int left = cursorStack.method_7947();
        for (class_1735 slot : quickCraftSlots) {
            if (!method_7592(slot, cursorStack, true) || !slot.method_7680(cursorStack)
                    || quickCraftButton != 2 && cursorStack.method_7947() < quickCraftSlots.size()
                    || !method_7615(slot)) continue;
            int before = slot.method_7681() ? slot.method_7677().method_7947() : 0;
            int max = Math.min(spread.method_7914(), slot.method_7676(spread));
            int after = Math.min(method_7617(quickCraftSlots, quickCraftButton, spread) + before, max);
            left -= after - before;
            slot.method_7673(spread.method_46651(after));
        }
        spread.method_7939(left);
        cursorStack = spread;
    }

    private static boolean creative(class_1657 player) {
        return player != null && player.method_31549().field_7477;
    }

    private void endQuickCraft() {
        quickCraftStage = 0;
        quickCraftSlots.clear();
    }
}
