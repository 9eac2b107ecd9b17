// Stand-in for Minecraft's class_1263 (Inventory): numbered places holding stacks.
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** getStack */
    class_1799 method_5438(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** removeStack(slot, amount): takes up to amount off the stack in the place. */
    default class_1799 method_5434(int slot, int amount) {
        // The game's Inventory leaves removeStack, isEmpty and markDirty abstract; here they share
        // these bodies, and markDirty does nothing.
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
        method_5431();
        return taken;
    }

    /** removeStack(slot): takes the whole stack out of the place. */
    default class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    /** getMaxCountPerStack */
    default int method_5444() {
        return 99;
    }

    /** markDirty: tells the inventory its contents changed. */
    default void method_5431() {
    }

    /** isEmpty */
    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }
}
