// Stand-in for REI's EntryRendererProvider: picks the renderer of an entry, given the one before it.
package me.shedaniel.rei.api.client.entry.renderer;

import me.shedaniel.rei.api.common.entry.EntryStack;

@FunctionalInterface
public interface EntryRendererProvider<T> {
    /** Returns last to keep the earlier renderer. */
    EntryRenderer<T> provide(EntryStack<T> entry, EntryRenderer<T> last);
}
