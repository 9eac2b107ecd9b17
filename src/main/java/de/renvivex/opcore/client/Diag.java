package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Opt-in diagnosis. With debug logging off every call costs one flag check.
 * On, messages go to the log: a session info line on join, plus per-key repeat caps against log spam.
 */
@Environment(EnvType.CLIENT)
public final class Diag {

    /**
     * Counts per key how often a message was requested, including suppressed ones.
     */
    private static final Map<String, Integer> COUNT = new ConcurrentHashMap<>();

    private Diag() {}

    /** Number of distinct log keys counted so far. */
    public static int keys() { return COUNT.size(); }

    /** Logs the session info on every join and resets the repeat caps. */
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // A join starts a new session, so the repeat caps start fresh.
            COUNT.clear(); // new session, repeat caps start fresh
            sessionInfo(client);
        });
    }

    /** Logs the text at most 'max' times per key. */
    public static void log(String key, int max, String text) {
        if (!OpcoreConfig.debugLog) return;
        // Past 3000 keys every count is dropped, so keys already at their cap can log again.
        if (COUNT.size() > 3000) COUNT.clear(); // memory cap, reset instead of tracking indefinitely
        int n = COUNT.merge(key, 1, Integer::sum);
        if (n > max) return;
        // The call that reaches exactly max carries the note that further messages of this kind
        // are hidden. A max of 0 or less never logs.
        Opcore.LOGGER.info("[OPCore/diag] {}{}", text, n == max ? "  (weitere Meldungen dieser Art werden ausgeblendet)" : "");
    }

    /** Like this, but the message is built only when it will actually be written. */
    public static void log(String key, int max, Supplier<String> text) {
        if (!OpcoreConfig.debugLog) return;
        int n = COUNT.merge(key, 1, Integer::sum);
        // The supplier runs only after the cap check, so suppressed messages cost nothing to
        // build.
        if (n > max) return;
        Opcore.LOGGER.info("[OPCore/diag] {}{}", text.get(), n == max ? "  (weitere Meldungen dieser Art werden ausgeblendet)" : "");
    }

    /** Logs without a repeat cap. */
    public static void event(String text) {
        if (!OpcoreConfig.debugLog) return;
        Opcore.LOGGER.info("[OPCore/diag] {}", text);
    }

    private static boolean mod(String id) { return FabricLoader.getInstance().isModLoaded(id); }

    private static void sessionInfo(class_310 mc) {
        // Any failure building the line is logged in place of the session info.
        try {
            String ver = FabricLoader.getInstance().getModContainer("opcore")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
            event("Sitzung: OPCore " + ver
                    + ", Minecraft " + FabricLoader.getInstance().getModContainer("minecraft")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?")
                    + ", Sprache " + mc.field_1690.field_1883
                    + ", GUI-Skalierung " + mc.method_22683().method_4495()
                    + ", Fenster " + mc.method_22683().method_4486() + "x" + mc.method_22683().method_4502()
                    + " | REI=" + mod("roughlyenoughitems") + " LabyMod=" + mod("labymod")
                    + " IPN=" + mod("libipn") + " Sodium=" + mod("sodium")
                    + " | EC-Hub=" + OpcoreConfig.ecInventoryEnabled
                    + " AutoRefill=" + OpcoreConfig.autoRefill
                    + " CraftRefill=" + OpcoreConfig.craftRefillEnabled
                    + " InvWert=" + OpcoreConfig.inventoryValueEnabled
                    + " Schlosser=" + OpcoreConfig.lockedSlots.size());
        } catch (Throwable t) { event("Sitzung: Infozeile nicht erstellbar (" + t + ")"); }
    }
}
