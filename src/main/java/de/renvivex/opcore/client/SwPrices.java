/*
 * Loads cached prices from a JSON file in the config directory at registration. A daemon
 * background thread then refreshes them from a GitHub repository: one recursive tree listing, plus
 * one raw download per file under categorys/. Each refresh builds a new Store and swaps it in
 * through a volatile reference, so the tooltip callback reads one complete map and never a
 * half-filled one. A busy flag skips a refresh while another is running, and the day stamp skips
 * downloads on a day that already has prices. The tooltip callback adds a header and buy/sell
 * lines for items whose upper-cased id is in the map.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.OpcoreTooltip;
import de.renvivex.opcore.ShardTooltip;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Community-Preise (ABC) als Tooltip-Zeile.
 * Ein tree-Abruf (git trees recursive) plus ein raw-Abruf pro categorys/-Datei.
 * Pruefung alle 30 Min, hoechstens ein voller Abruf pro Tag. Eigene Zeile "ABC-Preis:" (Kauf/Verkauf).
 */
@Environment(EnvType.CLIENT)
public final class SwPrices {

    private static final String REPO = "example-owner/sw_abc_prices";
    private static final String BRANCH = "main";
    /**
     * Read once by load and overwritten after every successful refresh.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-swprices.json");
    private static final Gson GSON = new Gson();
    /**
     * Shared client with a 10 s connect timeout; get adds a 20 s timeout per request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Environment(EnvType.CLIENT)
    private static final class Store {
        /**
         * at holds the epoch millis of the last successful refresh; day holds LocalDate.toString()
         * of that refresh, which refreshIfDue compares with today. The empty default never equals
         * a date, so the first run always downloads.
         */
        long at = 0;
        String day = "";
        Map<String, double[]> p = new HashMap<>(); // UPPER id -> [buy, sell]
    }

    /**
     * Always replaced whole and never mutated, so volatile is enough to publish a new map to the
     * render thread.
     */
    private static volatile Store store = new Store();
    private static volatile boolean busy = false;

    private SwPrices() {}

    public static void register() {
        load();
        // Daemon thread, so the executor does not keep the JVM alive at shutdown.
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "OPCore-SwPrices"); t.setDaemon(true); return t; });
        // First check 30 s after registration, then 1800 s after each run ends; fixed delay means
        // a slow download cannot make runs pile up.
        ex.scheduleWithFixedDelay(SwPrices::refreshIfDue, 30, 1800, TimeUnit.SECONDS);
        // Joining a server queues an extra check on the same single thread, so it runs one after
        // another with the scheduled checks.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> ex.execute(SwPrices::refreshIfDue));
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            if (!OpcoreConfig.swPricesEnabled || store.p.isEmpty()) return;
            // Items mit dieser Komponente nur im Marktplatz
            if (stack.method_58694(class_9334.field_49631) != null && !ShardTooltip.inMarketplace()) return;
            if (stack.method_58694(class_9334.field_49637) != null) return; // Items mit dieser Komponente bekommen keinen ABC-Preis
            // The key is upper-cased with Locale.ROOT to match the keys stored by refreshIfDue.
            double[] v = store.p.get(class_7923.field_41178.method_10221(stack.method_7909()).method_12832().toUpperCase(Locale.ROOT));
            if (v == null) return;
            // Clamped to at least 1, so a count of 0 still shows prices and the stack total is
            // never multiplied by zero.
            int count = Math.max(1, stack.method_7947());
            lines.add(class_2561.method_43470("ABC-Preis:").method_27695(class_124.field_1065, class_124.field_1067));
            lines.add(priceLine("Kauf", v[0], count));
            lines.add(priceLine("Verkauf", v[1], count));
            // Stack-Hinweis unter dem ABC-Block
            OpcoreTooltip.stackHint(lines, count);
        });
    }

    /**
     * For example, price 2.5 and count 4 give the unit price plus " (4x: …)", with the total taken
     * from money(10.0); the suffix appears only when count > 1 and stack prices are enabled.
     */
    private static class_2561 priceLine(String label, double price, int count) {
        class_2561 l = class_2561.method_43470("  " + label + ": ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(money(price)).method_27692(class_124.field_1068));
        // Stack-Zeile nur, wenn Stack-Preise angezeigt werden
        if (count > 1 && OpcoreTooltip.showStackPrice()) l = l.method_27661().method_10852(class_2561.method_43470(" (" + count + "x: " + money(price * count) + ")").method_27692(class_124.field_1063));
        return l;
    }

    private static String money(double d) { return ShardTooltip.number(d) + " $"; }

    private static void load() {
        try {
            if (!Files.exists(FILE)) return;
            // If the JSON parses to null or sets p to null, it is ignored, so store always keeps a
            // usable map.
            Store s = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), new TypeToken<Store>() {}.getType());
            if (s != null && s.p != null) store = s;
        } catch (Throwable t) { FileUtil.backupBroken(FILE); } // kaputte Datei sichern, Store bleibt
    }

    public static void refreshIfDue() {
        if (!OpcoreConfig.swPricesEnabled || busy) return;
        // Same day and non-empty map means skip; an empty map forces another download even on the
        // same day.
        if (java.time.LocalDate.now().toString().equals(store.day) && !store.p.isEmpty()) return; // heute schon geladen -> keine Requests
        // Reset in finally, so an exception cannot leave every later refresh blocked.
        busy = true;
        try {
            Map<String, double[]> out = new HashMap<>();
            String base = "https://api.github.com/repos/" + REPO + "/git/trees/" + BRANCH + "?recursive=1";
            JsonObject tree = JsonParser.parseString(get(base)).getAsJsonObject();
            int files = 0;
            for (JsonElement e : tree.getAsJsonArray("tree")) {
                JsonObject o = e.getAsJsonObject();
                String path = o.get("path").getAsString();
                // Only file entries (blob) under categorys/ are downloaded; directories and other
                // paths are skipped.
                if (!"blob".equals(o.get("type").getAsString()) || !path.startsWith("categorys/")) continue;
                JsonArray arr;
                try {
                    arr = JsonParser.parseString(get("https://raw.githubusercontent.com/" + REPO + "/" + BRANCH + "/" + path)).getAsJsonArray();
                } catch (Exception ex) { continue; } // eine fehlende/kaputte Kategorie-Datei darf den Rest nicht mit-verwerfen
                files++;
                for (JsonElement x : arr) {
                    JsonObject it = x.getAsJsonObject();
                    String id = it.has("id") ? it.get("id").getAsString() : "";
                    // A missing id becomes "", which fails the pattern and is skipped like any id
                    // with digits or other characters.
                    if (!id.matches("[A-Za-z_]+")) continue;
                    // Missing or JSON-null prices become 0.
                    double buy = it.has("buy_price") && !it.get("buy_price").isJsonNull() ? it.get("buy_price").getAsDouble() : 0;
                    double sell = it.has("sell_price") && !it.get("sell_price").isJsonNull() ? it.get("sell_price").getAsDouble() : 0;
                    // If the same id appears in several files, the file processed later wins.
                    out.put(id.toUpperCase(Locale.ROOT), new double[] {buy, sell});
                }
            }
            // An empty result keeps the old store and leaves day unchanged, so the next check
            // tries again.
            if (!out.isEmpty()) {
                Store s = new Store();
                s.at = System.currentTimeMillis();
                s.day = java.time.LocalDate.now().toString();
                s.p = out;
                // Swapped before the write, so tooltips show new prices even if saving fails.
                store = s;
                FileUtil.writeAtomicAsync(FILE, GSON.toJson(s)); // Schreiben off-thread
                Diag.event("SW-Preise aktualisiert: " + out.size() + " Items aus " + files + " Dateien");
            }
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] SW-Preise laden fehlgeschlagen: {}", t.toString()); // leise; Cache bleibt
        } finally {
            busy = false;
        }
    }

    private static String get(String url) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).header("User-Agent", "OPCore-Mod").timeout(Duration.ofSeconds(20)).GET().build();
        HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any non-200 status throws; for a category file that skips only that file, while for the
        // tree listing it aborts the whole refresh.
        if (res.statusCode() != 200) throw new RuntimeException("HTTP " + res.statusCode() + " " + url);
        return res.body();
    }
}
