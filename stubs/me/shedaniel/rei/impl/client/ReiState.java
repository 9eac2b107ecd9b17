// Stand-in for REI's client internals: the one REI state (entries, renderers, config, runtime) and the plugin reload.
package me.shedaniel.rei.impl.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.minecraft.class_1799;

public final class ReiState {
    public static final EntryRegistryImpl ENTRIES = new EntryRegistryImpl();
    public static final EntryRendererRegistryImpl RENDERERS = new EntryRendererRegistryImpl();
    public static final ConfigObjectImpl CONFIG = new ConfigObjectImpl();
    public static final ConfigManagerImpl CONFIG_MANAGER = new ConfigManagerImpl();
    public static final REIRuntimeImpl RUNTIME = new REIRuntimeImpl();

    private ReiState() {}

    /**
     * Rebuilds REI's list as REI does when the game has loaded: the entry list is emptied and
     * filled with the game's items, then every plugin, lowest priority first, registers its
     * renderers and entries, and the shown list is refiltered. isReloading() is true meanwhile.
     */
    public static synchronized void reload(List<class_1799> items, List<? extends REIClientPlugin> plugins) {
        List<REIClientPlugin> sorted = new ArrayList<>(plugins);
        sorted.sort(Comparator.comparingDouble(REIClientPlugin::getPriority));
        RENDERERS.clear();
        ENTRIES.beginReload();
        try {
            for (class_1799 stack : items) ENTRIES.addEntry(EntryStacks.of(stack));
            for (REIClientPlugin plugin : sorted) plugin.registerEntryRenderers(RENDERERS);
            for (REIClientPlugin plugin : sorted) plugin.registerEntries(ENTRIES);
        } finally {
            ENTRIES.endReload();
        }
    }
}
