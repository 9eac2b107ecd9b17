// Stand-in for REI's REIClientPlugin: the "rei_client" entrypoint type.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

public interface REIClientPlugin {
    /** Plugins run from the lowest priority to the highest. */
    default double getPriority() {
        return 0;
    }

    default void registerEntries(EntryRegistry registry) {
    }

    default void registerEntryRenderers(EntryRendererRegistry registry) {
    }
}
