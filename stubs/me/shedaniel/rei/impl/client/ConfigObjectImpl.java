// Stand-in for REI's ConfigObjectImpl: REI's settings the mod reads and sets.
package me.shedaniel.rei.impl.client;

import me.shedaniel.clothconfig2.api.ModifierKeyCode;
import me.shedaniel.rei.api.client.config.ConfigObject;

public final class ConfigObjectImpl implements ConfigObject {
    private boolean overlayVisible = true;
    /** Unbound until set. */
    private final ModifierKeyCode hideKeybind = new ModifierKeyCode();

    ConfigObjectImpl() {}

    @Override
    public synchronized boolean isOverlayVisible() {
        return overlayVisible;
    }

    @Override
    public synchronized void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    @Override
    public ModifierKeyCode getHideKeybind() {
        // REI itself binds this hotkey to Ctrl+O by default, but here it starts without a key.
        return hideKeybind;
    }
}
