// Stand-in for REI's EntryStack: one entry of REI's list, a value of some entry type.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.common.entry.type.EntryType;

public final class EntryStack<T> {
    private final EntryType<T> type;
    private final T value;

    private EntryStack(EntryType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public static <T> EntryStack<T> of(EntryType<T> type, T value) {
        return new EntryStack<>(type, value);
    }

    public EntryType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
