/*
 * Maintains a map from item ID to where the item sits in the market window (category index, page,
 * slot), plus category names, stored as JSON in the config directory. /marktindex calls start,
 * which resets the scan state, passes "markt" to method_45730 and moves a tick-driven state
 * machine out of IDLE. OPENING waits for the category bar, and CLICK_CAT clicks a category button.
 * WAIT_CAT and WAIT_NEXT wait until the slots have changed and settled. READ records the item
 * slots, then either clicks Weiter or moves to the next category; after the last one the new index
 * replaces the old and is saved. The scan builds into a separate Store, so an aborted run leaves
 * the old index intact, while learn, learnQuiet and reconcile change the live index directly.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Index der Marktplatz-Items.
 *
 * Per {@code /marktindex} werden alle Kategorien und Seiten des
 * Marktplatz-Fensters abgelaufen und Name, Kategorie, Seite und Slot jedes
 * Items in {@code config/opcore-marktindex.json} gespeichert, damit ein Item
 * spaeter direkt nachgeschlagen werden kann.
 */
@Environment(EnvType.CLIENT)
public final class MarktIndex {

    /** Kategorie-Knoepfe in der linken Spalte. */
    public static final int[] CAT_SLOTS = {0, 9, 18, 27, 36, 45};
    /** Slots des Hauptbereichs, in denen die Items liegen. */
    public static final int[] ITEM_SLOTS = {11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 29, 30, 31, 32, 33, 34, 38, 39, 40, 41, 42, 43};
    /**
     * Slot of the next-page button; hasNext requires its name to read Weiter before READ clicks
     * it.
     */
    public static final int NEXT = 52;
    /**
     * Slot of the back button; it is only read into sig and never clicked.
     */
    public static final int BACK = 47;

    /** Ein Eintrag: Anzeigename und WO im Markt man ihn findet. */
    @Environment(EnvType.CLIENT)
    public static final class Entry {
        public String n; // Anzeigename
        public int c;    // Kategorie-Index
        public int p;    // Seite, auf der das Item stand
        public int s;    // Slot im Hauptbereich
    }

    /**
     * A scan writes cats with the category index as a string ("0" to "5") mapped to the button
     * name, and day as the date of the scan.
     */
    @Environment(EnvType.CLIENT)
    private static final class Store {
        String day = "";
        Map<String, Entry> items = new LinkedHashMap<>();
        Map<String, String> cats = new LinkedHashMap<>();
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-marktindex.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Replaced as a whole when a scan finishes or a file loads; learn, learnQuiet and reconcile
     * change its map in place.
     */
    private static Store store = new Store();

    @Environment(EnvType.CLIENT)
    private enum St {IDLE, OPENING, CLICK_CAT, WAIT_CAT, READ, CLICK_NEXT, WAIT_NEXT}

    private static St st = St.IDLE;
    /**
     * cat and page are the scan position, waited counts ticks in the current wait, stable counts
     * ticks with an unchanged signature, and cooldown counts ticks to skip after a click.
     */
    private static int cat, page, waited, stable, cooldown;
    /**
     * sigBefore is the signature just before a click, and sigLast is the last one seen while
     * waiting.
     */
    private static String sigBefore = "", sigLast = "";
    private static Store building;

    private MarktIndex() {
    }

    public static void register() {
        load();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("marktindex")
                .executes(ctx -> {
                    start();
                    return 1;
                })));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try {
                tick(mc);
            } catch (Throwable t) {
                // Any exception during a step aborts the scan instead of failing again on every
                // tick.
                abort(mc, "Fehler: " + t);
            }
        });
    }

    public static int size() {
        return store.items.size();
    }

    /** Bester Treffer nach Name: exakt, dann Anfang, dann enthalten, zuletzt die ID. */
    public static Map.Entry<String, Entry> find(String query) {
        // Null and blank queries return null.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return null;
        Map.Entry<String, Entry> best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Map.Entry<String, Entry> e : store.items.entrySet()) {
            String name = e.getValue().n.toLowerCase(Locale.ROOT);
            int score;
            // Lower scores win, and ties keep the earlier entry. Example for "dia": name "diamant"
            // scores 1+(7-3)=5, "blauer diamant" scores 100+(14-3)=111, and a key "diamond_block"
            // matched only through its ID scores 200.
            if (name.equals(q)) score = 0;
            else if (name.startsWith(q)) score = 1 + (name.length() - q.length());
            else if (name.contains(q)) score = 100 + (name.length() - q.length());
            else if (e.getKey().replace('_', ' ').contains(q)) score = 200;
            else continue;
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /** Marktindex bauen - per {@code /marktindex}. */
    static void start() {
        class_310 mc = class_310.method_1551();
        // A call during a running scan restarts it from category 0 with a fresh building store.
        if (mc.field_1724 == null) return;
        building = new Store();
        building.day = LocalDate.now().toString();
        cat = 0;
        page = 0;
        waited = 0;
        stable = 0;
        cooldown = 0;
        // OPENING is set before method_45730 is called, so the first ticks wait up to 100 ticks
        // for the window instead of aborting.
        st = St.OPENING;
        msg(mc, "Marktindex: starte, bitte nichts anklicken (dauert ca. 1 bis 2 Minuten) ...");
        mc.field_1724.field_3944.method_45730("markt");
    }

    private static void msg(class_310 mc, String text) {
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §f" + text), false);
        }
    }

    private static void abort(class_310 mc, String why) {
        // Being ignored when idle means a failure is reported once; only building is dropped, and
        // store stays as it was.
        if (st == St.IDLE) return;
        st = St.IDLE;
        building = null;
        msg(mc, "Marktindex abgebrochen: " + why);
    }

    /** Das offene Fenster, wenn sein Titel "Marktplatz" enthaelt, sonst null. */
    static class_465<?> marketScreen(class_310 mc) {
        // Unlike MarktDump, this match is case-sensitive and needs the full word Marktplatz.
        if (mc.field_1755 instanceof class_465<?> cs && cs.method_25440().getString().contains("Marktplatz")) {
            return cs;
        }
        return null;
    }

    /** Signatur des Hauptbereichs samt Weiter- und Zurueck-Knopf - aendert sie sich, hat das Fenster gewechselt. */
    static String sig(class_465<?> cs) {
        StringBuilder sb = new StringBuilder();
        for (int i : ITEM_SLOTS) {
            // Slots beyond the window size are skipped, so a smaller window gives a shorter
            // signature rather than an exception.
            if (i >= cs.method_17577().field_7761.size()) continue;
            class_1799 s = cs.method_17577().method_7611(i).method_7677();
            sb.append(s.method_7960() ? "-" : class_7923.field_41178.method_10221(s.method_7909()).method_12832()).append(',');
        }
        class_1735 nx = slot(cs, NEXT), bk = slot(cs, BACK);
        // Adding the button names lets a page switch count as a change even when the item slots
        // look the same.
        sb.append(nx != null && !nx.method_7677().method_7960() ? nx.method_7677().method_7964().getString() : "").append(',');
        sb.append(bk != null && !bk.method_7677().method_7960() ? bk.method_7677().method_7964().getString() : "");
        return sb.toString();
    }

    /** Slot mit diesem Index, oder null, wenn das Fenster kleiner ist. */
    static class_1735 slot(class_465<?> cs, int i) {
        return i < cs.method_17577().field_7761.size() ? cs.method_17577().method_7611(i) : null;
    }

    /** Gibt es eine naechste Seite? Der Knopf traegt "Weiter". */
    static boolean hasNext(class_465<?> cs) {
        class_1735 nx = slot(cs, NEXT);
        // Formatting codes and outer spaces are removed and case is ignored; a button with any
        // other name, or none, ends the category.
        return nx != null && !nx.method_7677().method_7960()
            && nx.method_7677().method_7964().getString().replaceAll("§.", "").trim().equalsIgnoreCase("Weiter");
    }

    private static void click(class_310 mc, class_465<?> cs, int slot) {
        mc.field_1761.method_2906(cs.method_17577().field_7763, slot, 0, class_1713.field_7790, mc.field_1724);
        // tick skips the next 6 calls, giving the window time to update before signatures are
        // compared.
        cooldown = 6; // 6 Ticks Pause nach jedem Klick
    }

    private static void tick(class_310 mc) {
        if (st == St.IDLE || mc.field_1724 == null || mc.field_1761 == null) return;
        // Post-decrement: with cooldown 6 the next six ticks return here and the seventh proceeds;
        // afterwards it keeps falling below zero, which lets every tick through.
        if (cooldown-- > 0) return;
        class_465<?> cs = marketScreen(mc);
        if (cs == null) {
            // Beim Oeffnen bis zu 100 Ticks auf das Fenster warten, sonst abbrechen.
            if (st == St.OPENING && ++waited < 100) return;
            // In any state after OPENING, a missing window ends the scan at once.
            abort(mc, "Marktplatz-Fenster ist zu");
            return;
        }
        switch (st) {
            case OPENING -> {
                // Fertig, sobald die Kategorieleiste da ist - nicht vorher.
                if (cs.method_17577().field_7761.size() > NEXT
                    && slot(cs, CAT_SLOTS[0]) != null && !slot(cs, CAT_SLOTS[0]).method_7677().method_7960()) {
                    waited = 0;
                    st = St.CLICK_CAT;
                }
            }
            case CLICK_CAT -> {
                // cat runs from 0 to 5 as an index into CAT_SLOTS; READ only returns here while
                // cat is below CAT_SLOTS.length.
                class_1735 cs0 = slot(cs, CAT_SLOTS[cat]);
                if (cs0 == null || cs0.method_7677().method_7960()) {
                    abort(mc, "Kategorie-Knopf " + cat + " fehlt");
                    return;
                }
                String cname = cs0.method_7677().method_7964().getString().replaceAll("§.", "");
                building.cats.put(String.valueOf(cat), cname);
                // The pre-click signature is the baseline the wait states compare against.
                sigBefore = sig(cs);
                stable = 0;
                waited = 0;
                // Clearing sigLast makes the first wait tick count as a change, so stable starts
                // there at 0.
                sigLast = "";
                click(mc, cs, CAT_SLOTS[cat]);
                st = St.WAIT_CAT;
            }
            case WAIT_CAT, WAIT_NEXT -> {
                // waited counts ticks after the 6-tick cooldown, so the 60-tick limit falls about
                // 66 ticks after the click. If the content changes on the 1st wait tick and holds,
                // stable reaches 5 on the 6th tick and READ follows. A click that leaves the slots
                // unchanged, such as an already shown category, moves on only through the limit.
                String s = sig(cs);
                waited++;
                if (s.equals(sigLast)) stable++;
                else {
                    stable = 0;
                    sigLast = s;
                }
                boolean changed = !s.equals(sigBefore);
                // Geaendert UND 5 Ticks stabil = angekommen. Reagiert der
                // Server gar nicht, geht es nach 60 Ticks trotzdem weiter.
                if ((changed && stable >= 5) || waited >= 60) st = St.READ;
            }
            case READ -> {
                int n = 0;
                for (int i : ITEM_SLOTS) {
                    if (i >= cs.method_17577().field_7761.size()) continue;
                    class_1799 s = cs.method_17577().method_7611(i).method_7677();
                    // Empty slots and slots with blank names are not recorded.
                    if (s.method_7960() || s.method_7964().getString().isBlank()) continue;
                    String id = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
                    // Glasscheiben sind Platzhalter, keine Items.
                    if (id.endsWith("_glass_pane")) continue;
                    Entry e = new Entry();
                    e.n = s.method_7964().getString().replaceAll("§.", "").trim();
                    e.c = cat;
                    e.p = page;
                    e.s = i;
                    // putIfAbsent keeps the first place an ID was seen, so an item shown in
                    // several categories or pages keeps its earliest position.
                    building.items.putIfAbsent(id, e);
                    // n also counts IDs already present, so the logged count can exceed the number
                    // of new entries.
                    n++;
                }
                Diag.log("markt-index", 80, "Marktindex: Kategorie " + cat + " Seite " + page + ": " + n + " Items");
                if (hasNext(cs)) {
                    sigBefore = sig(cs);
                    stable = 0;
                    waited = 0;
                    sigLast = "";
                    click(mc, cs, NEXT);
                    // page is raised before waiting, so the following READ records the new page
                    // number.
                    page++;
                    st = St.WAIT_NEXT;
                    return;
                }
                cat++;
                // Without a further page the next category starts at page 0; after category 5, cat
                // equals 6 and the scan finishes.
                if (cat < CAT_SLOTS.length) {
                    page = 0;
                    st = St.CLICK_CAT;
                    return;
                }
                // Alle Kategorien gelesen: neuen Index uebernehmen und speichern.
                store = building;
                building = null;
                st = St.IDLE;
                save();
                msg(mc, "Marktindex fertig: " + store.items.size() + " Items in " + store.cats.size()
                    + " Kategorien gespeichert (config/opcore-marktindex.json).");
            }
            // IDLE never gets here because tick returns first.
            default -> {
            }
        }
    }

    /** Traegt der Bildschirm die 54er-Maske mit der GANZEN Kategorieleiste? */
    static boolean hasCategoryBar(class_465<?> cs) {
        // Needs at least 54 slots and every category slot filled with a non-glass-pane item; one
        // filler pane among them rejects the window.
        if (cs.method_17577().field_7761.size() < 54) return false;
        for (int c : CAT_SLOTS) {
            class_1735 sl = slot(cs, c);
            if (sl == null || sl.method_7677().method_7960()) return false;
            // Kategorie-Knoepfe sind Items - Platzhalter-Glasscheiben nicht.
            if (class_7923.field_41178.method_10221(sl.method_7677().method_7909())
                .method_12832().endsWith("_glass_pane")) return false;
        }
        return true;
    }

    /** Merkt sich den Fundort eines Items; gespeichert wird nur bei einer Aenderung. */
    public static void learn(String id, String name, int c, int p, int s) {
        Entry e = store.items.get(id);
        // Saves only when the entry is new or its category, page or slot changed; a new name at
        // the same place is neither stored nor saved.
        if (e != null && e.c == c && e.p == p && e.s == s) return;
        if (e == null) {
            e = new Entry();
            store.items.put(id, e);
        }
        e.n = name;
        e.c = c;
        e.p = p;
        e.s = s;
        save();
    }

    /** Wie {@link #learn} - aber ohne zu speichern. */
    static void learnQuiet(String id, String name, int c, int p, int s) {
        // Always overwrites and never writes the file, so several changes can be followed by a
        // single saveNow.
        Entry e = store.items.get(id);
        if (e == null) {
            e = new Entry();
            store.items.put(id, e);
        }
        e.n = name;
        e.c = c;
        e.p = p;
        e.s = s;
    }

    /** Speichert den Index sofort. */
    static void saveNow() {
        save();
    }

    /** Der Eintrag zu einer Item-ID, oder null. */
    public static Entry get(String id) {
        return store.items.get(id);
    }

    /**
     * Gleicht den Index mit den vom Endpunkt gemeldeten Items ab: Eintraege,
     * die dort fehlen, werden entfernt. Ein leerer Index bleibt unberuehrt.
     *
     * @return {vom Endpunkt gemeldet, aber nicht im Index; aus dem Index entfernt}
     */
    public static int[] reconcile(Set<String> apiIds) {
        int removed = 0, added = 0;
        if (!store.items.isEmpty()) {
            removed = store.items.size();
            // Size before minus size after retainAll gives the number removed. Example: index
            // {a,b,c} and reported {b,c,d}: a is removed and d is missing, so the result is {1,
            // 1}.
            store.items.keySet().retainAll(apiIds);
            removed -= store.items.size();
            for (String id : apiIds) {
                if (!store.items.containsKey(id)) added++;
            }
            // The file is written only when something was removed; missing IDs are counted but
            // never added.
            if (removed > 0) save();
        }
        return new int[]{added, removed};
    }

    private static void load() {
        try {
            if (Files.exists(FILE)) {
                Store s = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                    new TypeToken<Store>() {
                    }.getType());
                if (s != null && s.items != null) store = s;
            }
            // Ist der Index leer, mit dem mitgelieferten Seed fuellen.
            if (store.items.isEmpty()) {
                try (InputStream in = MarktIndex.class.getResourceAsStream("/opcore-marktindex-seed.json")) {
                    if (in != null) {
                        Store s = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            new TypeToken<Store>() {
                            }.getType());
                        if (s != null && s.items != null) store = s;
                    }
                }
            }
        } catch (Throwable t) {
            // A failure while loading the file or the seed passes the config file to
            // FileUtil.backupBroken and keeps whatever store was assigned before it.
            FileUtil.backupBroken(FILE);
        }
    }

    private static void save() {
        // Writes the live store, not building, so a save during a scan stores the old index.
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(store));
    }
}
