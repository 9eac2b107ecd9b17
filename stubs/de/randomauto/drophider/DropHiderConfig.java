// Stand-in for another mod, Drop Hider (installed only with the start option --mods drophider):
// its config as DropHiderCompat finds it, with its ender-chest switch on.
package de.randomauto.drophider;

public final class DropHiderConfig {
    /** The other mod shows the ender chest in the inventory. */
    public static boolean ecHubEnabled = true;

    private DropHiderConfig() {}
}
