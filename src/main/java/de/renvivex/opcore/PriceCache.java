package de.renvivex.opcore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Preise und Haendlerkurse vom Worker: Abfrage nur, wenn die Aktiv-Bedingung gilt, und nur alle
 * 3 Minuten; ein Fehlversuch verkuerzt das Intervall auf 1 Minute.
 */
public final class PriceCache {

    public static final String URL =
            "https://price-worker.example/prices";
    private static final long REFRESH_MINUTES = 3;
    private static final long CHECK_SECONDS = 20; // Prueftakt, gezogen wird nur bei Ablauf
    private static final long RETRY_MINUTES = 1; // nach einem Fehlversuch schneller nachladen

    /** Preis-Eintrag. avg30d, lastSellPrice, sellCount = AH-Daten fuer den Schluessel-Tooltip;
     *  buy + sell = Markt-Tooltip (Kauf/Verkauf pro Item). */
    public record Price(Double avg30d, Double lastSellPrice, int sellCount,
                        Double buy, Double sell) {}

    /** Haendlerkurs aus dem "rates"-Block der Antwort: base = Basispreis, rate = Kurs. */
    public record Rate(String key, String target, double base, double rate, String name) {
        /** Aufschlag/Abschlag gegenueber der Basis in Prozent; 0 ohne Basis. */
        public double percent() { return base > 0 ? (rate / base - 1) * 100 : 0; }
    }

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Replaced whole on each successful load and never changed in place, so readers see either the
     * old or the new map.
     */
    private static volatile Map<String, Price> prices = Map.of();
    private static volatile List<Rate> rates = List.of();
    private static volatile Map<String, Rate> rateMap = Map.of();
    /**
     * Read and written only inside synchronized start().
     */
    private static boolean started = false;
    /**
     * Starting at 0 makes the first active tick fetch at once.
     */
    private static volatile long lastFetch = 0L; // epoch millis
    private static volatile java.util.function.BooleanSupplier activeCheck = () -> true;

    /** Bedingung, unter der gezogen wird (vom Tooltip-Modul gesetzt). */
    public static void setActiveCheck(java.util.function.BooleanSupplier check) {
        activeCheck = check;
    }

    private PriceCache() {}

    public static synchronized void start() {
        if (started) return;
        started = true;
        // Daemon thread, so it does not keep the JVM running.
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OPCore-PriceCache");
            t.setDaemon(true);
            return t;
        });
        // Prueftakt: gezogen wird nur, wenn aktiv UND das Intervall abgelaufen ist.
        ex.scheduleWithFixedDelay(PriceCache::tick, 0, CHECK_SECONDS, TimeUnit.SECONDS);
    }

    public static int size() { return prices.size(); }

    /** Letzter "rates"-Block. */
    public static List<Rate> rates() { return rates; }

    /** Kurs zum Schluessel; null wenn nicht vorhanden. */
    public static Rate rate(String key) { return key == null ? null : rateMap.get(key); }

    /** Schluessel ohne '|' aus dem Live-Cache, die einen Kauf- oder Verkaufspreis haben. */
    public static java.util.List<String> marketKeys() {
        // Keys containing '|' are composite keys as built by KeyResolver; only plain material keys
        // remain.
        java.util.List<String> out = new java.util.ArrayList<>();
        for (var e : prices.entrySet()) {
            Price p = e.getValue();
            if (e.getKey().indexOf('|') < 0
                    && p != null && (p.buy() != null || p.sell() != null)) out.add(e.getKey());
        }
        return out;
    }

    /** Preis-Eintrag zum Schluessel; null = kein Eintrag. */
    public static Price get(String key) {
        return key == null ? null : prices.get(key);
    }

    private static void tick() {
        boolean active;
        // A throwing check counts as inactive. An exception escaping tick would suppress all later
        // scheduled runs.
        try { active = activeCheck.getAsBoolean(); } catch (Throwable ignored) { active = false; }
        if (!active) return; // inaktiv -> nichts ziehen
        long now = System.currentTimeMillis();
        // With a 3-minute interval and 20-second ticks, a fetch happens 3:00 to 3:20 after the
        // previous one.
        if (now - lastFetch < REFRESH_MINUTES * 60_000L) return; // im Intervall
        if (refresh()) {
            lastFetch = now;
        } else {
            // This backdates by 2 minutes. A failure at t gives lastFetch = t - 120 000 ms, so the
            // next fetch is due from t + 60 s.
            lastFetch = now - (REFRESH_MINUTES - RETRY_MINUTES) * 60_000L; // in 1 Min nochmal versuchen
        }
    }

    private static boolean refresh() {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(URL))
                    .timeout(Duration.ofSeconds(20))
                    .header("User-Agent", "OPCore/1.0")
                    .header("Cache-Control", "no-cache")
                    .GET().build();
            // Blocks the single scheduler thread, so no tick runs until this returns or times out.
            HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            if (res.statusCode() != 200) {
                Opcore.LOGGER.warn("[OPCore] Preise: HTTP {}", res.statusCode());
                return false;
            }
            JsonObject root = JsonParser.parseString(res.body()).getAsJsonObject();
            // Without an "items" object the root itself is read; non-object members such as a
            // "rates" array are skipped below.
            JsonObject items = root.has("items") && root.get("items").isJsonObject()
                    ? root.getAsJsonObject("items") : root;
            Map<String, Price> map = new HashMap<>();
            for (var e : items.entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject o = e.getValue().getAsJsonObject();
                // "value" takes precedence; "avg30d" is used only when "value" is missing or not
                // numeric.
                Double avg = num(o, "value"); // avg30d als Rueckfall
                if (avg == null) avg = num(o, "avg30d");
                Double last = num(o, "lastSellPrice");
                // Fractions are truncated; a missing count becomes 0, which keeps the AH estimate
                // below the sales minimum.
                Double cnt = num(o, "sellCount");
                map.put(e.getKey(), new Price(
                        avg,
                        last,
                        cnt == null ? 0 : cnt.intValue(),
                        num(o, "buy"),
                        num(o, "sell")));
            }
            // Prices are published before the rates are read. An exception while reading rates
            // keeps the new prices but still counts as a failed attempt.
            prices = map;
            // Haendlerkurse aus dem Feld "rates"
            if (root.has("rates") && root.get("rates").isJsonArray()) {
                List<Rate> rl = new ArrayList<>();
                Map<String, Rate> rm = new HashMap<>();
                for (var el : root.getAsJsonArray("rates")) {
                    if (!el.isJsonObject()) continue;
                    JsonObject o = el.getAsJsonObject();
                    // Entries without k or t, or without numeric b and r, are skipped.
                    if (!o.has("k") || !o.has("t")) continue;
                    Double b = num(o, "b"), r = num(o, "r");
                    if (b == null || r == null) continue;
                    String name = o.has("n") && o.get("n").isJsonPrimitive()
                            ? o.get("n").getAsString() : null;
                    Rate rate = new Rate(o.get("k").getAsString(), o.get("t").getAsString(),
                            b, r, name);
                    rl.add(rate);
                    // With duplicate keys the list keeps all of them and the map keeps the last.
                    rm.put(rate.key(), rate);
                }
                // Published only after the whole array has been read.
                rates = List.copyOf(rl);
                rateMap = Map.copyOf(rm);
                Opcore.LOGGER.info("[OPCore] {} Haendlerkurse geladen", rl.size());
            } else {
                // sichtbar statt stumm: ohne das Feld bleiben die Kurse unveraendert
                Opcore.LOGGER.warn("[OPCore] Die Antwort des Workers enthaelt keine Kurse "
                        + "(Feld 'rates'). Worker aktualisiert?");
            }
            Opcore.LOGGER.info("[OPCore] {} Preise geladen", map.size());
            return true;
        } catch (Exception ex) {
            Opcore.LOGGER.warn("[OPCore] Preise konnten nicht geladen werden: {}", ex.toString());
            return false;
        }
    }

    // Zahl oder Zahl als String, sonst null
    private static Double num(JsonObject o, String field) {
        JsonElement el = o.get(field);
        // Strings such as "12.5" parse via getAsDouble; non-numeric strings give null.
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return null;
        try { return el.getAsDouble(); } catch (Exception ex) { return null; }
    }
}
