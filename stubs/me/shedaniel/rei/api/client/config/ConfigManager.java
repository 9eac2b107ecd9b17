// Stand-in for REI's ConfigManager: saves REI's settings.
package me.shedaniel.rei.api.client.config;

import me.shedaniel.rei.impl.client.ReiState;

public interface ConfigManager {
    static ConfigManager getInstance() {
        return ReiState.CONFIG_MANAGER;
    }

    void saveConfig();
}
