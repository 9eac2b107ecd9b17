// Stand-in for REI's EntryType: the kind of thing an entry holds (items, fluids, ...).
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.class_2960;

public final class EntryType<T> {
    private final class_2960 id;

    private EntryType(class_2960 id) {
        this.id = id;
    }

    public static <T> EntryType<T> deferred(class_2960 id) {
        return new EntryType<>(id);
    }

    public class_2960 getId() {
        return id;
    }
}
