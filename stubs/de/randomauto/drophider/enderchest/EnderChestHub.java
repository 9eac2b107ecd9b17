// Stand-in for another mod, Drop Hider (installed only with the start option --mods drophider):
// the hub that keeps its ender chest view connected.
package de.randomauto.drophider.enderchest;

public final class EnderChestHub {
    /** Connected while the mod shows the ender chest; the mod connects it at its start. */
    static boolean connected = true;

    private EnderChestHub() {}

    public static void disconnect() {
        connected = false;
    }
}
