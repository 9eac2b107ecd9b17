// Stand-in for REI's VanillaEntryTypes: the entry types of the game's own things.
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class VanillaEntryTypes {
    private VanillaEntryTypes() {}

    public static final EntryType<class_1799> ITEM = EntryType.deferred(class_2960.method_60655("minecraft", "item"));
}
