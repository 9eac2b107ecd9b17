// Stand-in for REI's ConfigObject: REI's settings.
package me.shedaniel.rei.api.client.config;

import me.shedaniel.clothconfig2.api.ModifierKeyCode;
import me.shedaniel.rei.impl.client.ReiState;

public interface ConfigObject {
    static ConfigObject getInstance() {
        return ReiState.CONFIG;
    }

    boolean isOverlayVisible();

    void setOverlayVisible(boolean visible);

    /** The hotkey that shows and hides the panel. */
    ModifierKeyCode getHideKeybind();
}
