package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-seitige Item-Datenbank mit Persistenz. Alles, was durch das AH
 * lief, wird als Name+Material+Icon+Lore gemerkt; zusaetzlich wird der
 * Katalog des Workers uebernommen.
 */
@Environment(EnvType.CLIENT)
public final class ItemCatalog {

    @Environment(EnvType.CLIENT)
    public record Item(String key, String name, String material, String icon, String category, String lore, String hay, String model) {}

    /** Aktuell live im Scan gesehen. */
    @Environment(EnvType.CLIENT)
    public static final class Live {
        public AhApi.Entry sample;     // guenstigster Eintrag
        public int count;              // Anzahl gleicher Angebote gesamt
    }

    /** Persistierte Form eines Katalog-Eintrags. */
    @Environment(EnvType.CLIENT)
    private static final class Dto {
        String key;
        String name;
        String material;
        String icon;
        String category;
        String lore;
        String model;
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-items2.json");
    private static final Gson GSON = new Gson();
    /**
     * Insertion order is kept, so the saved file follows the order in which items were first
     * added.
     */
    private static final Map<String, Item> items = new LinkedHashMap<>();    // key = material|normalisierter Name
    private static volatile int rev = 0;                                     // erhoeht sich bei Katalog-Aenderung
    public static int rev() { return rev; }

    private static Map<String, Live> live = new HashMap<>();
    private static List<AhApi.Entry> lastSrc = null;
    private static boolean loaded = false;
    private static final List<Item> fresh = new ArrayList<>();

    /** Vom Worker gesperrte Keys (ohne Leerzeichen gespeichert). */
    private static final Set<String> blocked = ConcurrentHashMap.newKeySet();

    private static final Pattern UNUSABLE = Pattern.compile("Gewinntyp\\s*[»:>-]*\\s*(Rang|Permission|Haustier|Befehl|Cosmetic|Kosmetik)", Pattern.CASE_INSENSITIVE);
    private static final Pattern GT_LINE = Pattern.compile("Gewinntyp\\s*[»>:-]+\\s*([^\\n]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern RARITY_LINE = Pattern.compile("Seltenheit\\s*[»>:-]+\\s*([^\\n]+)", Pattern.CASE_INSENSITIVE);
    private static final Set<String> RARITY_OK = Set.of("selten", "episch", "unbezahlbar", "legendar", "legendare", "jackpot", "mega jackpot");

    /**
     * Erfassungs-Regel: Vanilla-Itemdisplay (Name == Materialname) -> nie.
     * Ansonsten uebernehmen, wenn EINS zutrifft:
     *  a) ein Custom-Model ist gesetzt, ODER
     *  b) der Gewinntyp beginnt mit "Sammelkarte", ODER
     *  c) der Gewinntyp ist genau "Item" UND die Seltenheit ist
     *     selten/episch/unbezahlbar/legendar/jackpot/mega jackpot.
     */
    public static boolean qualifies(String name, String material, String lore, boolean hasModel) {
        if (name == null || material == null) return false;
        // Name == Materialname -> Vanilla-Itemdisplay
        if (AhApi.normalize(name).equals(AhApi.normalize(material.replace('_', ' ')))) return false;
        if (hasModel) return true; // a)
        if (lore == null || lore.isEmpty()) return false;
        // \r becomes \n so the capture [^\n]+ stops at the line end for CRLF text too.
        String t = AhApi.plain(lore).replace('\r', '\n');
        Matcher g = GT_LINE.matcher(t);
        if (!g.find()) return false; // kein Gewinntyp -> nicht aufnehmen
        String gt = AhApi.normalize(g.group(1));
        if (gt.startsWith("sammelkarte")) return true; // b)
        if (gt.equals("item")) { // c)
            Matcher r = RARITY_LINE.matcher(t);
            // The rarity must equal one of RARITY_OK after normalizing. A rarity line with extra
            // trailing words does not qualify.
            return r.find() && RARITY_OK.contains(AhApi.normalize(r.group(1)));
        }
        return false;
    }

    /** Gewinntyp-Zeile vorhanden. */
    private static final Pattern GEWINNTYP = Pattern.compile("Gewinntyp\\s*»", Pattern.CASE_INSENSITIVE);
    /** "Signiert von OPSUCHT" (auch mit mehreren Leerzeichen dazwischen). */
    private static final Pattern SIGNED_OPSUCHT =
        Pattern.compile("Signiert von\\s+OPSUCHT", Pattern.CASE_INSENSITIVE);

    /** Zwischengespeichertes Pruefergebnis je Lore-String. */
    private static final Map<String, Boolean> PLAYER_MADE_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    private static final String REMOTE = "https://items-worker.example/items";

    /**
     * SPIELER-KOLLEKTION / unverkaeufliches Spielerzeug -> fliegt aus DB und
     * Scan raus:
     *  - "Gewinntyp » Rang|Permission|Haustier|Befehl|Cosmetic|Kosmetik" -> immer aussortieren
     *  - sonst: andere Gewinntyp-Zeile -> bleibt
     *  - sonst: "Signiert von" OHNE Kollektions-Wort und NICHT von OPSUCHT -> aussortieren
     *  - alles uebrige bleibt unberuehrt.
     */
    public static boolean playerMade(String lore) {
        if (lore == null || lore.isEmpty()) return false;
        Boolean c = PLAYER_MADE_CACHE.get(lore);
        if (c != null) return c;
        boolean r = playerMadeCompute(lore);
        // The cache is bounded by clearing it completely, not by evicting single entries. It then
        // refills on demand.
        if (PLAYER_MADE_CACHE.size() > 5000) PLAYER_MADE_CACHE.clear();
        PLAYER_MADE_CACHE.put(lore, r);
        return r;
    }

    private static boolean playerMadeCompute(String lore) {
        // Whitespace, including line breaks, is collapsed to single spaces, so "Signiert von" and
        // the Gewinntyp patterns match across lines.
        String t = AhApi.plain(lore).replaceAll("\\s+", " ");
        // This check comes before the Gewinntyp exemption. Otherwise "Gewinntyp » Rang" would be
        // kept as a normal prize.
        if (UNUSABLE.matcher(t).find()) return true;
        // Gewinne mit Gewinntyp-Zeile sind keine Spieler-Kollektion -> nicht anfassen
        if (GEWINNTYP.matcher(t).find()) return false;
        // "Signiert von" and "Kollektion" are compared case-sensitively here. Only the OPSUCHT
        // signature check ignores case.
        return t.contains("Signiert von") && !t.contains("Kollektion") && !SIGNED_OPSUCHT.matcher(t).find();
    }

    /** Key ohne Leerzeichen (Vergleichsform fuer die Sperrliste). */
    private static String squashKey(String key) { return key == null ? "" : key.replace(" ", ""); }
    /**
     * Blocked keys are compared without spaces. For example, "STONE|a b" and "STONE|ab" are both
     * blocked by either entry.
     */
    public static boolean isBlocked(String key) { return blocked.contains(squashKey(key)); }

    private ItemCatalog() {}

    /** Texturpfade ("minecraft:...") sind KEINE Custom-Item-Models. */
    static String cleanModel(String m) {
        if (m == null) return "";
        m = m.trim();
        // A "minecraft:" model becomes "", so qualifies and looksVanilla treat it as no model.
        return m.startsWith("minecraft:") ? "" : m; // Vanilla-Asset = kein Custom-Merkmal
    }

    private static Item make(Dto d) {
        // This is the search text for list(): name, material with spaces and plain lore,
        // normalized together.
        String hay = AhApi.normalize(d.name + " " + d.material.replace('_', ' ') + " " + AhApi.plain(d.lore == null ? "" : d.lore));
        return new Item(d.key, d.name, d.material, d.icon == null ? "" : d.icon,
            d.category == null ? "" : d.category, d.lore == null ? "" : d.lore, hay,
            cleanModel(d.model));
    }

    private static void load() {
        // This is set first, so a failed read is never retried. Every caller holds the class lock,
        // so the fetch thread's merge/applyBlocked waits until the file is loaded and lands on top
        // of it.
        loaded = true;
        syncRemoteAsync(); // Worker-Abruf anstossen
        try {
            if (!Files.exists(FILE)) return;
            List<Dto> list = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), new TypeToken<List<Dto>>(){}.getType());
            // Entries without key, name or material, and player-made ones, are dropped on load.
            // The file keeps them until the next save.
            if (list != null) for (Dto d : list) if (d != null && d.key != null && d.name != null && d.material != null && !playerMade(d.lore)) items.put(d.key, make(d));
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] Item-Katalog lesen fehlgeschlagen: {}", t.getMessage());
        }
    }

    private static void save() {
        try {
            List<Dto> list = new ArrayList<>();
            for (Item i : items.values()) {
                Dto d = new Dto();
                d.key = i.key(); d.name = i.name(); d.material = i.material();
                d.icon = i.icon(); d.category = i.category(); d.lore = i.lore();
                d.model = i.model();
                list.add(d);
            }
            // The list is built under the class lock. Only the file write happens asynchronously.
            FileUtil.writeAtomicAsync(FILE, GSON.toJson(list));
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] Item-Katalog speichern fehlgeschlagen: {}", t.getMessage());
        }
    }

    /** Abruf des zentralen Worker-Katalogs. */
    private static final java.net.http.HttpClient HTTP = java.net.http.HttpClient.newBuilder().connectTimeout(java.time.Duration.ofSeconds(10)).build();
    private static volatile boolean remoteBusy = false;
    private static volatile long remoteAt = 0L;      // letzter Abrufstart -> 5 Min Ruhe
    private static long remoteSince = 0L;            // Watermark ("last" vom Worker)
    private static volatile String remoteResult = "noch kein Abruf";
    private static volatile int remoteTotal = 0;

    public static synchronized String statusLine() {
        if (!loaded) load();
        return "Katalog: " + items.size() + " Items (" + customItems().size() + " Custom), gesperrt: "
            + blocked.size() + ". Worker-Abruf: " + remoteResult + " (seit Start insgesamt " + remoteTotal + " empfangen)";
    }

    /** Im Loop: nur mit Item-DB-Zustimmung, hoechstens alle 5 Min einmal. */
    public static void syncRemoteAsync() { syncRemoteAsync(false); }

    /**
     * @param force true = auch ohne Item-DB-Zustimmung abrufen.
     *              Die 5-Min-Drossel gilt in beiden Faellen.
     */
    public static void syncRemoteAsync(boolean force) {
        // Without consent and without force, no request is made at all.
        if (!force && !OpcoreConfig.itemDbEnabled) return; // Zustimmung aus: KEIN Endpunkt-Zugriff
        long now = System.currentTimeMillis();
        // The 5-minute clock starts when a fetch begins, not when it succeeds, so a failed fetch
        // also waits 5 minutes. forceRemoteRefresh only resets this clock and still needs consent.
        if (remoteBusy || (now - remoteAt) < 300_000L) return;
        remoteBusy = true; remoteAt = now;
        Thread t = new Thread(() -> {
            try {
                // If "more" is still true after 20 pages, the next run continues from remoteSince
                // once the 5-minute pause has passed.
                for (int guard = 0; guard < 20; guard++) { // max. 20 Seiten pro Lauf
                    HttpRequest req = HttpRequest.newBuilder(URI.create(REMOTE + "?since=" + remoteSince))
                        .timeout(java.time.Duration.ofSeconds(20)).header("User-Agent", "OPCore").GET().build();
                    HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                    // A non-200 response ends the run. Pages merged before it stay, and
                    // remoteSince keeps their progress.
                    if (res.statusCode() != 200) { remoteResult = "HTTP " + res.statusCode(); return; }
                    com.google.gson.JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
                    boolean more = o.has("more") && o.get("more").getAsBoolean();
                    long last = o.has("last") ? o.get("last").getAsLong() : remoteSince;
                    // Blocks are applied before merging the same page, so items blocked in this
                    // response are filtered out of its item list.
                    if (o.has("blocked") && o.get("blocked").isJsonArray()) applyBlocked(o.getAsJsonArray("blocked"));
                    merge(o.getAsJsonArray("items"));
                    // The watermark only grows. A missing "last" leaves it unchanged, so the next
                    // page or run asks from the same point.
                    remoteSince = Math.max(remoteSince, last);
                    remoteTotal += o.getAsJsonArray("items").size();
                    remoteResult = "OK, " + o.getAsJsonArray("items").size() + " neue/geänderte Items";
                    if (!more) break;
                }
            } catch (Throwable ex) {
                Opcore.LOGGER.warn("[OPCore] Item-Katalog vom Worker laden fehlgeschlagen: {}", ex.getMessage());
                remoteResult = "Fehler: " + ex;
            } finally { remoteBusy = false; }
        }, "opcore-catalog");
        // Daemon thread, so a running fetch does not keep the game process alive.
        t.setDaemon(true);
        t.start();
    }

    public static void forceRemoteRefresh() { remoteAt = 0L; syncRemoteAsync(); }

    private static String str(com.google.gson.JsonObject o, String k) {
        // A missing key or JSON null becomes "". Together with the check below, entries without
        // name or material are skipped.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /**
     * Vom Worker gesperrte Keys sperren, vorhandene Katalog-Eintraege
     * entfernen und die Keys in der ItemDb vergessen. Neu-Importe werden
     * danach gefiltert.
     */
    private static void applyBlocked(com.google.gson.JsonArray arr) {
        List<String> keys = new ArrayList<>();
        synchronized (ItemCatalog.class) {
            if (!loaded) load();
            boolean changed = false;
            // Katalog-Keys nach "Leerzeichen-weg" indizieren, damit nicht fuer
            // jedes gesperrte Item ueber alle Katalog-Eintraege gescannt werden muss.
            Map<String, String> bySquashed = new HashMap<>();
            // If two catalog keys give the same space-free form, only the last one is kept here,
            // so only that one is removed.
            for (String have : items.keySet()) bySquashed.put(squashKey(have), have);
            for (JsonElement e : arr) {
                String key = e.getAsString();
                String sq = squashKey(key);
                blocked.add(sq); // ohne Leerzeichen gespeichert
                String have = bySquashed.get(sq);
                if (have != null && items.remove(have) != null) { changed = true; keys.add(have); }
                // Both the stored key and the worker's spelling are passed to ItemDb.forget, so
                // the same or variant keys may be forgotten twice.
                keys.add(key);
            }
            if (changed) save();
        }
        // ItemDb.forget ausserhalb der Katalog-Sperre
        for (String k : keys) ItemDb.forget(k);
    }

    private static synchronized void merge(com.google.gson.JsonArray arr) {
        if (!loaded) load();
        boolean changed = false;
        for (JsonElement e : arr) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            String name = str(o, "name"), material = str(o, "material");
            if (name.isEmpty() || material.isEmpty()) continue;
            // This is the same key form as in sync, so worker and market sightings of one item
            // share a single entry.
            String key = material + "|" + AhApi.normalize(name);
            if (blocked.contains(squashKey(key))) continue; // gesperrtes Item: erst gar nicht rein
            if (playerMade(str(o, "lore"))) continue; // Spieler-Kollektion: ignorieren
            Dto d = new Dto();
            d.key = key; d.name = name; d.material = material;
            d.icon = str(o, "icon"); d.category = str(o, "category"); d.lore = str(o, "lore");
            d.model = cleanModel(str(o, "model"));
            Item old = items.get(key);
            // The name is not compared. A name that normalizes to the same key is not rewritten
            // when only its spelling changes.
            if (old != null && old.lore().equals(d.lore) && old.icon().equals(d.icon)
                    && old.category().equals(d.category) && old.model().equals(d.model)) continue; // gleich: ignorieren
            Item made = make(d);
            items.put(key, made);
            // als "neu" melden nur echte Neuzugaenge (keine Aktualisierungen)
            if (old == null) fresh.add(made);
            changed = true;
        }
        if (changed) save();
    }

    /**
     * Merkt alle gerade live gesehenen Items dauerhaft (nur wenn sich der Markt
     * geaendert hat -> billig). Merkt neue UND ergaenzt bestehende um spaeter
     * beobachtete Felder (z.B. Lore), die beim ersten Sehen noch fehlten.
     */
    public static synchronized void sync() {
        if (!loaded) load();
        List<AhApi.Entry> src = AhApi.entries();
        // This is a reference check. A rescan happens only when AhApi.entries() returns a
        // different list instance, even if its contents are the same.
        if (src == lastSrc) return;
        lastSrc = src;
        Map<String, Live> nl = new HashMap<>();
        Set<String> seenKeys = new HashSet<>(); // Ergaenzung nur 1x pro Key und Scan
        boolean changed = false;
        for (AhApi.Entry e : src) {
            String key = e.material() + "|" + AhApi.normalize(e.name());
            if (blocked.contains(squashKey(key))) continue; // gesperrtes Item: nicht mehr mergen
            if (playerMade(e.lore())) continue; // Spieler-Kollektion: nicht in die DB, nicht in den Scan
            Live l = nl.computeIfAbsent(key, k -> new Live());
            l.count++;
            // The cheapest entry by perUnit wins. On a tie the earlier entry stays.
            if (l.sample == null || e.perUnit() < l.sample.perUnit()) l.sample = e;
            Item old = items.get(key);
            // erfassen: neu ODER ein spaeter beobachtetes Feld ergaenzt den Eintrag
            if (seenKeys.add(key) && (old == null
                    || (!e.icon().isEmpty() && !e.icon().equals(old.icon()))
                    || (!e.lore().isEmpty() && !e.lore().equals(old.lore()))
                    || (old.category().isEmpty() && !e.category().isEmpty()))) {
                Dto d = new Dto();
                d.key = key; d.name = e.name(); d.material = e.material();
                // An empty market field keeps the stored value. For example, an entry with empty
                // lore keeps the lore already in the catalog.
                d.icon = e.icon().isEmpty() && old != null ? old.icon() : e.icon();
                d.category = e.category().isEmpty() && old != null ? old.category() : e.category();
                d.lore = e.lore().isEmpty() && old != null ? old.lore() : e.lore();
                // The model comes only from the worker. A market sighting keeps the stored model,
                // and a new item starts with an empty one.
                d.model = old != null ? old.model() : ""; // Model absichtlich NICHT aus dem Markt
                Item made = make(d);
                items.put(key, made);
                if (old == null) fresh.add(made);
                changed = true;
            }
        }
        // The Live map is replaced as a whole. Items missing from this scan get null from
        // live(Item).
        live = nl;
        // rev is increased only here. Changes from merge and applyBlocked are saved but do not
        // change rev.
        if (changed) { rev++; save(); }
    }

    /** Neu im Katalog angekommene, noch nicht gemeldete Items. */
    public static synchronized List<Item> drainNew() {
        // The list is copied before clearing, so the caller gets each new item exactly once.
        List<Item> out = new ArrayList<>(fresh);
        fresh.clear();
        return out;
    }

    /** Alle Custom-Items -- unabhaengig davon, ob gerade live. */
    public static synchronized List<Item> customItems() {
        if (!loaded) load();
        List<Item> out = new ArrayList<>();
        for (Item i : items.values()) if (isCustom(i)) out.add(i);
        return out;
    }

    /**
     * Vanilla-Itemdisplay: Name == Materialname UND kein Custom-Model -> kein
     * Custom-Item. HAT es ein Model, zaehlt es nicht als Vanilla.
     */
    static boolean looksVanilla(Item i) {
        if (!i.model().isEmpty()) return false;
        return AhApi.normalize(i.name()).equals(AhApi.normalize(i.material().replace('_', ' ')));
    }

    public static boolean isCustom(Item i) {
        // Custom = kein Spieler-Item, nicht gesperrt, kein Vanilla-Display
        // und die Aufnahme-Regel (Gewinntyp/Model) trifft zu.
        return !playerMade(i.lore()) && !isBlocked(i.key()) && !looksVanilla(i)
            && qualifies(i.name(), i.material(), i.lore(), !i.model().isEmpty());
    }

    public static synchronized Item get(String key) {
        if (!loaded) load();
        return items.get(key);
    }

    public static synchronized Live live(Item i) { return live.get(i.key()); }

    public static synchronized int size() {
        if (!loaded) load();
        return items.size();
    }

    public static synchronized List<Item> list(String filterCat, String query) {
        if (!loaded) load();
        String q = AhApi.normalize(query == null ? "" : query);
        // The query is split on single spaces. An empty query matches every item that passes the
        // category filter.
        String[] tokens = q.isEmpty() ? new String[0] : q.split(" ");
        List<Item> out = new ArrayList<>();
        for (Item i : items.values()) {
            // filterCat must not be null. An empty filterCat means no category filter.
            if (!filterCat.isEmpty() && !AhApi.topCategory(i.category()).equals(filterCat)) continue;
            boolean ok = true;
            for (String t : tokens) if (!i.hay().contains(t)) { ok = false; break; }
            if (ok) out.add(i);
        }
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        return out;
    }

    /** Eindeutige Top-Kategorien aktuell im Katalog (+ "custom_items" nach vorn). */
    public static synchronized List<String> topCategories() {
        if (!loaded) load();
        TreeSet<String> set = new TreeSet<>();
        for (Item i : items.values()) if (!i.category().isEmpty()) set.add(AhApi.topCategory(i.category()));
        List<String> out = new ArrayList<>(set);
        // "custom_items" is moved to the front only if some item has it as its top category.
        if (out.remove("custom_items")) out.add(0, "custom_items");
        return out;
    }
}
