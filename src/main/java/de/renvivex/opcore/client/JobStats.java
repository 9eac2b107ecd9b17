/*
 * Keeps per-day, per-job statistics on the client (money, XP, active milliseconds, action count,
 * treasures) and persists them as JSON in the config directory. add and addTreasure write into the
 * current day's entry and set dirty, while sum and firstDay read the stored days for display.
 * register must run first: it loads the file, falling back to the backup copy, and then hooks
 * events that save on shutdown, on disconnect and, while dirty, at most every ten seconds from the
 * tick handler.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Job-Statistik: pro Job und Tag werden Einnahmen, XP, aktive Zeit, Aktionen
 * und geöffnete Schätze gespeichert.
 */
@Environment(EnvType.CLIENT)
public final class JobStats {

    /**
     * Index i here matches COLORS[i] and row i of the sum result, so both arrays must keep the
     * same order and length.
     */
    public static final String[] JOBS = {"Minenarbeiter", "Gräber", "Holzfäller", "Farmer",
            "Jäger", "Fischer", "Builder"};
    private static final int[] COLORS = {0x9AA5B1, 0xE8C547, 0x2FA84F, 0x8BE04E, 0xC77DFF, 0x4CC9F0, 0xFF9F1C};

    /**
     * Column indices into each per-job value array, which holds N = 5 values.
     */
    public static final int MONEY = 0, XP = 1, MS = 2, ACTIONS = 3, TREASURES = 4;
    private static final int N = 5;

    @Environment(EnvType.CLIENT)
    private static final class Data {
        int v = 1;
        /**
         * Maps an ISO day string to job name to values. Keys like "2024-03-09" sort lexically in
         * date order, which sum's subMap range and firstDay's firstKey rely on.
         */
        TreeMap<String, Map<String, double[]>> days = new TreeMap<>();
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-jobstats.json");
    private static final Path BAK = FILE.resolveSibling("opcore-jobstats.json.bak");
    private static final Gson GSON = new Gson();
    private static Data data = new Data();
    /**
     * Set by every change and cleared by saveNow, so unchanged data is never rewritten.
     */
    private static boolean dirty = false;
    private static long lastSave = 0L;
    /**
     * The command only raises this flag, and the next tick on which client.field_1755 is null acts
     * on it.
     */
    private static boolean openRequested = false;

    private JobStats() {
    }

    public static int color(String job) {
        for (int i = 0; i < JOBS.length; i++) {
            if (JOBS[i].equalsIgnoreCase(job)) return COLORS[i];
        }
        // Fallback for names not in JOBS.
        return 0x55FFFF;
    }

    public static int color(int index) {
        // Throws for an index outside 0–6.
        return COLORS[index];
    }

    /** Einnahmen, XP, aktive Zeit und Aktionen für einen Job verbuchen. */
    public static void add(String job, double money, double xp, long activeMs, int actions) {
        if (job == null || !OpcoreConfig.jobStatsRecord) return;
        String key = job;
        // Maps any casing onto the canonical name. An unknown job keeps its own spelling, is still
        // stored, but is never counted by sum.
        for (String j : JOBS) if (j.equalsIgnoreCase(job)) key = j;
        Map<String, double[]> day = data.days.computeIfAbsent(LocalDate.now().toString(), k -> new HashMap<>());
        double[] v = vals(day, key);
        v[MONEY] += money;
        v[XP] += xp;
        v[MS] += activeMs;
        v[ACTIONS] += actions;
        dirty = true;
    }

    // Einträge mit weniger Spalten auf N Spalten auffüllen
    private static double[] vals(Map<String, double[]> day, String key) {
        // Pads stored arrays from older files. For example, a 4-value entry becomes 5 values with
        // TREASURES at 0. The copy must be put back because Arrays.copyOf returns a new array.
        double[] v = day.get(key);
        if (v == null) {
            v = new double[N];
            day.put(key, v);
        } else if (v.length < N) {
            v = Arrays.copyOf(v, N);
            day.put(key, v);
        }
        return v;
    }

    /** Einen geöffneten Schatz verbuchen. */
    public static void addTreasure(String job) {
        if (job == null || !OpcoreConfig.jobStatsRecord) return;
        String key = job;
        for (String j : JOBS) if (j.equalsIgnoreCase(job)) key = j;
        Map<String, double[]> day = data.days.computeIfAbsent(LocalDate.now().toString(), k -> new HashMap<>());
        vals(day, key)[TREASURES] += 1;
        dirty = true;
    }

    /** Summen je Job ab → bis (inklusive). */
    public static double[][] sum(LocalDate from, LocalDate to) {
        double[][] r = new double[JOBS.length][N];
        // A reversed range yields all zeros instead of letting subMap throw.
        if (from.isAfter(to)) return r;
        for (Map.Entry<String, Map<String, double[]>> e : data.days
                .subMap(from.toString(), true, to.toString(), true).entrySet()) {
            for (int i = 0; i < JOBS.length; i++) {
                double[] v = e.getValue().get(JOBS[i]);
                // Math.min guards against short arrays loaded from older files.
                if (v != null) for (int k = 0; k < Math.min(N, v.length); k++) r[i][k] += v[k];
            }
        }
        return r;
    }

    /** Frühester erfasster Tag (sonst heute); liegt nie nach heute. */
    public static LocalDate firstDay() {
        try {
            // LocalDate.parse throws on a malformed key, which the catch turns into today.
            LocalDate f = data.days.isEmpty() ? LocalDate.now() : LocalDate.parse(data.days.firstKey());
            return f.isAfter(LocalDate.now()) ? LocalDate.now() : f;
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    public static void register() {
        load();
        ClientLifecycleEvents.CLIENT_STOPPING.register(c -> saveNow());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> saveNow());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Periodic save that only fires when something changed and ten seconds have passed
            // since the last save.
            if (dirty && System.currentTimeMillis() - lastSave > 10_000) saveNow();
            if (openRequested && client.field_1755 == null) {
                openRequested = false;
                client.method_1507(new JobStatsScreen(null));
            }
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("opcore")
                        .then(ClientCommandManager.literal("jobstats").executes(ctx -> {
                            openRequested = true;
                            return 1;
                        }))));
    }

    private static Data read(Path p) throws Exception {
        try (Reader r = Files.newBufferedReader(p)) {
            Data d = GSON.fromJson(r, new TypeToken<Data>() {}.getType());
            // An empty file parses to null, so this throws and load moves on to the backup.
            if (d == null || d.days == null) throw new IllegalStateException("leer");
            return d;
        }
    }

    private static void load() {
        try {
            if (Files.exists(FILE)) {
                data = read(FILE);
                // A file that loads is copied over the backup, so the backup stays readable. A
                // failed copy is ignored.
                try { Files.copy(FILE, BAK, StandardCopyOption.REPLACE_EXISTING); } catch (Exception e) { }
                return;
            }
        } catch (Exception e) {
            FileUtil.backupBroken(FILE);
            Opcore.LOGGER.warn("[OPCore] Job-Statistik nicht lesbar ({}), versuche Sicherung", e.toString());
        }
        try {
            // Reached when the main file is missing or unreadable. If this read also fails, data
            // stays empty.
            if (Files.exists(BAK)) data = read(BAK);
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Sicherung der Job-Statistik nicht lesbar: {}", e.toString());
        }
    }

    /** Alle Statistiken löschen und sofort speichern. */
    public static void clear() {
        data = new Data();
        // Forces the save below, since saveNow returns early unless dirty is set.
        dirty = true;
        saveNow();
    }

    public static void saveNow() {
        if (!dirty) return;
        // Cleared before the asynchronous write starts, so changes made meanwhile mark the data
        // dirty again.
        dirty = false;
        lastSave = System.currentTimeMillis();
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
    }

}
