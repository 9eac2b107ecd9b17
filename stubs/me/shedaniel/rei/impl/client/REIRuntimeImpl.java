// Stand-in for REI's RoughlyEnoughItemsCoreClient runtime: holds the one item-panel overlay.
package me.shedaniel.rei.impl.client;

import java.util.Optional;

import me.shedaniel.rei.api.client.REIRuntime;
import me.shedaniel.rei.api.client.overlay.ScreenOverlay;

public final class REIRuntimeImpl implements REIRuntime {
    private final ScreenOverlay overlay = new ScreenOverlay();

    REIRuntimeImpl() {}

    @Override
    public Optional<ScreenOverlay> getOverlay() {
        // Always present here; REI's overlay can be empty.
        return Optional.of(overlay);
    }
}
