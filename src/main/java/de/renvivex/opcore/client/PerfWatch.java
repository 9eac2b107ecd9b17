/*
 * Registers one end-of-tick callback that times the interval between consecutive client ticks.
 * When debug logging is on, it logs any gap above 250 ms with the GC time and heap use, and every
 * three minutes a summary of FPS, heap, threads and the caches. The fields `last`, `lastGcMs` and
 * `lastStats` carry the timestamps between ticks.
 */
package de.renvivex.opcore.client;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

/** Leichtgewichtige Laufzeit-Diagnose: meldet Tick-Lücken (= Ruckler/Freezes) samt GC-Anteil und Heap, sowie periodische FPS/Speicher-Statistik — jeweils in das Ereignis-Log. */
@Environment(EnvType.CLIENT)
public final class PerfWatch {

    private PerfWatch() {}

    private static long last = 0;
    private static long lastGcMs = 0;
    private static long lastStats = 0;

    public static void register() { ClientTickEvents.END_CLIENT_TICK.register(PerfWatch::tick); }

    /**
     * Adds up the collection time of every collector; negative values are counted as 0. Any
     * failure returns whatever was summed so far.
     */
    private static long gcMs() {
        long t = 0;
        try {
            for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) t += Math.max(0, b.getCollectionTime());
        } catch (Throwable ignored) {}
        return t;
    }

    private static void tick(class_310 mc) {
        long now = System.nanoTime();
        if (last != 0) {
            // Converts nanoseconds to whole milliseconds; for example, 400,000,000 ns gives 400
            // ms, which exceeds 250 and is logged.
            long ms = (now - last) / 1_000_000;
            if (ms > 250 && OpcoreConfig.debugLog) {
                long gc = gcMs();
                Runtime rt = Runtime.getRuntime();
                // A right shift by 20 divides bytes by 1,048,576, giving megabytes.
                long used = (rt.totalMemory() - rt.freeMemory()) >> 20, max = rt.maxMemory() >> 20;
                Diag.log("perf-gap", 40, "Tick-Luecke " + ms + " ms | GC seit zuletzt "
                        + (gc - lastGcMs) + " ms | Heap " + used + "/" + max + " MB | Fenster="
                        + (mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName())
                        + (mc.field_1687 == null ? " | keine Welt" : ""));
                // Only updated when a gap is logged, so the GC figure covers the time since the
                // previous logged gap. The first report shows total GC time, because this starts
                // at 0.
                lastGcMs = gc;
            }
        }
        // Updated on every tick even with logging off, so turning logging on does not report the
        // whole disabled period as one gap.
        last = now;
        // Periodische Statistik (alle 3 Minuten) zum Erkennen schleichender Probleme (sparsam).
        if (OpcoreConfig.debugLog && now - lastStats > 180_000_000_000L) {
            // The first pass only records the time, so the first summary appears 180 s
            // (180,000,000,000 ns) after logging is active.
            boolean first = lastStats == 0;
            lastStats = now;
            if (!first) {
                Runtime rt = Runtime.getRuntime();
                long used = (rt.totalMemory() - rt.freeMemory()) >> 20, max = rt.maxMemory() >> 20;
                Diag.event("perf-stats: FPS " + mc.method_47599() + " | Heap " + used + "/" + max
                        + " MB | GC gesamt " + gcMs() + " ms | Threads " + Thread.activeCount()
                        + " | " + InventoryTheme.stats() + " | " + IconCache.stats() + " | " + SlotTooltip.stats()
                        + " | Diag-Schluessel " + Diag.keys()
                        + " | Fenster=" + (mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName()));
            }
        }
    }
}
