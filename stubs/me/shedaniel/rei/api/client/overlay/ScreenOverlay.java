// Stand-in for REI's ScreenOverlay: the item panel next to a container screen.
package me.shedaniel.rei.api.client.overlay;

public class ScreenOverlay {
    private int reloadsQueued;

    /** Asks for the panel to be laid out again on the next frame. */
    public synchronized void queueReloadOverlay() {
        // Only counted here; REI also lays the panel out again.
        reloadsQueued++;
    }

    /** How often a reload was queued so far. */
    public synchronized int getReloadsQueued() {
        return reloadsQueued;
    }
}
