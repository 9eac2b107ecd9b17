// Stand-in for REI's ConfigManagerImpl: counts the saves of REI's settings (kept in memory).
package me.shedaniel.rei.impl.client;

import me.shedaniel.rei.api.client.config.ConfigManager;

public final class ConfigManagerImpl implements ConfigManager {
    private int saves;

    ConfigManagerImpl() {}

    @Override
    public synchronized void saveConfig() {
        saves++;
    }

    /** How often the settings were saved. */
    public synchronized int getSaveCount() {
        return saves;
    }
}
