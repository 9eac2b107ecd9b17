// Stand-in for REI's EntryRendererRegistry: plugins register renderers per entry type.
package me.shedaniel.rei.api.client.entry.renderer;

import me.shedaniel.rei.api.common.entry.type.EntryType;

public interface EntryRendererRegistry {
    <T> void register(EntryType<T> type, EntryRendererProvider<T> provider);
}
