// Stand-in for REI's EntryRegistryImpl: the entry list and the shown (refiltered) list.
package me.shedaniel.rei.impl.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_1799;

public final class EntryRegistryImpl implements EntryRegistry {
    private final List<EntryStack<?>> entries = new ArrayList<>();
    /** What the panel shows: the entries as of the last refilter. */
    private List<EntryStack<?>> shown = List.of();
    private boolean reloading;
    private int refilters;

    EntryRegistryImpl() {}

    @Override
    public synchronized int size() {
        return entries.size();
    }

    @Override
    public synchronized boolean isReloading() {
        return reloading;
    }

    @Override
    public synchronized void addEntry(EntryStack<?> stack) {
        entries.add(Objects.requireNonNull(stack, "stack"));
    }

    @Override
    public synchronized boolean removeEntryIf(Predicate<? super EntryStack<?>> predicate) {
        return entries.removeIf(predicate);
    }

    /** A snapshot: later changes to the registry do not affect the stream. */
    @Override
    public synchronized Stream<EntryStack<?>> getEntryStacks() {
        return new ArrayList<>(entries).stream();
    }

    @Override
    public synchronized boolean alreadyContain(EntryStack<?> stack) {
        for (EntryStack<?> e : entries)
            if (same(e, stack)) return true;
        return false;
    }

    @Override
    public synchronized void refilter() {
        // Copies every entry as is, unlike REI, whose refilter also drops filtered and hidden
        // entries.
        shown = List.copyOf(entries);
        refilters++;
    }

    /** The entries the panel shows, in order. */
    public synchronized List<EntryStack<?>> getShownEntries() {
        return shown;
    }

    /** How often the shown list was recomputed. */
    public synchronized int getRefilterCount() {
        return refilters;
    }

    synchronized void beginReload() {
        reloading = true;
        entries.clear();
    }

    synchronized void endReload() {
        reloading = false;
        refilter();
    }

    private static boolean same(EntryStack<?> a, EntryStack<?> b) {
        if (a.getType() != b.getType()) return false;
        if (a.getValue() instanceof class_1799 x && b.getValue() instanceof class_1799 y) return class_1799.method_31577(x, y);
        return Objects.equals(a.getValue(), b.getValue());
    }
}
