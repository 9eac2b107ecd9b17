/*
 * Fetches active auctions and the category tree over HTTP on daemon threads and publishes each one
 * as a volatile snapshot for readers on other threads. refresh and refreshCategories gate a fetch
 * by age and by an AtomicBoolean, so at most one fetch of each kind runs at a time; fetch and
 * fetchCategories clear that flag in finally. load parses the JSON into Entry records plus a
 * parallel list of normalized search text and swaps in the whole Store with one write. It then
 * notifies AhWatch and ItemCatalog. search, chain and topCategory read those snapshots, and
 * normalize and plain give the comparison form that other classes also use to build keys.
 */
package de.renvivex.opcore.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.renvivex.opcore.Opcore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Laedt die aktiven Auktionen und den Kategorie-Baum vom oeffentlichen Endpunkt der OPSucht-API
 * und haelt sie fuer die AH-Suche, den Navigator, die Benachrichtigungen und den Item-Katalog.
 *
 * <p>{@code GET https://api.opsucht.net/auctions/active} liefert ein JSON-Array, ein Objekt je
 * Auktion; fehlende Felder gelten als "" bzw. 0, {@code amount} als 1:
 * <pre>
 * [{"id": "a81f…", "name": "§6Drachenschwert", "material": "minecraft:diamond_sword",
 *   "enchantments": ["Schärfe V"], "amount": 1, "start": 1000.0, "bid": 1500.0,
 *   "buyout": 5000.0, "seller": "&lt;UUID&gt;", "bidder": "&lt;UUID&gt;" oder "",
 *   "category": "swords", "bidCount": 2, "icon": "https://…/icon.png" oder "",
 *   "endMs": 1767225600000 (Epoch-Millisekunden, 0 = unbekannt),
 *   "lore": ["§7Zeile 1", "§7Zeile 2"]}]
 * </pre>
 * {@code material} darf einen Namespace und Grossbuchstaben haben; gespeichert wird der klein
 * geschriebene Pfad ({@code diamond_sword}).
 *
 * <p>{@code GET https://api.opsucht.net/auctions/categories} liefert den Kategorie-Baum, jede
 * {@code id} ist im ganzen Baum eindeutig und ist das, was eine Auktion als {@code category}
 * meldet; {@code name} ist der Anzeigename im Auktionshaus:
 * <pre>
 * [{"id": "weapons", "name": "Waffen", "children": [
 *     {"id": "swords", "name": "Schwerter", "children": []}]}]
 * </pre>
 */
@Environment(EnvType.CLIENT)
public final class AhApi {

    private static final String ACTIVE_URL = "https://api.opsucht.net/auctions/active";
    private static final String CATEGORIES_URL = "https://api.opsucht.net/auctions/categories";
    /** Ungezwungen wird hoechstens alle 2 Minuten neu geladen. */
    private static final long FRESH_MS = 120_000L;
    /** Der Kategorie-Baum aendert sich selten: ungezwungen hoechstens stuendlich. */
    private static final long CATEGORIES_FRESH_MS = 3_600_000L;
    /**
     * One client is shared by both endpoints; its 10 s connect timeout is separate from the 25 s
     * per-request timeout set in get.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Matches runs of combining marks that NFD decomposition splits off accented letters, so
     * removing them leaves only the base letter.
     */
    private static final Pattern MARKS = Pattern.compile("\\p{M}+");

    /**
     * Eine aktive Auktion. Preise in Coins, 0 = nicht gesetzt; {@code lore} sind die
     * Lore-Zeilen mit '\n' verbunden, {@code endMs} ist 0, wenn das Ende unbekannt ist.
     */
    @Environment(EnvType.CLIENT)
    public record Entry(String id, String name, String material, String[] enchantments, int amount,
                        double start, double bid, double buyout, String seller, String bidder,
                        String category, int bidCount, String icon, long endMs, String lore) {

        /** Aktuelles Gebot, solange es keines gibt das Startgebot. */
        public double currentBidOrStart() {
            // A bid of 0 means no bid yet, so start stands in: start 1000 with bid 0 gives 1000,
            // and with bid 1500 gives 1500.
            return bid > 0 ? bid : start;
        }

        /**
         * Der niedrigste Preis, zu dem man gerade einsteigt: der Sofortkauf, wenn es einen gibt
         * und er nicht ueber dem Gebot bzw. Startgebot liegt, sonst das Gebot bzw. Startgebot.
         */
        public double shownPrice() {
            // Example: start 1000, bid 1500, buyout 5000 gives cur 1500; since 5000 > 1500 the
            // price is 1500. A buyout of 1200 would be shown instead, and cur <= 0 lets any buyout
            // win when neither start nor bid is set.
            double cur = currentBidOrStart();
            return buyout > 0 && (cur <= 0 || buyout <= cur) ? buyout : cur;
        }

        public String priceLabel() {
            // Uses exactly the same condition as shownPrice, so the label always names the price
            // shown; change both together.
            double cur = currentBidOrStart();
            if (buyout > 0 && (cur <= 0 || buyout <= cur)) return "Sofortkauf";
            return bid > 0 ? "Gebot" : "Startgebot";
        }

        /** Angezeigter Preis pro Stueck; eine Menge unter 1 zaehlt als 1. */
        public double perUnit() {
            // Math.max avoids dividing by zero or by a negative amount: amount 0 or -3 divides by
            // 1, and 5000 for 64 items gives 78.125.
            return shownPrice() / Math.max(1, amount);
        }
    }

    /**
     * Geladene Auktionen mit ihrem Suchtext (normalisiert: Name, Material, Lore) an derselben
     * Stelle. at ist der Zeitpunkt des Ladens, 0 = noch nie geladen.
     */
    @Environment(EnvType.CLIENT)
    private record Store(List<Entry> entries, List<String> hay, long at) {
    }

    /** Eine Kategorie des Baums: Anzeigename und id der uebergeordneten (null = oberste). */
    @Environment(EnvType.CLIENT)
    private record Category(String name, String parent) {
    }

    /** Jedes Laden ersetzt die Referenz; Leser sehen den alten oder den neuen Stand. */
    private static volatile Store store = new Store(Collections.unmodifiableList(new ArrayList<>()), List.of(), 0);
    /** null, solange kein Kategorie-Baum geladen ist. */
    private static volatile Map<String, Category> categories = null;
    /**
     * Time of the last successful tree load, compared against CATEGORIES_FRESH_MS; it has no
     * meaning while categories is null.
     */
    private static volatile long categoriesAt = 0;
    /**
     * Claimed by compareAndSet in refresh and released only in fetch's finally block.
     */
    private static final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Same claim-and-release scheme as busy, but for the category fetch.
     */
    private static final AtomicBoolean categoriesBusy = new AtomicBoolean(false);
    /**
     * Short reason for the last failed auction load (an HTTP status or an exception class name); a
     * successful load resets it to null, and category failures never set it.
     */
    private static volatile String error = null;

    private AhApi() {
    }

    public static List<Entry> entries() {
        // Returns the current snapshot's unmodifiable list; a later load installs a new list and
        // does not change this one.
        return store.entries();
    }

    public static boolean loading() {
        // True from the moment refresh claims the flag until the fetch thread ends, whether or not
        // the fetch succeeded.
        return busy.get();
    }

    public static String error() {
        return error;
    }

    public static long ageSeconds() {
        long at = store.at();
        // -1 before the first successful load, otherwise whole seconds since that load, truncated:
        // 125 400 ms gives 125.
        return at == 0 ? -1 : (System.currentTimeMillis() - at) / 1000;
    }

    /** Laedt die Auktionen im Hintergrund neu: nie doppelt, und ungezwungen nur, wenn sie veraltet sind. */
    public static void refresh(boolean force) {
        long at = store.at();
        // An unforced call returns while the data is younger than two minutes; a store that has
        // never loaded (at 0) always fetches.
        if (!force && at != 0 && System.currentTimeMillis() - at < FRESH_MS) return;
        // Only the caller that flips busy from false to true starts a thread; concurrent callers
        // return silently.
        if (!busy.compareAndSet(false, true)) return;
        Thread t = new Thread(AhApi::fetch, "OPCore-AhApi-Abruf");
        // Daemon thread, so a hanging request does not keep the JVM running on exit.
        t.setDaemon(true);
        t.start();
    }

    public static void refreshCategories() {
        refreshCategories(false);
    }

    /** Laedt den Kategorie-Baum im Hintergrund; ungezwungen nur, wenn keiner da oder er veraltet ist. */
    public static void refreshCategories(boolean force) {
        // As in refresh: a missing tree always loads, otherwise an unforced call within the hour
        // returns at once.
        if (!force && categories != null && System.currentTimeMillis() - categoriesAt < CATEGORIES_FRESH_MS) return;
        if (!categoriesBusy.compareAndSet(false, true)) return;
        Thread t = new Thread(AhApi::fetchCategories, "OPCore-AhApi-Kategorien");
        t.setDaemon(true);
        t.start();
    }

    private static HttpResponse<String> get(String url) throws Exception {
        // The 25 s timeout bounds a slow response, and the body is decoded as UTF-8 whatever
        // charset the server declares.
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(25)).header("User-Agent", "ExampleDev/OPCore")
            .header("Accept", "application/json").GET().build();
        return HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    private static void fetch() {
        try {
            HttpResponse<String> res = get(ACTIVE_URL);
            // Eine Antwort ungleich 200 behaelt die alten Auktionen.
            if (res.statusCode() != 200) {
                // The status is exposed through error() for display, while entries() keeps serving
                // the last good list.
                error = "HTTP " + res.statusCode();
                Opcore.LOGGER.warn("[OPCore] Auktionen nicht ladbar: HTTP {}", res.statusCode());
                return;
            }
            load(res.body());
        } catch (Throwable t) {
            // Network failures land here, and so do exceptions thrown by AhWatch.check or
            // ItemCatalog.sync during load; only the exception class name goes into error.
            error = t.getClass().getSimpleName();
            Opcore.LOGGER.warn("[OPCore] Auktionen nicht ladbar: {}", t.toString());
        } finally {
            // Released in finally so that a failure never blocks later refreshes.
            busy.set(false);
        }
    }

    /**
     * Wertet die Antwort von {@code /auctions/active} aus, veroeffentlicht eine neue Liste und
     * gleicht Benachrichtigungen und Item-Katalog damit ab. Ein unlesbarer Text setzt nur
     * {@link #error()} und behaelt die alten Auktionen.
     */
    static void load(String activeJson) {
        // out and hay grow in lockstep so that search can pair hay index i with entry i; Store
        // depends on this parallel order.
        List<Entry> out = new ArrayList<>();
        List<String> hay = new ArrayList<>();
        try {
            JsonElement root = JsonParser.parseString(activeJson);
            // A root that is not an array is turned into an exception, so it takes the same
            // keep-old-data path as a parse error.
            if (!root.isJsonArray()) throw new IllegalStateException("keine Auktionsliste");
            for (JsonElement el : root.getAsJsonArray()) {
                // Array elements that are not objects are dropped without affecting the rest.
                if (!el.isJsonObject()) continue;
                Entry e = entry(el.getAsJsonObject());
                out.add(e);
                // Search text is the name, the material with underscores turned into spaces, and
                // the joined lore; "§6Drachenschwert" on diamond_sword gives "drachenschwert
                // diamond sword …".
                hay.add(normalize(e.name() + " " + e.material().replace('_', ' ') + " " + e.lore()));
            }
        } catch (Throwable t) {
            // Any failure aborts the whole batch, so a partly filled list is never published.
            error = t.getClass().getSimpleName();
            Opcore.LOGGER.warn("[OPCore] Auktionen nicht lesbar: {}", t.toString());
            return;
        }
        // Immer eine neue Instanz, auch bei gleichem Inhalt: Katalog und Suche vergleichen die Referenz.
        List<Entry> list = Collections.unmodifiableList(out);
        // A single volatile write publishes entries, hay and timestamp together, so a reader never
        // pairs a new list with old search text.
        store = new Store(list, hay, System.currentTimeMillis());
        error = null;
        Diag.log("ah-api", 10, "Auktionen geladen: " + list.size());
        // Watchers and the catalog are called on the fetch thread only after the new store is
        // visible; their exceptions propagate to fetch's catch.
        AhWatch.check(list);
        ItemCatalog.sync();
    }

    private static Entry entry(JsonObject o) {
        // A missing material becomes "" and stays "" after the namespace is cut off.
        String material = str(o, "material").toLowerCase(Locale.ROOT);
        // Namespace abschneiden: "minecraft:diamond_sword" -> "diamond_sword".
        material = material.substring(material.indexOf(':') + 1);
        // The default of 1 applies only when the value is absent or not a primitive; a present 0
        // is kept for perUnit to handle, and a non-numeric string throws, which aborts the load
        // through load's catch.
        int amount = o.has("amount") && o.get("amount").isJsonPrimitive() ? o.get("amount").getAsInt() : 1;
        return new Entry(str(o, "id"), str(o, "name"), material, lines(o, "enchantments"), amount,
            num(o, "start"), num(o, "bid"), num(o, "buyout"), str(o, "seller"), str(o, "bidder"),
            str(o, "category"), (int) num(o, "bidCount"), str(o, "icon"), (long) num(o, "endMs"),
            String.join("\n", lines(o, "lore")));
    }

    private static String str(JsonObject o, String k) {
        // Absent keys, JSON null, arrays and objects all read as ""; numbers and booleans come
        // back as their text.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        // Absent or non-primitive values read as 0; a primitive string that is not a number throws
        // NumberFormatException.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0;
    }

    private static String[] lines(JsonObject o, String k) {
        // A missing or non-array value gives an empty array, and non-primitive items inside the
        // array are skipped.
        if (!o.has(k) || !o.get(k).isJsonArray()) return new String[0];
        List<String> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out.toArray(new String[0]);
    }

    private static void fetchCategories() {
        try {
            HttpResponse<String> res = get(CATEGORIES_URL);
            // Unlike fetch, a failed category load leaves error() unchanged and is only logged.
            if (res.statusCode() != 200) {
                Opcore.LOGGER.warn("[OPCore] AH-Kategorien nicht ladbar: HTTP {}", res.statusCode());
                return;
            }
            applyCategories(res.body());
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] AH-Kategorien nicht ladbar: {}", t.toString());
        } finally {
            // Released in finally so that later category refreshes are never blocked.
            categoriesBusy.set(false);
        }
    }

    /** Wertet die Antwort von {@code /auctions/categories} aus; ein unlesbarer Text behaelt den alten Baum. */
    static void applyCategories(String json) {
        Map<String, Category> out = new HashMap<>();
        try {
            // getAsJsonArray throws for a root that is not an array, and the catch then keeps the
            // old tree.
            walk(JsonParser.parseString(json).getAsJsonArray(), null, out);
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] AH-Kategorien nicht lesbar: {}", t.toString());
            return;
        }
        // The map is filled completely before this single assignment, so readers never see a
        // half-walked tree.
        categories = out;
        categoriesAt = System.currentTimeMillis();
        Diag.log("ah-kategorien", 5, "AH-Kategorien geladen: " + out.size());
    }

    private static void walk(JsonArray arr, String parent, Map<String, Category> out) {
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject();
            String id = str(o, "id");
            // A node without an id is skipped together with its whole subtree, because recursion
            // only happens below this point.
            if (id.isEmpty()) continue;
            // A duplicate id later in the tree overwrites the earlier entry, keeping the last name
            // and parent.
            out.put(id, new Category(str(o, "name"), parent));
            // Recursion passes this node's id as the parent, which builds the upward links that
            // chain and topCategory follow.
            if (o.has("children") && o.get("children").isJsonArray()) walk(o.getAsJsonArray("children"), id, out);
        }
    }

    /**
     * Anzeigenamen von der obersten Kategorie bis zu dieser; null, solange der Baum nicht
     * geladen oder die Kategorie darin unbekannt ist.
     */
    public static List<String> chain(String category) {
        Map<String, Category> cats = categories;
        // Returns null rather than an empty list, so callers can tell "unknown" apart from a real
        // path.
        if (cats == null || category == null || !cats.containsKey(category)) return null;
        List<String> out = new ArrayList<>();
        // Die Schrittzahl ist begrenzt, damit ein fehlerhafter Baum mit Schleife nicht haengt.
        for (String id = category; id != null && out.size() <= cats.size(); ) {
            Category c = cats.get(id);
            // A parent id missing from the map ends the walk, so the chain then starts at the
            // highest known ancestor.
            if (c == null) break;
            out.add(c.name());
            id = c.parent();
        }
        // Reversing turns the upward walk (Schwerter, Waffen for swords) into top-down order
        // [Waffen, Schwerter].
        Collections.reverse(out);
        return out;
    }

    /** id der obersten Kategorie ueber dieser; ohne bekannten Baum die Kategorie selbst. */
    public static String topCategory(String category) {
        // null maps to "", while an id unknown to the tree is returned unchanged.
        if (category == null) return "";
        Map<String, Category> cats = categories;
        if (cats == null) return category;
        String top = category;
        // At most size + 1 steps, so a parent cycle stops instead of looping; swords goes to
        // weapons and stops there because weapons has no parent.
        for (int i = 0; i <= cats.size(); i++) {
            Category c = cats.get(top);
            // Stops at a node without a parent or at an id missing from the map; with a dangling
            // parent, the last id reached is returned even though the tree has no entry for it.
            if (c == null || c.parent() == null) break;
            top = c.parent();
        }
        return top;
    }

    /**
     * Auktionen, deren Name, Material oder Lore jedes Wort der Suche enthaelt (auch als
     * Teilwort). Eine leere Suche findet nichts. Die Liste gehoert dem Aufrufer.
     */
    public static List<Entry> search(String q, BooleanSupplier cancelled) {
        List<Entry> out = new ArrayList<>();
        // The query is normalized the same way as hay, so case, accents and color codes do not
        // matter.
        String n = normalize(q);
        if (n.isEmpty()) return out;
        // normalize leaves no leading, trailing or doubled spaces, so split never produces an
        // empty word.
        String[] words = n.split(" ");
        // Reading the volatile field once keeps entries and hay from the same snapshot for the
        // whole loop.
        Store s = store;
        for (int i = 0; i < s.entries().size(); i++) {
            // The cancel check runs only at i = 0, 64, 128, …, which keeps the supplier call out
            // of the inner loop.
            if ((i & 63) == 0 && cancelled != null && cancelled.getAsBoolean()) break;
            String h = s.hay().get(i);
            boolean ok = true;
            for (String w : words) {
                // A plain substring test, so "schwert" matches "drachenschwert".
                if (!h.contains(w)) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(s.entries().get(i));
        }
        return out;
    }

    /**
     * Vergleichsform: Farbcodes entfernt, klein geschrieben, Umlaute und andere Akzente auf den
     * Grundbuchstaben zurueckgefuehrt ("Zurück" -> "zuruck"), Leerraum zu einzelnen Leerzeichen.
     */
    public static String normalize(String s) {
        // plain removes color codes first, so the code letter in "§l" never ends up in the text.
        String t = plain(s).toLowerCase(Locale.ROOT);
        boolean ascii = true;
        // The loop stops at the first non-ASCII character; pure ASCII input skips the costly NFD
        // pass.
        for (int i = 0; i < t.length() && ascii; i++) ascii = t.charAt(i) < 128;
        // NFD splits "ü" into "u" plus a combining mark, which MARKS removes; a character such as
        // "ß" has no decomposition and stays as it is.
        if (!ascii) t = MARKS.matcher(Normalizer.normalize(t, Normalizer.Form.NFD)).replaceAll("");
        StringBuilder sb = new StringBuilder(t.length());
        // space records a pending run of whitespace, written as one ' ' only before the next
        // visible character and only after earlier output, which also trims both ends.
        boolean space = false;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // isSpaceChar also catches Unicode spaces such as the no-break space, which
            // isWhitespace rejects.
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                space = true;
                continue;
            }
            if (space && sb.length() > 0) sb.append(' ');
            space = false;
            sb.append(c);
        }
        return sb.toString();
    }

    /** Text ohne Farbcodes ({@code §} mit dem folgenden Zeichen); Gross-/Kleinschreibung und Zeilen bleiben. */
    public static String plain(String s) {
        if (s == null) return "";
        // Fast path: without any § the input itself is returned.
        if (s.indexOf('§') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Skips § and the character after it; a § at the very end simply disappears, because
            // i++ moves past the end.
            if (c == '§') {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
