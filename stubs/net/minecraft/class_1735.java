// Stand-in for Minecraft's class_1735 (Slot): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** One place of an inventory, shown in a menu at x/y. */
public class class_1735 {
    /** index: the place in the inventory. */
    private final int field_7875;
    /** inventory */
    public final class_1263 field_7871;
    /** id: the slot's number in its menu. */
    public int field_7874;
    /** x */
    public final int field_7873;
    /** y */
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.field_7875 = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getStack */
    public class_1799 method_7677() {
        return field_7871.method_5438(field_7875);
    }

    /** hasStack */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** setStack */
    public void method_7673(class_1799 stack) {
        method_48931(stack);
    }

    /** setStackNoCallbacks */
    public void method_48931(class_1799 stack) {
        field_7871.method_5447(field_7875, stack);
        method_7668();
    }

    /** markDirty */
    public void method_7668() {
        field_7871.method_5431();
    }

    /** canInsert */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** canTakeItems */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** canTakePartial: only a slot that takes its own stack back can be taken from in part. */
    public boolean method_32754(class_1657 player) {
        return method_7674(player) && method_7680(method_7677());
    }

    /** isEnabled */
    public boolean method_7682() {
        return true;
    }

    /** getMaxItemCount */
    public int method_7675() {
        return field_7871.method_5444();
    }

    /** getMaxItemCount(stack) */
    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    /** takeStack: removes up to amount from the place. */
    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(field_7875, amount);
    }

    /** onTakeItem: called with what a player took out. */
    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    /** tryTakeStackRange: takes min(min, max) items if the player may; empty when nothing came out. */
    public Optional<class_1799> method_32755(int min, int max, class_1657 player) {
        if (!method_7674(player)) return Optional.empty();
        if (!method_32754(player) && max < method_7677().method_7947()) return Optional.empty();
        class_1799 taken = method_7671(Math.min(min, max));
        if (taken.method_7960()) return Optional.empty();
        if (method_7677().method_7960()) method_7673(class_1799.field_8037);
        return Optional.of(taken);
    }

    /** takeStackRange: as method_32755, then onTakeItem; the empty stack when nothing came out. */
    public class_1799 method_34264(int min, int max, class_1657 player) {
        Optional<class_1799> taken = method_32755(min, max, player);
        taken.ifPresent(stack -> method_7667(player, stack));
        return taken.orElse(class_1799.field_8037);
    }

    /** insertStack(stack): as many of stack as fit. */
    public class_1799 method_32753(class_1799 stack) {
        return method_32756(stack, stack.method_7947());
    }

    /** insertStack(stack, count): puts up to count of stack in; returns what is left of stack. */
    public class_1799 method_32756(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) return stack;
        class_1799 here = method_7677();
        int moved = Math.min(Math.min(count, stack.method_7947()), method_7676(stack) - here.method_7947());
        if (moved <= 0) return stack;
        if (here.method_7960()) {
            method_7673(stack.method_7971(moved));
        } else if (class_1799.method_31577(here, stack)) {
            stack.method_7934(moved);
            here.method_7933(moved);
            method_7673(here);
        }
        return stack;
    }

    /** getIndex */
    public int method_34266() {
        return field_7875;
    }

    @Override
    public String toString() {
        return "Slot{id=" + field_7874 + ", index=" + field_7875 + ", stack=" + method_7677() + "}";
    }
}
