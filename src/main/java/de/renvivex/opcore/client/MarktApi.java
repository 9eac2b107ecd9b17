/*
 * Keeps a cached table of market prices per item ID. register loads the last saved snapshot. A
 * daemon scheduler then calls refresh 40 s later, again 30 minutes after each previous check, and
 * on every server join. refresh starts a fetch thread only when none is running and the snapshot
 * is empty or not from today. fetch downloads the JSON, walk turns order lists into Item records,
 * and the result replaces the store, is saved and is passed to MarktIndex.reconcile. store, busy
 * and error are volatile because worker threads write them while other threads read them.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Laedt die Marktpreise vom oeffentlichen Endpunkt der OPSucht-API
 * {@code https://api.opsucht.net/market/prices}, speichert sie in
 * {@code config/opcore-market.json} und gleicht damit den {@link MarktIndex} ab.
 */
@Environment(EnvType.CLIENT)
public final class MarktApi {

    private static final String URL = "https://api.opsucht.net/market/prices";
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-market.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10)).build();

    /** Ein gehandeltes Item, so wie der Endpunkt es meldet. 0 = nicht gemeldet. */
    @Environment(EnvType.CLIENT)
    public static final class Item {
        public String c; // Kategorie
        /**
         * walk sets b and bo from the entry whose orderSide is buy, and s and so from the sell
         * entry; a missing side or price stays 0.
         */
        public double b; // Preis der Kauf-Seite
        public double s; // Preis der Verkaufs-Seite
        // Anzahl der aktiven Kauf- bzw. Verkaufsbestellungen
        public int bo, so;
    }

    @Environment(EnvType.CLIENT)
    private static final class Store {
        /**
         * ISO local date of the fetch; refresh compares it with today's date to skip a second
         * download on the same day.
         */
        String day = "";
        long at = 0;
        Map<String, Item> items = new LinkedHashMap<>();
    }

    /**
     * fetch and load replace the whole Store instead of filling the existing one, so a reader
     * never sees a half-built map.
     */
    private static volatile Store store = new Store();
    private static volatile boolean busy = false;
    private static volatile String error = null;

    private MarktApi() {
    }

    /** Prueft nach 40 s, danach alle 30 Minuten und bei jedem Server-Beitritt, ob neu geladen werden muss. */
    public static void register() {
        load();
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OPCore-MarktApi");
            t.setDaemon(true);
            return t;
        });
        // refresh(false) returns at once after starting its own thread, so the download does not
        // stretch the 1800-second delay.
        ex.scheduleWithFixedDelay(() -> refresh(false), 40, 1800, TimeUnit.SECONDS);
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ex.execute(() -> refresh(false)));
    }

    public static Map<String, Item> items() {
        return store.items;
    }

    public static boolean loading() {
        return busy;
    }

    public static String error() {
        return error;
    }

    /**
     * Integer division truncates: a fetch made 90 500 ms ago gives 90, and at == 0 means never
     * fetched.
     */
    public static long ageSeconds() {
        return store.at == 0 ? -1 : (System.currentTimeMillis() - store.at) / 1000;
    }

    public static void refresh(boolean force) {
        if (busy) return;
        // Without force, a non-empty snapshot from today means no download; an empty one, or one
        // from an earlier day, is fetched again.
        if (!force && LocalDate.now().toString().equals(store.day) && !store.items.isEmpty()) return;
        // busy is set before the thread starts, so a call arriving during the download returns at
        // the first check.
        busy = true;
        Thread t = new Thread(MarktApi::fetch, "OPCore-MarktApi-Abruf");
        t.setDaemon(true);
        t.start();
    }

    private static void fetch() {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(URL))
                .timeout(Duration.ofSeconds(25)).header("User-Agent", "ExampleDev/OPCore")
                .header("Accept", "application/json").GET().build();
            HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (res.statusCode() != 200) {
                // A non-200 status, like the empty result below, sets error and keeps the previous
                // store.
                error = "HTTP " + res.statusCode();
                return;
            }
            Map<String, Item> out = new LinkedHashMap<>();
            walk(JsonParser.parseString(res.body()), null, null, out);
            if (out.isEmpty()) {
                error = "keine Marktdaten erkannt";
                return;
            }
            Store s = new Store();
            s.day = LocalDate.now().toString();
            s.at = System.currentTimeMillis();
            s.items = out;
            store = s;
            error = null;
            // Saving the whole store keeps day and at on disk, so the same-day check still holds
            // after a restart.
            save();
            // Index mit den vom Endpunkt gemeldeten Items abgleichen.
            int[] d = MarktIndex.reconcile(out.keySet());
            Diag.log("markt-api", 10, "Marktdaten abgeglichen: " + out.size()
                + " Items, davon " + d[0] + " noch nicht im Index, " + d[1] + " aus dem Index entfernt");
        } catch (Throwable t) {
            // Any failure, including timeouts and malformed JSON, is reduced to its class name;
            // finally still clears busy.
            error = t.getClass().getSimpleName();
            Diag.log("markt-api-err", 5, "Marktdaten nicht ladbar: " + t);
        } finally {
            busy = false;
        }
    }

    /**
     * Durchlaeuft den JSON-Baum. Eine Liste von Orders ({@code orderSide buy|sell})
     * unter einem Schluessel wird zu einem Item mit diesem Schluessel als ID;
     * die Kategorie ist der oberste Schluessel, unter dem es gefunden wurde.
     */
    private static void walk(JsonElement node, String key, String cat, Map<String, Item> out) {
        if (node.isJsonArray()) {
            JsonArray arr = node.getAsJsonArray();
            // An array is an order list only if it sits under a key, is non-empty and every
            // element is an object with orderSide; one other element sends the whole array to the
            // plain recursion below.
            boolean orders = key != null && arr.size() > 0;
            for (JsonElement e : arr) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("orderSide")) {
                    orders = false;
                    break;
                }
            }
            if (orders) {
                Item it = new Item();
                it.c = (cat == null) ? "" : cat;
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    double p = o.has("price") && o.get("price").isJsonPrimitive()
                        ? o.get("price").getAsDouble() : 0;
                    int n = o.has("activeOrders") && o.get("activeOrders").isJsonPrimitive()
                        ? o.get("activeOrders").getAsInt() : 0;
                    // Side matching ignores case, other sides are skipped, and a later entry of
                    // the same side overwrites an earlier one.
                    String side = o.get("orderSide").getAsString().toLowerCase(Locale.ROOT);
                    if (side.equals("buy")) {
                        it.b = p;
                        it.bo = n;
                    } else if (side.equals("sell")) {
                        it.s = p;
                        it.so = n;
                    }
                }
                // Example:
                // {"ores":{"Diamond":[{"orderSide":"BUY","price":12.5,"activeOrders":3}]}} yields
                // items["diamond"] with c="ores", b=12.5, bo=3, s=0; with no positive price
                // nothing is stored.
                if (it.b > 0 || it.s > 0) out.put(key.toLowerCase(Locale.ROOT), it);
                return;
            }
            for (JsonElement e : arr) walk(e, null, cat, out);
            return;
        }
        if (node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : node.getAsJsonObject().entrySet()) {
                // cat is fixed from the outermost key and passed down unchanged; primitives and
                // nulls match neither branch and are ignored.
                walk(e.getValue(), e.getKey(), cat == null ? e.getKey() : cat, out);
            }
        }
    }

    private static void load() {
        try {
            if (!Files.exists(FILE)) return;
            Store s = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                new TypeToken<Store>() {
                }.getType());
            // A file that parses to null or lacks items leaves the empty default store; read or
            // parse errors go to FileUtil.backupBroken.
            if (s != null && s.items != null) store = s;
        } catch (Throwable t) {
            FileUtil.backupBroken(FILE);
        }
    }

    private static void save() {
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(store));
    }

    public static List<String> ids() {
        // A copy in insertion order, so callers can keep it while a fetch replaces the store.
        return new ArrayList<>(store.items.keySet());
    }
}
