// Stand-in for REI's REIRuntime: REI's client runtime, holding the overlay.
package me.shedaniel.rei.api.client;

import java.util.Optional;

import me.shedaniel.rei.api.client.overlay.ScreenOverlay;
import me.shedaniel.rei.impl.client.ReiState;

public interface REIRuntime {
    static REIRuntime getInstance() {
        return ReiState.RUNTIME;
    }

    Optional<ScreenOverlay> getOverlay();
}
