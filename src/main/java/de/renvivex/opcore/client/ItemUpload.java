/*
 * Collects custom items from the local item store and sends the ones the shared catalog lacks to a
 * remote worker as JSON batches, tagged with an anonymous install ID. On each client tick, onTick
 * checks the config flags and a timer. When a batch is due, it filters items: it drops plain
 * vanilla items, lore that looks personal, items the catalog rules reject and keys already sent.
 * Known catalog items pass only when they add formatting or a model. A daemon thread posts the
 * batch, and only a 200 reply adds the batch keys to the sent set, which is persisted to a JSON
 * file and guarded by the busy flag. toLegacy turns styled text into section-sign codes for the
 * lore and the comparisons.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Team item sharing. Sends items the shared catalog does not have yet (or only has without
 * formatting or model) to the worker. Gated by two flags: itemUploadEnabled (team sharing)
 * and itemDbEnabled (local scanning).
 */
@Environment(EnvType.CLIENT)
public final class ItemUpload {

    private static final String URL = "https://auction-worker.example/items/submit";
    /**
     * The 10 second limit covers only connecting; each request sets its own 20 second timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final Gson GSON = new Gson();
    /**
     * Holds the sent keys as a JSON string array, read once by load and rewritten in full by save.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-uploaded.json");

    // items whose lore could contain personal info are never sent
    private static final Pattern PERSONAL = Pattern.compile(
            "(?i)(signiert\\s+von(?!\\s+opsucht)|signed\\s+by|besitzer|owner|hergestellt\\s+von|erstellt\\s+von|crafted\\s+by|spieler\\s*:)");

    /**
     * Ten minutes between regular batches.
     */
    private static final long INTERVAL_MS = 600_000;
    /**
     * The scan stops once 50 objects are collected, and the rest wait for a later batch.
     */
    private static final int MAX_PER_REQUEST = 50;

    /**
     * Keys look like "key#hexhash" or "key#hexhash#model". The upload thread adds to this set
     * while the tick thread reads it, so it is a concurrent set.
     */
    private static final Set<String> sent = ConcurrentHashMap.newKeySet();
    /**
     * Set before reading, so a failed read is not retried and the set just starts empty.
     */
    private static boolean loaded = false;
    /**
     * Zero means no timed check has happened yet, which triggers the first-batch scheduling in
     * onTick.
     */
    private static long lastTry = 0;
    /**
     * True from just before the thread starts until its finally block, so at most one upload runs
     * at a time.
     */
    private static volatile boolean busy = false;
    /**
     * Counts only ticks that passed the flag, world and busy checks.
     */
    private static int tick = 0;
    // when set, the next tick sends right away
    private static volatile boolean force = false;
    // what happened the last time a batch went out, shown in the status report
    private static volatile String lastResult = "noch kein Versuch";
    private static long lastTime = 0;

    private ItemUpload() {}

    /**
     * Must be called once at startup, otherwise onTick never runs.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ItemUpload::onTick);
    }

    /**
     * A missing file or bad JSON leaves the set as it was. Entries are merged into the set rather
     * than replacing it.
     */
    private static void load() {
        loaded = true;
        try {
            if (!Files.exists(FILE)) return;
            List<String> l = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                    new com.google.gson.reflect.TypeToken<List<String>>() {}.getType());
            if (l != null) sent.addAll(l);
        } catch (Throwable ignored) {}
    }

    /**
     * Writes a copied snapshot of the set. Errors are swallowed, so new keys may then last only
     * until restart.
     */
    private static void save() {
        try {
            FileUtil.writeAtomic(FILE, GSON.toJson(new ArrayList<>(sent)));
        } catch (Throwable ignored) {}
    }

    /** Status text: on/off, ID present, last attempt and its outcome. */
    public static String report() {
        // Whole minutes by integer division, so 150000 ms becomes 2. The value is -1 when nothing
        // has been tried yet.
        long ago = lastTime == 0 ? -1 : (System.currentTimeMillis() - lastTime) / 60_000L;
        // An ID counts as present only at 32 characters, the same test onTick uses before
        // generating a new one.
        return "Teilen: " + (OpcoreConfig.itemUploadEnabled ? "AN" : "AUS")
                + ", ID: " + (OpcoreConfig.installId != null && OpcoreConfig.installId.length() == 32
                        ? "vorhanden" : "noch keine")
                + ", gesendet gemerkt: " + sent.size()
                + ". Letzter Versuch: " + (ago < 0 ? "-" : "vor " + ago + " Min.")
                + " -> " + lastResult;
    }

    /**
     * Called from both the tick thread and the upload thread.
     */
    private static void result(String s) {
        lastResult = s;
        lastTime = System.currentTimeMillis();
        Opcore.LOGGER.info("[OPCore] Teilen: {}", s);
    }

    /**
     * The item_model value only if it comes from the item itself, not from a default;
     * otherwise the CustomModelData floats as "cmd:...", or empty.
     */
    private static String realModelOf(class_1799 st) {
        try {
            Optional<? extends class_2960> model = st.method_57380().method_57845(class_9334.field_54199);
            if (model != null && model.isPresent() && ItemDb.hasNonDefaultItemModel(st)) {
                return String.valueOf(model.get());
            }
        } catch (Throwable ignored) {}
        try {
            // items without an item_model can still pick a custom model through CustomModelData
            class_9280 cmd = st.method_58694(class_9334.field_49637);
            // Returns empty when there are no floats or when the method_57380 lookup has no entry
            // for this component.
            if (cmd == null || cmd.comp_3354().isEmpty()
                    || st.method_57380().method_57845(class_9334.field_49637) == null)
                return "";
            StringBuilder sb = new StringBuilder("cmd:");
            // Uses at most four floats, joined by '/'.
            for (int i = 0; i < cmd.comp_3354().size() && i < 4; i++) {
                float f = cmd.comp_3354().get(i);
                if (i > 0) sb.append('/');
                // Whole values are printed without a fraction, so floats 3.0 and 2.5 give
                // "cmd:3/2.5".
                if (f == Math.floor(f) && Math.abs(f) < 1e9f) sb.append((long) f);
                else sb.append(Float.toString(f).toLowerCase(Locale.ROOT));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    private static void onTick(class_310 mc) {
        if (!OpcoreConfig.itemUploadEnabled || !OpcoreConfig.itemDbEnabled) return;
        // Also waits while an upload is still running.
        if (mc.field_1687 == null || mc.field_1724 == null || busy) return;

        long now = System.currentTimeMillis();
        // The first batch goes out three minutes after the first check,
        // afterwards only every ten minutes.
        if (force) {
            force = false; // manual trigger, send right away
        } else {
            // At 20 ticks per second, 1200 ticks make one minute.
            if ((++tick % 1200) != 0) return; // check roughly once a minute for the ten-minute mark
            // lastTry becomes now minus 420000 ms, so the check three minutes later sees exactly
            // 600000 ms elapsed.
            if (lastTry == 0) { lastTry = now - INTERVAL_MS + 3 * 60_000; return; }
            if (now - lastTry < INTERVAL_MS) return;
        }
        // Updated before scanning, so a scan that finds nothing also waits the full interval.
        lastTry = now;

        // The sent keys are loaded lazily, just before the first real scan needs them.
        if (!loaded) load();

        JsonArray items = new JsonArray();
        List<String> keys = new ArrayList<>();
        for (class_1799 st : ItemDb.all()) {
            if (items.size() >= MAX_PER_REQUEST) break;
            if (ItemDb.isPlainVanilla(st)) continue;
            String key = ItemDb.keyOf(st);

            JsonArray lore = new JsonArray();
            List<String> legacy = new ArrayList<>();
            class_9290 il = st.method_58694(class_9334.field_49632);
            if (il != null) {
                for (class_2561 t : il.comp_2400()) {
                    String l = toLegacy(t);
                    lore.add(l); legacy.add(l);
                }
            }
            String joined = String.join("\n", legacy);
            // Color codes are stripped first so the pattern sees plain words. The negative
            // lookahead exempts one specific signer phrase.
            if (PERSONAL.matcher(joined.replaceAll("§.", "")).find()) continue;

            // The item's own model only counts when realModelOf finds one.
            if (!ItemCatalog.qualifies(st.method_7964().getString(),
                    class_7923.field_41178.method_10221(st.method_7909()).method_12832(), joined,
                    !realModelOf(st).isEmpty()))
                continue;

            // skip what was already sent with this lore
            String sentKey = key + "#" + Integer.toHexString(joined.hashCode());
            if (sent.contains(sentKey)) continue;

            // unknown items are only sent when they look like server items
            ItemCatalog.Item cat = ItemCatalog.get(key);
            if (cat == null) {
                if (!ItemDb.looksServerItem(st)) continue;
            } else {
                // a known item is only sent again to add missing formatting or a missing
                // model, and only if the visible lore text matches the catalog
                String realModel = realModelOf(st);
                boolean needModel = cat.model().isEmpty() && !realModel.isEmpty();
                // With no model needed, the item goes out only if its lore has codes and the
                // catalog entry has none.
                if (!needModel && (cat.lore().contains("§") || !joined.contains("§")))
                    continue;
                // Compares the two after removing formatting and collapsing whitespace, so only
                // styling may differ.
                if (!plainLines(cat.lore()).equals(plainLines(joined)))
                    continue;
                if (needModel) {
                    // The model submission gets its own key, so it is tracked apart from a
                    // formatting-only one.
                    sentKey = sentKey + "#model";
                    if (sent.contains(sentKey)) continue;
                }
            }

            JsonObject o = new JsonObject();
            o.addProperty("material", class_7923.field_41178.method_10221(st.method_7909()).method_12832());
            o.addProperty("name", st.method_7964().getString());
            o.add("lore", lore);
            o.addProperty("model", realModelOf(st));
            items.add(o);
            keys.add(sentKey);
        }
        // An empty scan is still recorded for the status report.
        if (items.isEmpty()) {
            result("nichts zu senden (keine neuen oder unbekannten Items gefunden)");
            return;
        }

        // anonymous install key, generated once
        if (OpcoreConfig.installId == null || OpcoreConfig.installId.length() != 32) {
            // 16 random bytes as two hex digits each make the 32 characters the length check
            // expects.
            byte[] b = new byte[16];
            new java.security.SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            OpcoreConfig.installId = sb.toString();
            OpcoreConfig.save();
        }

        JsonObject body = new JsonObject();
        body.addProperty("id", OpcoreConfig.installId);
        body.add("items", items);
        // Set on the tick thread before the worker starts, so the next tick cannot start a second
        // upload.
        busy = true;
        Thread t = new Thread(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(URL))
                        .timeout(Duration.ofSeconds(20))
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "OPCore")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                        .build();
                HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Keys are recorded only on 200, so a failed batch is rebuilt and retried at the
                // next interval.
                if (res.statusCode() == 200) {
                    synchronized (sent) {
                        sent.addAll(keys);
                        save();
                    }
                    // reload the shared catalog right away
                    ItemCatalog.forceRemoteRefresh();
                    result("OK, " + keys.size() + " Items gesendet, Antwort: " + res.body());
                } else {
                    result("Worker-Fehler HTTP " + res.statusCode() + ": " + res.body());
                }
            } catch (Throwable ex) {
                Opcore.LOGGER.warn("[OPCore] Items teilen fehlgeschlagen: {}", ex.getMessage());
                result("Fehler: " + ex);
            } finally {
                // Cleared on every outcome, including exceptions, so later batches are not
                // blocked.
                busy = false;
            }
        }, "opcore-upload");
        // A daemon thread does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** plain text of every lore line, whitespace collapsed, so formatting differences vanish */
    private static String plainLines(String lore) {
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps trailing empty lines. Trim drops only the final newline and outer
        // spaces.
        for (String l : lore.split("\n", -1))
            sb.append(AhApi.plain(l).replaceAll("\\s+", " ")).append('\n');
        return sb.toString().trim();
    }

    /** Text into legacy color code format (§x hex / §code), for the catalog. */
    static String toLegacy(class_2561 t) {
        StringBuilder sb = new StringBuilder();
        final boolean[] prevFormatted = {false};
        // Visits each text segment with its style. Returning an empty Optional keeps the visit
        // going to the end.
        t.method_27658((style, text) -> {
            if (text.isEmpty()) return java.util.Optional.empty();
            StringBuilder codes = new StringBuilder();
            class_5251 col = style.method_10973();
            if (col != null) {
                class_124 named = null;
                // Prefers a named color code whose value equals the RGB value. Otherwise it writes
                // §x followed by six hex digits, each prefixed by §, so 0x12ab34 becomes
                // §x§1§2§a§b§3§4.
                for (class_124 f : class_124.values()) {
                    if (f.method_543() && f.method_532() != null
                            && f.method_532().intValue() == col.method_27716()) {
                        named = f;
                        break;
                    }
                }
                if (named != null) {
                    codes.append('§').append(named.method_36145());
                } else {
                    String hex = String.format("%06x", col.method_27716());
                    codes.append('§').append('x');
                    for (char h : hex.toCharArray()) codes.append('§').append(h);
                }
            }
            // These are the standard legacy codes: l bold, o italic, n underline, m strikethrough.
            if (style.method_10984()) codes.append('§').append('l');
            if (style.method_10966()) codes.append('§').append('o');
            if (style.method_10965()) codes.append('§').append('n');
            if (style.method_10986()) codes.append('§').append('m');
            if (codes.length() > 0) {
                // Each formatted segment starts with §r so styles from the previous segment do not
                // carry over.
                sb.append('§').append('r').append(codes);
                prevFormatted[0] = true;
            } else if (prevFormatted[0]) {
                // a part without any formatting would inherit the previous color codes,
                // so reset first, otherwise the uploaded lore looks wrong
                sb.append('§').append('r');
                prevFormatted[0] = false;
            }
            sb.append(text);
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** true if any lore line carries color codes or formatting. */
    static boolean loreHasFormatting(class_1799 st) {
        class_9290 il = st.method_58694(class_9334.field_49632);
        // An item without lore counts as unformatted.
        if (il == null) return false;
        for (class_2561 t : il.comp_2400()) {
            if (toLegacy(t).indexOf('\u00A7') >= 0) return true;
        }
        return false;
    }
}
