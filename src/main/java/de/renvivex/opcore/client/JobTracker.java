/*
 * Tracks per-job earnings from a server's overlay text and shows them in a HUD panel. onPacket and
 * onGuiOverlay both feed onOverlay, which strips § codes, reads the job name, level and percentage
 * with regexes, sums every "+… XP" and "+… $" amount into that job's Stats, and reports each gain
 * to JobStats. A treasure counter adds up overlay XP modulo 100,000, is reset by a chat message in
 * onChat, and is saved as JSON by a throttled tick handler. Job tooltips in menus give the real
 * XP, and calibrate adds the difference between real and counted gains. register must run once to
 * wire up these events, the HUD element and the /jobtracker commands.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import de.renvivex.opcore.Opcore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Job-Tracker: wertet Job-Overlays (XP/Geld, Level) aus. */
@Environment(EnvType.CLIENT)
public final class JobTracker {

    private JobTracker() {}

    /**
     * Canonical spellings. canonical() and readMenuTooltip map case-insensitive matches back to
     * these entries, and jobColor switches on them, so this list must stay in step with the
     * alternation in JOB_RE.
     */
    private static final String[] JOBS =
            {"Minenarbeiter", "Gräber", "Holzfäller", "Farmer", "Jäger", "Fischer", "Builder"};
    /**
     * Becomes capture group 1 of JOB. A name added here but not to JOBS would be stored under the
     * overlay's own spelling.
     */
    private static final String JOB_RE =
            "(Minenarbeiter|Gräber|Holzfäller|Farmer|Jäger|Fischer|Builder)";

    /**
     * Matches gains such as "+ 1.234,5 XP", with ordinary or no-break spaces (U+00A0) allowed
     * around the number. Group 1 goes through parse, and onOverlay sums every occurrence in a
     * message.
     */
    private static final Pattern XP = Pattern.compile(
            "\\+[\\s\\u00a0]*([\\d.,]+)[\\s\\u00a0]*XP", Pattern.CASE_INSENSITIVE);
    /**
     * Same shape for money with a trailing dollar sign, e.g. "+ 12,50 $" gives 12.5.
     */
    private static final Pattern MONEY = Pattern.compile(
            "\\+[\\s\\u00a0]*([\\d.,]+)[\\s\\u00a0]*\\$");
    /**
     * Finds e.g. "Holzfäller Level 38". Group 2 is limited to four digits, so Integer.parseInt in
     * onOverlay cannot overflow.
     */
    private static final Pattern JOB = Pattern.compile(
            JOB_RE + "\\s+Level\\s+(\\d{1,4})", Pattern.CASE_INSENSITIVE);
    /** Prozent-Wert im Overlay (z.B. „7,77%“). */
    private static final Pattern PERCENT = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*%");
    /** Tooltip-Zeile „XP: akt / benötigt“ — echter Fortschritt + Anforderung. */
    private static final Pattern TIP_XP = Pattern.compile(
            "XP:\\s*([\\d.,]+)\\s*/\\s*([\\d.,]+)");

    /**
     * Idle-gap limit in milliseconds; multiplying by 1000L keeps the product in long range. A
     * longer gap between gains counts as active time only up to this limit.
     */
    private static long pauseMs() { return OpcoreConfig.jobPauseSeconds * 1000L; }

    /** Eigene Werte pro Job (Jobname aus dem Overlay als Schlüssel). */
    @Environment(EnvType.CLIENT)
    private static final class Stats {
        /**
         * Session sums of overlay gains; xp also receives calibration differences.
         */
        double money, xp;
        /**
         * Number of overlay messages that produced any gain; hourly rates appear once this reaches
         * 2.
         */
        int actions;
        /**
         * Sum of the gaps between gains, each capped at pauseMs(). It is the divisor of the hourly
         * rates.
         */
        long activeMs;
        /** Echter XP-Stand laut Menü-Tooltip (−1 = noch nicht gelesen). */
        double menuXp = -1;
        /** Gezählte XP bei Beginn des aktuellen Abgleich-Intervalls. */
        double countedAtMenu;
        /** Erster Ertrag, der aus den Stundenraten herausgerechnet wird. */
        double moneyBase, xpBase;
        /**
         * Time of the last gain. 0 means no gain yet, which makes renderHudNow skip drawing and
         * makes the next gain the rate baseline.
         */
        long lastAction;
        /**
         * 0 until an overlay names the job, and 0 disables the time-to-level estimate.
         */
        int level;
        double percent = -1;
        /** Benötigte XP für den nächsten Level (aus dem Menü-Tooltip). */
        double xpNeeded = -1;
    }

    /**
     * Keyed by canonical job name. stats() creates entries lazily, and reset() only zeroes them;
     * entries are never removed.
     */
    private static final Map<String, Stats> STATS = new HashMap<>();

    // ───────── Jobschatzchance (100.000 XP) ─────────

    private static final double TREASURE_XP = 100_000;
    /**
     * Only this chat message resets the treasure counter; see onChat.
     */
    private static final Pattern TREASURE_MSG = Pattern.compile(
            "Du\\s+hast\\s+einen\\s+Jobschatz\\s+erhalten", Pattern.CASE_INSENSITIVE);

    /**
     * Holds only the treasure counter; per-job Stats are never written to disk.
     */
    private static final Path SAVE_FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("opcore-jobs.json");
    private static final Gson GSON = new Gson();

    /**
     * XP towards the next treasure. onOverlay, calibrate and loadTreasure keep it below 100000 by
     * modulo, while the set command accepts up to 100000 itself.
     */
    private static double treasure = 0;
    /**
     * Treasures seen this session; it is not saved and reset() clears it.
     */
    private static int treasureCount = 0;
    /**
     * Set whenever treasure changes. While it is set, the tick handler saves at most every 5 s,
     * and both disconnect and client stop flush it.
     */
    private static boolean dirty = false;
    private static long lastSave = 0;

    /** Der im Overlay zuletzt gesehene Job (beide Anzeigen gehören zusammen). */
    private static String current = null;

    /**
     * Only logs; both messages say the counters are kept. The flag is true on the first join and
     * after a disconnect, and false for a join with no disconnect in between.
     */
    private static void logJoin(boolean reconnected) {
        de.renvivex.opcore.client.Diag.event("Jobtracker: Beitritt, Zaehler "
                + (reconnected ? "behalten (neu verbunden)" : "behalten (Serverwechsel)"));
    }

    /** Wird beim Verbindungsabbruch gesetzt und beim Beitritt zurückgenommen. */
    private static boolean realDisconnect = true;

    /**
     * Loads the treasure counter first, so the value from disk is in place before any event can
     * change or save it. Each call adds another set of listeners and commands, so this runs once.
     */
    public static void register() {
        loadTreasure();
        // A final flush so a change made in the last 5 s is not lost on shutdown.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> saveNow());
        // Flushes pending treasure changes and marks the next JOIN as following a real disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            saveNow();
            realDisconnect = true;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Throttled autosave. With lastSave still 0, the first pending change saves on the
            // next tick; later ones save at most every 5000 ms.
            if (dirty && System.currentTimeMillis() - lastSave > 5000) saveNow();
            // /jobtracker move öffnet den Editor erst in einem späteren Tick,
            // sobald kein anderer Screen mehr offen ist.
            if (openEditor && client.field_1755 == null) {
                // Cleared before opening, so one request opens exactly one screen.
                openEditor = false;
                client.method_1507(new JobHudEditScreen(null));
            }
        });
        // The registered HUD path. renderHud stops drawing once renderTop has been called, so the
        // panel is not drawn twice.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                class_2960.method_60655("opcore", "jobtracker"),
                JobTracker::renderHud);
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            logJoin(realDisconnect);
            realDisconnect = false;
        });
        // XP-Gegenprobe: Job-Tooltips im Menü liefern den echten XP-Stand,
        // Abweichungen vom gezählten Stand werden nachgetragen.
        ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> readMenuTooltip(lines));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("jobtracker")
                        // /jobtracker move — HUD-Editor öffnen.
                        .then(ClientCommandManager.literal("move").executes(ctx -> {
                            // Only sets the flag; the tick handler opens the editor once
                            // field_1755 is null.
                            requestEditor(); return 1;
                        }))
                        // /jobtracker schatz reset|set <xp> — Jobschatz-Zähler.
                        .then(ClientCommandManager.literal("schatz")
                                .then(ClientCommandManager.literal("reset").executes(ctx ->
                                        setTreasure(ctx.getSource(), 0)))
                                .then(ClientCommandManager.literal("set").then(
                                        ClientCommandManager.argument("xp", DoubleArgumentType
                                                .doubleArg(0, TREASURE_XP)).executes(ctx ->
                                        setTreasure(ctx.getSource(), DoubleArgumentType
                                                .getDouble(ctx, "xp"))))))
                        .then(ClientCommandManager.literal("reset").executes(ctx -> {
                            // Clears the session stats; the treasure XP and its file stay as they
                            // are.
                            reset();
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                            "[OPCore] Job-Tracker zurückgesetzt.")
                                    .method_27692(class_124.field_1060));
                            return 1;
                        }))));
    }

    /**
     * Backs both schatz subcommands. doubleArg already limits xp to 0..100000, and the feedback
     * truncates, e.g. 123.9 shows as 123. Returns 1 as the command's success count.
     */
    private static int setTreasure(FabricClientCommandSource src, double xp) {
        treasure = xp;
        markDirty();
        src.sendFeedback(class_2561.method_43470(
                        "[OPCore] Jobschatz-Zähler auf " + (long) xp + " XP gesetzt.")
                .method_27692(class_124.field_1060));
        return 1;
    }

    private static void markDirty() { dirty = true; }

    /**
     * A missing file leaves treasure at 0. A read or parse error is logged and leaves the current
     * value.
     */
    private static void loadTreasure() {
        if (!java.nio.file.Files.exists(SAVE_FILE)) return;
        try (java.io.Reader r = java.nio.file.Files.newBufferedReader(SAVE_FILE)) {
            java.util.Map<String, Double> m = GSON.fromJson(r,
                    new TypeToken<java.util.Map<String, Double>>() {}.getType());
            // Gson returns null for an empty file; a file without the key leaves the counter
            // unchanged.
            if (m != null && m.get("treasure") != null) {
                // Reduced modulo 100000, e.g. 250000 loads as 50000. NaN, infinity or a negative
                // value load as 0.
                double t = m.get("treasure");
                // Sanieren: Untergrenze UND Obergrenze (eine überzählige/kaputte
                // Datei darf die Anzeige nie über 100.000 heben).
                treasure = (Double.isFinite(t) && t >= 0) ? t % TREASURE_XP : 0;
            }
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Jobschatz-Zähler nicht lesbar: {}", e.toString());
        }
    }

    /**
     * Clears dirty and stamps lastSave before writing, so the tick throttle counts from this
     * attempt even when the write fails.
     */
    private static void saveNow() {
        if (!dirty) return;
        dirty = false;
        lastSave = System.currentTimeMillis();
        saveTreasure();
    }

    /** Atomar schreiben (tmp + Move), JSON. */
    private static void saveTreasure() {
        // The file holds the shape {"treasure": value}, which is the key loadTreasure reads.
        java.util.Map<String, Double> m = new java.util.HashMap<>();
        m.put("treasure", treasure);
        try {
            // Writing to a sibling file first means an interrupted write damages only the
            // temporary file, not the saved one.
            java.nio.file.Path tmp = SAVE_FILE.resolveSibling("opcore-jobs.json.tmp");
            try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(tmp)) {
                GSON.toJson(m, w);
            }
            // REPLACE_EXISTING is needed because the target exists after the first save. Without
            // it the move would throw and only a warning would be logged.
            java.nio.file.Files.move(tmp, SAVE_FILE,
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Jobschatz-Zähler nicht speicherbar: {}", e.toString());
        }
    }

    /** Setzt alle Statistiken zurück (Befehl /jobtracker reset). */
    public static void reset() {
        // level, percent, xpNeeded and countedAtMenu are left alone. countedAtMenu is re-seeded
        // anyway, because menuXp = -1 makes the next tooltip a fresh reference.
        for (Stats s : STATS.values()) {
            s.money = s.xp = 0;
            s.actions = 0;
            s.activeMs = 0;
            s.moneyBase = s.xpBase = 0;
            s.menuXp = -1;
            // lastAction 0 hides the panel until the next gain and makes that gain the new rate
            // baseline.
            s.lastAction = 0;
        }
        // Der Jobschatz-XP-Stand selbst bleibt erhalten.
        treasureCount = 0;
        // With current null, amount-only overlays are ignored until a message names a job again.
        current = null;
    }

    private static Stats stats(String job) {
        // Creates a zeroed Stats on first use of a job name.
        return STATS.computeIfAbsent(job, k -> new Stats());
    }

    /** Joblisten-Schreibweise, auch bei abweichender Overlay-Schreibung. */
    private static String canonical(String found) {
        // Restores the list spelling, e.g. "FARMER" becomes "Farmer", so each job keeps a single
        // Stats key.
        for (String j : JOBS) if (j.equalsIgnoreCase(found)) return j;
        return found;
    }

    /** Erkennt einen Job-Tooltip im Menü: Titel = Jobname, Zeile „XP: a / b“. */
    private static void readMenuTooltip(List<class_2561> lines) {
        // After removing § codes and trimming, the first line must equal a job name. Lines are
        // searched in order, and only the first "XP: a / b" match is used.
        if (lines.isEmpty()) return;
        String title = lines.get(0).getString().replaceAll("§.", "").trim();
        String job = null;
        // There is no break, but the JOBS entries differ even when case is ignored, so at most one
        // can match.
        for (String j : JOBS) if (j.equalsIgnoreCase(title)) job = j;
        if (job == null) return;
        for (class_2561 c : lines) {
            java.util.regex.Matcher m = TIP_XP.matcher(c.getString().replaceAll("§.", ""));
            if (m.find()) {
                Stats st = stats(job);
                st.xpNeeded = parse(m.group(2));      // benötigte XP für nächsten Level
                // Group 1 is the current XP, e.g. "XP: 1.070 / 7.451" passes 1070 and stores 7451
                // as needed.
                calibrate(st, job, parse(m.group(1)));
                return;
            }
        }
    }

    /** XP für den nächsten Level eines Jobs (laut ermittelter Serverformel). */
    private static double neededXp(int level) {
        // E.g. level 1 needs 1000, and level 10 needs 1000·1.25^9 ≈ 7451. From level 37 on, the
        // cap of 2,500,000 applies.
        return Math.min(2_500_000, 1_000 * Math.pow(1.25, level - 1));
    }

    /**
     * Names not listed fall back to the same constant as Fischer.
     */
    private static class_124 jobColor(String job) {
        return switch (job) {
            case "Minenarbeiter" -> class_124.field_1080;
            case "Holzfäller" -> class_124.field_1077;
            case "Gräber" -> class_124.field_1054;
            case "Jäger" -> class_124.field_1076;
            case "Fischer" -> class_124.field_1075;
            case "Farmer" -> class_124.field_1060;
            case "Builder" -> class_124.field_1065;
            default -> class_124.field_1075;
        };
    }

    /** Debug: ausgewertete Overlay-Zeilen mit unicode-escaped Rohtext in den Log. */
    private static boolean debug = false;

    /** Gleicht einen XP-Tooltip-Wert mit dem gezählten Stand ab: stimmt die
     *  Differenz nicht, wird sie als Zählerkorrektur + Chat-Meldung nachgetragen. */
    private static void calibrate(Stats st, String job, double cur) {
        if (st.menuXp < 0) { // erster Tooltip im Lauf: nur Referenz merken
            st.menuXp = cur;
            st.countedAtMenu = st.xp;
            return;
        }
        if (cur == st.menuXp) return; // unveränderter XP-Stand
        double real = cur - st.menuXp;          // tatsächlich vergangene XP
        double counted = st.xp - st.countedAtMenu;
        // The new tooltip value becomes the reference before either early return below.
        st.menuXp = cur;
        if (real < 0) { // XP-Stand gesunken (z. B. Levelaufstieg): neu ansetzen
            st.countedAtMenu = st.xp;
            return;
        }
        // E.g. the reference is 1000 with 200 counted; later the tooltip shows 1070 while xp is
        // 260. Then real is 70, counted 60 and diff 10, so xp becomes 270 and treasure also gains
        // 10.
        double diff = real - counted;
        if (Math.abs(diff) >= 0.5) { // größer als Rundungstoleranz → nachtragen
            st.xp += diff;
            // Reports only the XP difference to JobStats, with zero money, zero time and zero
            // actions.
            JobStats.add(job, 0, diff, 0, 0);
            // der Jobschatz hängt an der gesamten XP → gleiche Korrektur
            treasure = ((treasure + diff) % TREASURE_XP + TREASURE_XP) % TREASURE_XP;
            // The double modulo above keeps a negative diff in range, e.g. treasure 5 with diff
            // −10 becomes 99995.
            markDirty();
            class_310 mc = class_310.method_1551();
            // The chat line is sent only while field_1724 is set; the correction applies either
            // way.
            if (mc.field_1724 != null) {
                java.text.NumberFormat nf =
                        java.text.NumberFormat.getNumberInstance(Locale.GERMAN);
                nf.setMaximumFractionDigits(2);
                mc.field_1724.method_7353(class_2561.method_43470(
                                "[OPCore] XP abgeglichen (" + job + "): gezählt "
                                        + nf.format(counted) + ", tatsächlich "
                                        + nf.format(real))
                        .method_27692(class_124.field_1054), false);
            }
        }
        // Each comparison window starts from the corrected count, so the same gap is not added
        // twice.
        st.countedAtMenu = st.xp;
    }

    /** Prüft eine Chat-Nachricht — erkennt „Du hast einen Jobschatz erhalten“. */
    public static void onChat(class_2561 message) {
        // Requires both the tracker option and the treasure option.
        if (!OpcoreConfig.jobTrackerEnabled || !OpcoreConfig.jobTreasureEnabled) return;
        String plain = message.getString().replaceAll("§.", "");
        if (TREASURE_MSG.matcher(plain).find()) {
            // A treasure restarts the count at 0 whatever its value. JobStats is credited to the
            // last overlay job, which is null before any overlay or after reset().
            treasure = 0;
            treasureCount++;
            JobStats.addTreasure(current);
            markDirty();
        }
    }

    /** Zuletzt per Paket gemeldete Overlay-Nachricht; onGuiOverlay überspringt
     *  dieselbe Instanz, damit nichts doppelt gezählt wird. */
    public static volatile class_2561 lastPacketText = null;

    private static String via = "Gui";

    /** Overlay-Nachricht aus dem Netzwerkpaket. */
    public static void onPacket(class_2561 message) {
        // Stored before evaluating, so onGuiOverlay can recognise the same object.
        lastPacketText = message;
        via = "Paket";
        onOverlay(message);
    }

    /** GUI-Fallback: wird übersprungen, wenn das Paket dieselbe Nachricht
     *  bereits gemeldet hat. */
    public static void onGuiOverlay(class_2561 message) {
        // Identity check: only the very same object is skipped. An equal text in a new object is
        // counted again.
        if (message == lastPacketText) return;
        via = "Gui";
        onOverlay(message);
    }

    /** Wertet eine Overlay-Nachricht aus. */
    public static void onOverlay(class_2561 message) {
        if (!OpcoreConfig.jobTrackerEnabled) return;
        String plain = message.getString().replaceAll("§.", "");
        // Only the first job name in a message is used.
        java.util.regex.Matcher j = JOB.matcher(plain);
        boolean hasJob = j.find();
        // Beträge ohne Jobnamen gehören zum zuletzt gesehenen Job.
        if (!hasJob && (current == null
                || (!XP.matcher(plain).find() && !MONEY.matcher(plain).find()))) {
            if (debug && plain.contains("XP")) {
                log("IGNORIERT (kein Job, kein aktueller Job): " + plain, true);
            }
            return;
        }
        // At this point either a job name was found, or a job was seen before and the message
        // carries an XP or money amount.
        long now = System.currentTimeMillis();
        String job = hasJob ? canonical(j.group(1)) : current;
        Stats s = stats(job);
        // A later amount-only overlay is credited to this job.
        current = job;
        if (hasJob) {
            // Level and percent come only from messages that name the job, and only the first
            // percentage is used.
            s.level = Integer.parseInt(j.group(2));
            java.util.regex.Matcher p = PERCENT.matcher(plain);
            if (p.find()) s.percent = parse(p.group(1));
        }
        boolean gain = false;
        double mGain = 0, xGain = 0;
        java.util.regex.Matcher m = MONEY.matcher(plain);
        int mCount = 0, xCount = 0;
        // All amounts in one message are summed, e.g. "+2 XP … +3 XP" gives 5 with xCount 2.
        while (m.find()) { mGain += parse(m.group(1)); mCount++; }
        if (mCount > 0) {
            s.money += mGain;
            gain = true;
        }
        java.util.regex.Matcher x = XP.matcher(plain);
        while (x.find()) { xGain += parse(x.group(1)); xCount++; }
        if (xCount > 0) {
            s.xp += xGain;
            // Jobschatz zählt die Job-XP aus dem Overlay, modulo 100.000.
            treasure += xGain;
            // Ungültige Werte setzen den Zähler auf 0.
            if (Double.isFinite(treasure)) treasure %= TREASURE_XP;
            else treasure = 0;
            // E.g. treasure 99,990 plus 15 XP gives 100,005, stored as 5.
            markDirty();
            gain = true;
        }
        if (gain) {
            if (s.lastAction == 0) { // erster Ertrag: aus den Raten herausrechnen
                // The first gain has no preceding gap, so it adds no active time. Subtracting it
                // from the rate numerator keeps money and time consistent.
                s.moneyBase = mGain;
                s.xpBase = xGain;
            }
            // E.g. with a 60 s limit, a 90 s gap adds 60,000 ms; the first gain adds 0.
            long dActive = s.lastAction > 0L
                    ? Math.min(now - s.lastAction, pauseMs()) : 0L;
            s.activeMs += dActive;
            s.lastAction = now;
            s.actions++;
            // Each message counts as one action with its capped active time.
            JobStats.add(job, mGain, xGain, dActive, 1);
        }
        // Im Debug-Modus wird jede ausgewertete Nachricht protokolliert.
        if (debug) {
            // Marks a message that mentions XP but yielded no XP amount; only this case is also
            // sent to chat.
            boolean missed = plain.contains("XP") && xGain == 0;
            log("[" + via + "] '" + escape(plain) + "' -> Job=" + job
                            + " +XP=" + xGain + " (x" + xCount + ")"
                            + " +Geld=" + mGain + " (x" + mCount + ")"
                            + " | XP gesamt=" + s.xp + " Schatz=" + treasure,
                    missed);
        }
    }

    /** Maskiert alle Nicht-ASCII-Zeichen als \\uXXXX. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    /** Loggt eine Debug-Zeile; bei warnInChat zusätzlich als Chatmeldung. */
    private static void log(String text, boolean warnInChat) {
        // Always written to the log. The chat copy needs both warnInChat and a set field_1724.
        Opcore.LOGGER.info("[OPCore-Job] {}", text);
        class_310 mc = class_310.method_1551();
        if (warnInChat && mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(
                            "[OPCore-Debug] XP nicht erkannt: " + text)
                    .method_27692(class_124.field_1061), false);
        }
    }

    /** Ob die Job-Leiste ausgeblendet werden soll. */
    public static boolean shouldHide(class_2561 message) {
        // Hides only messages that name a job and also carry money, XP or a percentage. Other
        // overlay text is shown as usual.
        if (!OpcoreConfig.jobTrackerEnabled || !OpcoreConfig.jobHideBar) return false;
        String plain = message.getString().replaceAll("§.", "");
        return JOB.matcher(plain).find()
                && (MONEY.matcher(plain).find() || XP.matcher(plain).find()
                    || PERCENT.matcher(plain).find());
    }

    /** Serverformat: Punkt = Tausender, Komma = Dezimalstelle (1.234,56). */
    private static double parse(String s) {
        try {
            // E.g. "1.234,56" becomes "1234.56". An input such as "." becomes empty and, like any
            // text that cannot be parsed, yields 0.
            return Double.parseDouble(s.replace(".", "").replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ───────── HUD-Overlay (diese Session) ─────────

    /** Dauer im Format MM:SS. */
    private static String clock(long ms) {
        // Minutes do not roll over into hours: 125,000 ms gives "02:05" and 6,000,000 ms gives
        // "100:00".
        long sec = ms / 1000;
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    /** Zahlenformat der Leiste (zwei Nachkommastellen). */
    private static final java.text.NumberFormat HUD_NF =
            java.text.NumberFormat.getNumberInstance(Locale.GERMAN);

    static {
        // Exactly two decimals in German style, e.g. 4488.75 shows as "4.488,75".
        HUD_NF.setMinimumFractionDigits(2);
        HUD_NF.setMaximumFractionDigits(2);
    }

    /**
     * Set on the first renderTop call and never cleared. From then on renderHud draws nothing.
     */
    private static volatile boolean topHooked = false;

    /**
     * Inner margin in unscaled pixels on every side of the panel.
     */
    private static final int PAD = 4;

    /** Zeile „Job: <Name>“, der Name in der Jobfarbe. */
    private static class_2561 jobLine(String job) {
        // The colour is the RGB value from JobStats.color, not the jobColor constant.
        int rgb = JobStats.color(job);
        return class_2561.method_43470("Job: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(job).method_27694(st -> st.method_36139(rgb)));
    }

    private static class_2561 line(String label, String value,
                                       class_124 vc) {
        // The label uses the same constant as jobLine's prefix; the value uses the given
        // formatting.
        return class_2561.method_43470(label + ": ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(value).method_27692(vc));
    }

    /** Zeichenpunkt über den Mixin-Hook; danach tritt das HUD-Element zurück. */
    public static void renderTop(class_332 graphics,
                                 class_9779 tickCounter) {
        // Set before the early return, so renderHud stays off even while field_1842 suppresses
        // drawing.
        topHooked = true;
        if (class_310.method_1551().field_1690.field_1842) return;
        renderHudNow(graphics, tickCounter);
    }

    private static void renderHud(class_332 graphics,
                                  class_9779 tickCounter) {
        if (topHooked) return; // Zeichnen übernimmt dann renderTop
        renderHudNow(graphics, tickCounter);
    }

    private static void renderHudNow(class_332 graphics,
                                     class_9779 tickCounter) {
        if (!OpcoreConfig.jobTrackerEnabled) return;
        class_310 mc = class_310.method_1551();
        // Nothing is drawn before a job is seen or while field_1724 is unset.
        if (mc.field_1724 == null || current == null) return;
        Stats s = stats(current);
        // Also hidden until the current job has had a gain.
        if (s.lastAction == 0) return;
        long now = System.currentTimeMillis();
        long since = now - s.lastAction;
        // Paused once no gain has arrived for at least pauseMs().
        boolean paused = since >= pauseMs();
        // Laufende Pause zählt höchstens bis zur Pausengrenze mit.
        long time = s.activeMs + Math.min(since, pauseMs());
        // Raten erst ab 2 Aktionen und 1,5 s aktiver Zeit.
        boolean rates = s.actions >= 2 && s.activeMs >= 1500L;
        // E.g. money 10 with base 2 over 60,000 ms gives 8 / 60,000 · 3,600,000 = 480 per hour.
        // The 1.5 s minimum also keeps the divisor above zero.
        double moneyH = rates ? (s.money - s.moneyBase) / s.activeMs * 3_600_000 : 0;
        double xpH = rates ? (s.xp - s.xpBase) / s.activeMs * 3_600_000 : 0;

        java.text.NumberFormat nf = HUD_NF;
        // „Zeit bis LvlUp“ = restliche XP des Levels / XP pro Stunde.
        String untilLevel = "--";
        // E.g. level 10 at 50 % leaves about 3725.5 XP. At 1000 XP/h that is 223 minutes, shown as
        // "03:43h"; 99 hours or more show as "+99".
        if (s.level > 0 && s.percent >= 0 && xpH > 0) {
            double remaining = neededXp(s.level) * (1 - s.percent / 100);
            long mins = (long) (remaining / xpH * 60);
            long hours = mins / 60;
            untilLevel = (hours >= 99 ? "+99" : String.format("%02d", hours))
                    + String.format(":%02dh", mins % 60);
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(jobLine(current));
        lines.add(line("Level", String.valueOf(s.level), class_124.field_1075));
        lines.add(line("Fortschritt",
                s.percent >= 0 ? nf.format(s.percent) + "%" : "--", class_124.field_1075));
        class_2561 timeLine = line("Tracking Zeit", clock(time), class_124.field_1075);
        if (paused) {
            timeLine = timeLine.method_27661().method_10852(class_2561.method_43470("  PAUSED").method_27695(
                    class_124.field_1061, class_124.field_1067));
        }
        lines.add(timeLine);
        lines.add(line("Zeit bis LvlUp", untilLevel, class_124.field_1075));
        lines.add(line("Geld", nf.format(s.money), class_124.field_1075));
        lines.add(line("Geld/h", rates ? nf.format(moneyH) : "--", class_124.field_1075));
        lines.add(line("XP", nf.format(s.xp), class_124.field_1075));
        lines.add(line("XP/h", rates ? nf.format(xpH) : "--", class_124.field_1075));
        if (OpcoreConfig.jobTreasureEnabled) {
            java.text.NumberFormat nf0 =
                    java.text.NumberFormat.getIntegerInstance(Locale.GERMAN);
            lines.add(line("Jobschatzchance",
                    nf0.format(treasure) + " / " + nf0.format((long) TREASURE_XP),
                    class_124.field_1065));
            lines.add(line("Jobschätze erhalten", nf0.format(treasureCount),
                    class_124.field_1065));
        }

        // Clamps using the scaled size, so the whole panel stays on screen at any scale. A panel
        // wider or taller than the window is pinned to 0.
        int[] size = scaledSize(mc.field_1772, lines);
        // Position immer innerhalb des sichtbaren Bereichs halten.
        int hx = Math.max(0, Math.min(OpcoreConfig.jobHudX,
                mc.method_22683().method_4486() - size[0]));
        int hy = Math.max(0, Math.min(OpcoreConfig.jobHudY,
                mc.method_22683().method_4502() - size[1]));
        drawScaled(graphics, mc.field_1772, lines, hx, hy);
    }

    /** Zeichenbreite/-höhe der Leiste in Pixeln laut aktuellem Maßstab. */
    public static int[] scaledSize(class_327 font,
                                   List<class_2561> lines) {
        int[] s = panelSize(font, lines);
        float k = OpcoreConfig.jobHudScale / 100f;
        // E.g. a 120×127 panel at scale 75 becomes 90×95 after rounding.
        return new int[]{Math.round(s[0] * k), Math.round(s[1] * k)};
    }

    /** Zeichnet die Leiste verkleinert laut Maßstab an die gegebene Position. */
    public static void drawScaled(class_332 g,
                                  class_327 font,
                                  List<class_2561> lines, int x, int y) {
        float k = OpcoreConfig.jobHudScale / 100f;
        // Translate comes before scale, so x and y stay in unscaled screen pixels while only the
        // panel shrinks. popMatrix restores the stack for later drawing.
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(k, k);
        drawPanel(g, font, lines, 0, 0);
        g.method_51448().popMatrix();
    }

    /** Breite/Höhe einer Trackerleiste in Pixeln (für Anzeige + Einpassen). */
    public static int[] panelSize(class_327 font,
                                  List<class_2561> lines) {
        int w = 0;
        for (class_2561 c : lines) w = Math.max(w, font.method_27525(c));
        // E.g. 11 lines with a font height of 9 give 11·11 + 8 − 2 = 127; the −2 drops the gap
        // after the last line.
        return new int[]{w + PAD * 2,
                lines.size() * (font.field_2000 + 2) + PAD * 2 - 2};
    }

    /** Zeichnet eine Trackerleiste als Einzelkarte an der gegebenen Position. */
    public static void drawPanel(class_332 g,
                                 class_327 font,
                                 List<class_2561> lines, int x0, int y0) {
        int[] size = panelSize(font, lines);
        int lh = font.field_2000 + 2;
        // The background is drawn before the text, so the text stays on top.
        Ui.plate(g, x0, y0, size[0], size[1], 0x66000000);
        int y = y0 + PAD;
        for (class_2561 c : lines) {
            g.method_51439(font, c, x0 + PAD, y, -1, true);
            // Each line advances by the font height plus 2, matching the height panelSize
            // computes.
            y += lh;
        }
    }

    /** Zeilen der aktuellen Leiste mit Beispieldaten (für HUD-Verschieben). */
    public static java.util.List<class_2561> sampleLines() {
        // Same line order and the same treasure condition as renderHudNow, so the editor preview
        // gets roughly the real panel's size.
        java.util.List<class_2561> l = new java.util.ArrayList<>();
        l.add(jobLine("Minenarbeiter"));
        l.add(line("Level", "38", class_124.field_1075));
        l.add(line("Fortschritt", "7,77%", class_124.field_1075));
        l.add(line("Tracking Zeit", "00:32", class_124.field_1075));
        l.add(line("Zeit bis LvlUp", "+99:56h", class_124.field_1075));
        l.add(line("Geld", "39,90", class_124.field_1075));
        l.add(line("Geld/h", "4.488,75", class_124.field_1075));
        l.add(line("XP", "7,00", class_124.field_1075));
        l.add(line("XP/h", "787,50", class_124.field_1075));
        if (OpcoreConfig.jobTreasureEnabled) {
            l.add(line("Jobschatzchance", "43.210 / 100.000",
                    class_124.field_1065));
            l.add(line("Jobschätze erhalten", "3", class_124.field_1065));
        }
        return l;
    }

    /** Öffnet den Verschiebe-Editor (Befehl /jobtracker move) im Client-Tick,
     *  sobald kein Screen mehr offen ist. */
    private static boolean openEditor = false;

    /**
     * Sets the flag that the client tick handler in register() consumes.
     */
    public static void requestEditor() { openEditor = true; }
}
