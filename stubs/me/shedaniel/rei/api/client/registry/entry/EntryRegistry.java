// Stand-in for REI's EntryRegistry: the list of entries REI shows.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.impl.client.ReiState;

public interface EntryRegistry {
    static EntryRegistry getInstance() {
        return ReiState.ENTRIES;
    }

    int size();

    /** True while REI rebuilds the list by running the plugins. */
    boolean isReloading();

    void addEntry(EntryStack<?> stack);

    /** Removes every entry the predicate accepts; true if any was removed. */
    boolean removeEntryIf(Predicate<? super EntryStack<?>> predicate);

    Stream<EntryStack<?>> getEntryStacks();

    /** Whether an equal entry is already in the list (items: same item and components, any count). */
    boolean alreadyContain(EntryStack<?> stack);

    /** Recomputes the shown list from the entries. */
    void refilter();
}
