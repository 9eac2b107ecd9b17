package de.randomauto.drophider;

/** Test input: the other mod's config as DropHiderCompat finds it when that mod is installed (its ender-chest switch). */
public final class DropHiderConfig {
    public static boolean ecHubEnabled = false;

    private DropHiderConfig() {}
}
