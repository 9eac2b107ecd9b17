/*
 * Keeps the mod's own key bindings, those whose id starts with "OPCore", in OpcoreConfig.keyBinds.
 * On the first client tick that has options, it applies the saved keys once. After that, every 20
 * ticks and when the client stops, it copies the current keys back and saves the config only if
 * something differed. The restored flag orders the two steps: sync does nothing until restore has
 * run, so default keys cannot overwrite saved ones before those are applied.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Speichert die eigenen Tastenbelegungen selbst:
 * - regelmaessig ins Config-File synchronisieren (und beim Beenden),
 * - beim Start aus dem Config wiederherstellen.
 * Nur unsere "OPCore*"-Tasten werden angefasst.
 */
@Environment(EnvType.CLIENT)
public final class KeyPersist {
    private KeyPersist() {
    }

    /**
     * Static, so restore runs at most once per client session; it is set before restore so a
     * failing restore is not repeated each tick.
     */
    private static boolean restored = false;
    private static int tick = 0;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> tick(mc));
        // beim Beenden als Fallback sichern
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> sync(mc, false));
    }

    private static boolean ours(class_304 key) {
        return key.method_1431().startsWith("OPCore");
    }

    private static void tick(class_310 mc) {
        if (mc.field_1690 == null) {
            return;
        }

        // The first usable tick only restores and returns, so periodic syncing starts on the
        // following tick.
        if (!restored) {
            restored = true;
            restore(mc);
            return;
        }

        if (++tick % 20 == 0) {
            sync(mc, true);
        }
    }

    private static void restore(class_310 mc) {
        boolean changed = false;
        for (class_304 key : mc.field_1690.field_1839) {
            if (!ours(key)) {
                continue;
            }

            String saved = OpcoreConfig.keyBinds.get(key.method_1431());
            // Keys without a saved entry or already matching are skipped, so when nothing differs,
            // changed stays false and the options are not rewritten.
            if (saved == null || saved.equals(key.method_1428())) {
                continue;
            }

            try {
                // A saved string that cannot be turned into a key throws; catching per key lets
                // the remaining keys still be restored.
                key.method_1422(class_3675.method_15981(saved));
                changed = true;
                Diag.log("keys", 20, "Taste wiederhergestellt: " + key.method_1431() + " = " + saved);
            } catch (Throwable t) {
                Diag.log("keys", 20,
                        "Taste nicht wiederherstellbar: " + key.method_1431() + " = " + saved + " (" + t + ")");
            }
        }

        // Runs only when at least one binding was changed; a failing options write is ignored.
        if (changed) {
            class_304.method_1426();
            try {
                mc.field_1690.method_1640();
            } catch (Throwable ignored) {
            }
        }
    }

    private static void sync(class_310 mc, boolean quiet) {
        if (mc == null || mc.field_1690 == null || !restored) {
            return;
        }

        boolean changed = false;
        for (class_304 key : mc.field_1690.field_1839) {
            if (!ours(key)) {
                continue;
            }

            String now = key.method_1428();
            // get returns null for a key not yet in the map, and now.equals(null) is false, so new
            // keys are added on the first sync.
            if (!now.equals(OpcoreConfig.keyBinds.get(key.method_1431()))) {
                OpcoreConfig.keyBinds.put(key.method_1431(), now);
                changed = true;
            }
        }
        if (changed) {
            OpcoreConfig.save();
        }
    }
}
