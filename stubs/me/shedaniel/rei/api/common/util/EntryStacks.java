// Stand-in for REI's EntryStacks: makes entries from the game's things.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import net.minecraft.class_1799;

public final class EntryStacks {
    private EntryStacks() {}

    /** An item entry holding the stack itself, not a copy. */
    public static EntryStack<class_1799> of(class_1799 stack) {
        return EntryStack.of(VanillaEntryTypes.ITEM, stack);
    }
}
