package de.renvivex.opcore.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Schaltet die Enderkisten-Anzeige im Inventar von Drop Hider/MultiMod ab, sobald sie aktiv ist,
 * und aktiviert stattdessen die OPCore-Anzeige.
 */
@Environment(EnvType.CLIENT)
public final class DropHiderCompat {

    /**
     * Keeps running past int overflow; after the wrap the gaps between checks are briefly uneven,
     * but multiples of 40 still give remainder 0.
     */
    private static int tick = 0;
    /**
     * Once true, the tick handler returns at once for the rest of the session. It is set when the
     * mod is absent or any check throws.
     */
    private static boolean gone = false;

    private DropHiderCompat() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (gone) return;
            // nur alle 40 Ticks per Reflexion pruefen
            if (++tick % 40 != 0) return;
            try {
                check();
            } catch (Throwable t) {
                gone = true; // bei Fehlern dauerhaft aufgeben
            }
        });
    }

    /**
     * Runs again every 40 ticks and acts only while the foreign flag is true, so if that flag is
     * turned back on it is switched off again.
     */
    private static void check() throws Exception {
        Class<?> config;
        try {
            config = Class.forName("de.randomauto.drophider.DropHiderConfig");
        } catch (ClassNotFoundException e) {
            gone = true; // nicht installiert, nie wieder fragen
            return;
        }
        // A missing field or missing access throws here, and the tick handler turns that into a
        // permanent stop.
        Field field = config.getDeclaredField("ecHubEnabled");
        field.setAccessible(true);
        if (!field.getBoolean(null)) return; // deren Anzeige ist bereits aus

        // deren Anzeige abschalten
        field.setBoolean(null, false);
        // und die Verbindung des Hubs trennen, falls moeglich
        try {
            Method disconnect = Class.forName("de.randomauto.drophider.enderchest.EnderChestHub")
                    .getDeclaredMethod("disconnect");
            disconnect.setAccessible(true);
            disconnect.invoke(null);
        } catch (Throwable ignored) {
            // nicht vorhanden, der Schalter genuegt
        }

        // OPCore-Anzeige einschalten
        if (!OpcoreConfig.ecInventoryEnabled) {
            // Saving only on change avoids rewriting the config on every repeated takeover.
            OpcoreConfig.ecInventoryEnabled = true;
            OpcoreConfig.save();
        }
        Diag.log("dh-compat", 3,
                "Drop Hider/MultiMod: deren Enderkiste im Inventar abgeschaltet, OPCore-Anzeige aktiv");
    }
}
