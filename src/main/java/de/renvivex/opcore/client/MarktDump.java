/*
 * Logs market window contents and clicks while the debug log is on. On every client tick, tick
 * builds a signature from the non-empty slots outside the own inventory. It logs that signature
 * once it has stayed unchanged for 6 ticks in a row and differs from the last logged one. onClick
 * logs single clicks with the same slot description. Both use marktScreen, which also accepts any
 * container window within two minutes of one whose title contains markt.
 */
package de.renvivex.opcore.client;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Diagnose fuer {@code /markt}: schreibt bei aktivem Debug-Log den Inhalt von
 * Marktplatz-Fenstern und die Klicks darin ins Log.
 */
@Environment(EnvType.CLIENT)
public final class MarktDump {

    private static String lastSig = "";
    /**
     * Signature seen on the previous tick; stable counts how many ticks in a row it has repeated.
     */
    private static String pendingSig = "";
    private static int stable = 0;
    // Zeitpunkt, zu dem zuletzt ein Fenster mit "markt" im Titel offen war.
    private static long lastMarktMs = 0;

    private MarktDump() {
    }

    public static void register() {
        // Exceptions are swallowed, so a failure while reading a window never escapes the tick
        // callback.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try {
                tick(mc);
            } catch (Throwable ignored) {
            }
        });
    }

    /** Ein Marktplatz-Fenster samt der zwei Minuten danach. */
    private static boolean marktScreen(class_310 mc) {
        if (!(mc.field_1755 instanceof class_465<?> cs)) return false;
        boolean titled = cs.method_25440().getString().toLowerCase(Locale.ROOT).contains("markt");
        long now = System.currentTimeMillis();
        // Every call, from tick or onClick, refreshes lastMarktMs: a titled window at t keeps
        // untitled ones counting until just before t+120 s.
        if (titled) lastMarktMs = now;
        return titled || now - lastMarktMs < 120_000;
    }

    private static String describe(class_1735 s) {
        class_1799 st = s.method_7677();
        String id = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
        String name = st.method_7964().getString().replaceAll("§.", "");
        String lore = "";
        class_9290 l = st.method_58694(class_9334.field_49632);
        if (l != null && !l.comp_2400().isEmpty()) {
            lore = l.comp_2400().get(0).getString().replaceAll("§.", "");
        }
        // Result is field_7874:id, then x and the count only above 1, then |name and, when l has
        // entries, |its first text, with each § and the character after it removed.
        return s.field_7874 + ":" + id
            + (st.method_7947() > 1 ? "x" + st.method_7947() : "")
            + "|" + name + (lore.isEmpty() ? "" : "|" + lore);
    }

    // Erst wenn derselbe Fensterinhalt 6 Ticks lang unveraendert bleibt,
    // wird er einmal geloggt.
    private static void tick(class_310 mc) {
        // Leaving the window or turning the log off resets stable, so reopened content must again
        // stay unchanged for 6 ticks.
        if (!OpcoreConfig.debugLog || !marktScreen(mc) || !(mc.field_1755 instanceof class_465<?> cs)) {
            stable = 0;
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (class_1735 s : cs.method_17577().field_7761) {
            if (mc.field_1724 != null && s.field_7871 == mc.field_1724.method_31548()) continue;
            if (!s.method_7681()) continue;
            sb.append(describe(s)).append(" ; ");
        }
        String sig = sb.toString();
        if (!sig.equals(pendingSig)) {
            pendingSig = sig;
            stable = 0;
            return;
        }
        // Logs on the sixth repeat after the signature first appeared; empty windows never log,
        // and content equal to lastSig is not logged again after reopening.
        if (++stable == 6 && !sig.equals(lastSig) && !sig.isEmpty()) {
            lastSig = sig;
            Diag.log("markt-dump", 40, "Marktplatz-Fenster '"
                + cs.method_25440().getString().replaceAll("§.", "")
                + "' (" + cs.method_17577().getClass().getSimpleName() + "): " + sig);
        }
    }

    /**
     * Protokolliert Klicks in Marktplatz-Fenstern, solange das Debug-Log aktiv ist.
     */
    public static void onClick(class_1735 slot, class_1713 type, int button) {
        class_310 mc = class_310.method_1551();
        // The debug-log test comes first, so marktScreen and its lastMarktMs update run only while
        // logging is on.
        if (!OpcoreConfig.debugLog || slot == null || !marktScreen(mc)) return;
        // Klicks ins eigene Inventar werden nicht geloggt.
        if (mc.field_1724 != null && slot.field_7871 == mc.field_1724.method_31548()) return;
        Diag.log("markt-click", 60, "Marktplatz-Klick " + type + "/" + button
            + " auf " + describe(slot));
    }
}
