/*
 * Stores price watches in a JSON file in the config directory and compares auction offers from
 * AhApi against them, queuing a chat message for each new match. The list is loaded lazily on
 * first access, and the tick handler triggers an AhApi refresh every 600 ticks while watches
 * exist. check turns each matching offer into a key and uses notified so an offer is reported once
 * while it stays listed. Messages wait in pending until the same player has been connected for 80
 * ticks. The watch list and notified share the AhWatch class lock, while pending has its own lock.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.OpcoreTooltip;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Auktions-Benachrichtigungen: meldet Angebote, die die Preisspanne eines Beobachters treffen. */
@Environment(EnvType.CLIENT)
public final class AhWatch {

    /**
     * Fields are written and read by Gson; norm is transient and is not saved.
     */
    @Environment(EnvType.CLIENT)
    public static final class Watch {
        public String name = "";
        public String material = "";
        /**
         * min and max belong to the old format and are copied into the bid and buyout ranges on
         * load.
         */
        public double min = 0, max = 0;
        /** Altformat: 0 = beide Preise, 1 = nur Sofortkauf, 2 = nur Gebot; -1 = bereits umgestellt. */
        public int mode = 0;
        public boolean perUnit = true;
        /**
         * A min below 0 turns that price type off; a max of 0 or less means no upper limit.
         */
        public double bidMin = -1, bidMax = 0;   // Bereich für das Gebot
        public double buyMin = -1, buyMax = 0;  // Bereich für den Sofortkaufpreis
        /**
         * Cached normalized name, filled on the first norm() call.
         */
        transient String norm;

        String norm() { if (norm == null) norm = AhApi.normalize(name); return norm; }
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-watches.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Guarded by the class lock through the synchronized methods.
     */
    private static final List<Watch> watches = new ArrayList<>();
    /**
     * Keys of offers already reported; cleared by add so a changed range can report them again.
     */
    private static final Set<String> notified = new HashSet<>();
    private static boolean loaded = false;
    private static int ticks = 0;

    private AhWatch() {}

    /** Laedt bei Bedarf und prueft, ob Beobachter vorhanden sind. */
    private static synchronized boolean isEmpty() {
        if (!loaded) load();
        return watches.isEmpty();
    }

    // Gesammelte Meldungen, die erst gezeigt werden, wenn der Spieler lange genug verbunden ist
    private static final List<class_2561> pending = new ArrayList<>();
    /**
     * Compared by identity to detect a new player object after joining or switching.
     */
    private static Object lastPlayer = null;
    private static int sinceJoin = 0;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            // Without a player or connection the counters reset so the next join starts from zero.
            if (c.field_1724 == null || c.method_1562() == null) { lastPlayer = null; sinceJoin = 0; return; }
            // Spielerwechsel noch vor dem Leer-Check erkennen, damit der Zaehler neu startet
            if (c.field_1724 != lastPlayer) { lastPlayer = c.field_1724; sinceJoin = 0; ticks = 500; }
            sinceJoin++;
            // gesammelte Meldungen erst 80 Ticks nach dem Betreten ausgeben
            if (sinceJoin >= 80) flushPending(c);
            if (isEmpty()) return;
            // Refresh is requested only when c.method_1558() is non-null.
            if (++ticks >= 600) { ticks = 0;
                if (c.method_1558() != null) AhApi.refresh(true); }
        });
    }

    private static void flushPending(class_310 c) {
        List<class_2561> out;
        // The copy is taken under the lock and sent outside it, so check can keep adding while
        // messages go out.
        synchronized (pending) {
            if (pending.isEmpty() || c.field_1724 == null) return;
            out = new ArrayList<>(pending);
            pending.clear();
        }
        for (class_2561 m : out) c.field_1724.method_7353(m, false);
    }

    private static synchronized void load() {
        // Marked loaded before reading, so a failed read is not retried on every call.
        if (loaded) return;
        loaded = true;
        try { if (Files.exists(FILE)) try (Reader r = Files.newBufferedReader(FILE)) {
            List<Watch> in = GSON.fromJson(r, new TypeToken<List<Watch>>() {}.getType());
            if (in != null) for (Watch w : in) {
                // Old entries have both mins below 0 and mode 0 or more. For example mode 1 with
                // min 10 and max 50 gets buy range 10 to 50, keeps bid off at -1, and is marked
                // with mode -1.
                if (w.bidMin < 0 && w.buyMin < 0 && w.mode >= 0) {
                    if (w.mode != 2) { w.buyMin = w.min; w.buyMax = w.max; }
                    if (w.mode != 1) { w.bidMin = w.min; w.bidMax = w.max; }
                    w.mode = -1;
                }
                watches.add(w); }
        } } catch (Exception e) { FileUtil.backupBroken(FILE); Opcore.LOGGER.warn("[OPCore] Benachrichtigungen konnten nicht gelesen werden: {}", e.toString()); }
    }

    private static void save() {
        // The whole list is written each time, as pretty-printed JSON.
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(watches));
    }

    /**
     * A copy is returned so callers can iterate without holding the lock.
     */
    public static synchronized List<Watch> list() { load(); return new ArrayList<>(watches); }

    public static synchronized void add(Watch w) {
        load();
        // pro Artikel nur ein Beobachter
        watches.removeIf(o -> o.material.equals(w.material) && o.norm().equals(w.norm()));
        watches.add(w);
        notified.clear();   // ein neuer/geaenderter Bereich darf auch schon gemeldetes neu zaehlen
        save();
        AhApi.refresh(false);   // direkt pruefen
    }

    /**
     * Watch does not override equals, so the instance has to be one taken from list(), which holds
     * the same references.
     */
    public static synchronized void remove(Watch w) { load(); watches.remove(w); save(); }

    /** Vergleicht die aktuellen Angebote gegen alle Beobachter und sammelt Meldungen fuer neue Treffer;
     *  ausgegeben werden sie erst, wenn der Spieler lange genug verbunden ist. */
    public static void check(List<AhApi.Entry> entries) {
        // Snapshot taken under the lock; the matching loop then uses this copy.
        List<Watch> ws = list();
        if (ws.isEmpty()) return;
        List<class_2561> messages = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // notified wird auch von add() geaendert; daher unter derselben Sperre
        synchronized (AhWatch.class) {
            for (AhApi.Entry e : entries) {
                String en = AhApi.normalize(e.name());
                for (Watch w : ws) {
                    if (!e.material().equals(w.material) || !en.equals(w.norm())) continue;
                    // At least 1, so per-unit division never divides by zero.
                    int amt = Math.max(1, e.amount());
                    // Example: buyout 640 for 64 items with perUnit gives 10; no buyout gives -1,
                    // which never matches.
                    double pBuy = e.buyout() > 0 ? (w.perUnit ? e.buyout() / amt : e.buyout()) : -1;
                    double cur = e.currentBidOrStart();
                    double pBid = cur > 0 ? (w.perUnit ? cur / amt : cur) : -1;
                    // Example: buyMin 5, buyMax 0 and pBuy 10 match, since a max of 0 leaves the
                    // range open.
                    boolean okBuy = w.buyMin >= 0 && pBuy >= 0 && pBuy >= w.buyMin && (w.buyMax <= 0 || pBuy <= w.buyMax);
                    boolean okBid = w.bidMin >= 0 && pBid >= 0 && pBid >= w.bidMin && (w.bidMax <= 0 || pBid <= w.bidMax);
                    if (!okBuy && !okBid) continue;
                    boolean viaBuy = okBuy;   // bei beidem gewinnt der Sofortkauf
                    // The same listing yields the same key on every refresh, so it is not reported
                    // twice.
                    String key = w.name + "|" + e.seller() + "|" + e.endMs() + "|" + e.amount() + "|" + e.buyout() + "|" + e.start();
                    seen.add(key);
                    if (notified.add(key)) messages.add(message(w, e, viaBuy));
                }
            }
            // Keys of offers that no longer match are dropped, so such an offer is reported again
            // if it comes back.
            notified.retainAll(seen); // verschwundene/abgelaufene weg
        }
        if (messages.isEmpty()) return;
        // Nicht direkt senden: erst sammeln und im Client-Thread ausgeben, sobald der Spieler lange genug da ist
        synchronized (pending) { pending.addAll(messages); }
        class_310 mc = class_310.method_1551();
        // Flushes on the client thread only for the same player past 80 ticks; otherwise the tick
        // handler flushes later.
        mc.execute(() -> { if (mc.field_1724 != null && lastPlayer == mc.field_1724 && sinceJoin >= 80) flushPending(mc); });
    }

    private static class_2561 message(Watch w, AhApi.Entry e, boolean viaBuy) {
        // The range shown is the one that triggered, buyout winning when both matched.
        double lo = viaBuy ? w.buyMin : w.bidMin, hi = viaBuy ? w.buyMax : w.bidMax;
        // With no upper limit the range ends in an infinity sign.
        String range = OpcoreTooltip.money(lo) + " bis " + (hi > 0 ? OpcoreTooltip.money(hi) : "\u221e") + (w.perUnit ? " pro St\u00fcck" : " gesamt");
        int amt = Math.max(1, e.amount());
        double price = viaBuy ? e.buyout() : e.currentBidOrStart();
        String label = viaBuy ? "Sofortkauf" : (e.bid() > 0 ? "Gebot" : "Startgebot");
        class_2561 c = class_2561.method_43470("[OPCore] ").method_27695(class_124.field_1075, class_124.field_1067)
                .method_10852(class_2561.method_43470("Im Auktionshaus: ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(e.name() + (amt > 1 ? " x" + amt : "")).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("  " + label + " ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(OpcoreTooltip.money(price)).method_27692(class_124.field_1060));
        // For stacks the per-unit price is added, e.g. 640 for 64 items shows 10 per piece.
        if (amt > 1) c = c.method_27661().method_10852(class_2561.method_43470(" (" + OpcoreTooltip.money(price / amt) + "/St\u00fcck)").method_27692(class_124.field_1060));
        return c.method_27661().method_10852(class_2561.method_43470("  \u2013 Spanne " + range).method_27692(class_124.field_1054));
    }
}
