/*
 * Collects server custom items from the open menu's slots and from 36 inventory slots into an
 * in-memory map, and passes new ones to REI on command. The end-of-tick handler compares slot
 * contents by instance with the last pass, so learn only inspects stacks that changed. learn
 * filters each stack through looksServerItem and ItemCatalog, then stores a count-1 copy and marks
 * its key as pending. drainCatalog adds newly arrived custom catalog items to the same pending
 * set, and /itemdb reload empties it into ReiBridge. seen, pendingRei and rev are guarded by the
 * class lock, because tick, command and query methods all touch them.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.rei.ReiBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9276;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Custom-Item-Datenbank fuer REI. Jeder echte Custom-Stack, der dem Spieler begegnet (offene
 * Container wie das Auktionshaus oder Kisten, das eigene Inventar), wird als echter Stack mit
 * seinem Model gemerkt. Zusammen mit den Custom-Items des {@link ItemCatalog} ergibt das die
 * Liste fuer REI. Die gesehenen Stacks leben nur im Speicher; dauerhaft bleibt, was der Katalog
 * speichert. Alles laeuft nur bei eingeschalteter Item-Datenbank (cfg itemDbEnabled).
 */
@Environment(EnvType.CLIENT)
public final class ItemDb {

    /** Server-Merkmale in der Lore: "Gewinntyp »" bzw. "Seltenheit »". */
    private static final Pattern MARKS = Pattern.compile("(Gewinntyp|Seltenheit)\\s*[»>:-]+", Pattern.CASE_INSENSITIVE);
    private static final String PREFIX = "§b[OPCore] §f";

    /** Gesehene echte Stacks (Menge 1), key = material|normalisierter Name, in Reihenfolge des Sehens. */
    private static final Map<String, class_1799> seen = new LinkedHashMap<>();
    /** Keys, die seit dem letzten /itemdb reload neu sind (gesehen oder neu im Katalog). */
    private static final Set<String> pendingRei = new LinkedHashSet<>();
    /** Erhoeht sich bei jeder Aenderung der Datenbank. */
    private static volatile int rev = 0;

    /** Zuletzt gepruefte Stack-Instanzen je Slot; nur geaenderte Slots werden neu bewertet. */
    private static Object lastMenu = null;
    /**
     * Instances seen at the last check of the open menu; replaced by a fresh array whenever the
     * menu or its slot count changes.
     */
    private static class_1799[] lastSlots = new class_1799[0];
    /**
     * Starts out all null, so the first once-per-second pass looks at every inventory slot.
     */
    private static final class_1799[] lastInv = new class_1799[36];
    /**
     * Tick counter that drives the work done every 20 ticks.
     */
    private static int ticks = 0;

    private ItemDb() {}

    public static void register() {
        // Each call adds another tick listener and another /itemdb registration.
        ClientTickEvents.END_CLIENT_TICK.register(ItemDb::tick);
        // /itemdb reload -> neue Items an REI geben, /itemdb scan -> Auktionshaus-Kategorien durchgehen
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("itemdb")
                .then(ClientCommandManager.literal("reload")
                    .executes(ctx -> reload(ctx.getSource())))
                .then(ClientCommandManager.literal("scan")
                    .executes(ctx -> scan(ctx.getSource())))));
    }

    // ==================== Erfassen ====================

    private static void tick(class_310 mc) {
        ticks++;
        // Katalog-Neuzugaenge jede Sekunde abholen, auch bei ausgeschalteter Datenbank, damit
        // sich die Liste im Katalog nicht aufstaut.
        if (ticks % 20 == 0) drainCatalog();
        // Resetting lastMenu forces a full rescan of the open menu once the database is switched
        // on again or field_1724 is set.
        if (!OpcoreConfig.itemDbEnabled || mc.field_1724 == null) {
            lastMenu = null;
            return;
        }
        // Offener Container: jeden Tick, aber nur Slots mit neuer Stack-Instanz (AH-Scan blaettert schnell)
        if (mc.field_1755 instanceof class_465<?> h) {
            Object menu = h.method_17577();
            List<class_1735> slots = h.method_17577().field_7761;
            // A different menu object or slot count starts a fresh all-null array, so every slot
            // of the new menu gets learned.
            if (menu != lastMenu || lastSlots.length != slots.size()) {
                lastMenu = menu;
                lastSlots = new class_1799[slots.size()];
            }
            for (int i = 0; i < slots.size(); i++) {
                class_1799 st = slots.get(i).method_7677();
                // Compared by reference, not by content; a new instance that looks identical is
                // checked again, and the seen lookup in learn then discards it.
                if (st == lastSlots[i]) continue;
                lastSlots[i] = st;
                learn(st);
            }
        } else {
            // Forgetting the menu means that reopening even the same menu object rescans all of
            // its slots.
            lastMenu = null;
        }
        // Eigenes Inventar jede Sekunde; dabei den Worker-Katalog abrufen (der Abruf drosselt sich
        // selbst auf hoechstens alle 5 Min)
        if (ticks % 20 == 0) {
            ItemCatalog.syncRemoteAsync();
            for (int i = 0; i < lastInv.length; i++) {
                // Inventory slots 0 to 35 follow the same identity rule as the menu slots.
                class_1799 st = mc.field_1724.method_31548().method_5438(i);
                if (st == lastInv[i]) continue;
                lastInv[i] = st;
                learn(st);
            }
        }
    }

    /** Merkt den Stack, wenn er ein echtes, noch unbekanntes Custom-Item ist. */
    private static void learn(class_1799 st) {
        try {
            // Cheap tests come first, so most stacks are rejected before any key is built.
            if (st == null || st.method_7960() || !looksServerItem(st)) return;
            String key = keyOf(st);
            // The lock is not held across the ItemCatalog calls; if two callers pass this check
            // for one key, the second put replaces the first copy, and pendingRei, being a set,
            // still holds the key once.
            synchronized (ItemDb.class) {
                if (seen.containsKey(key)) return;
            }
            if (ItemCatalog.isBlocked(key)) return;
            if (!ItemCatalog.qualifies(st.method_7964().getString(), material(st), loreText(st), hasModel(st))) return;
            synchronized (ItemDb.class) {
                // Stored via method_46651(1), the count-1 form the seen map documents.
                seen.put(key, st.method_46651(1));
                pendingRei.add(key);
                rev++;
            }
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] Item-Datenbank: Stack nicht lesbar: {}", t.toString());
        }
    }

    /** Neu im Katalog angekommene Custom-Items fuer den naechsten REI-Abgleich vormerken. */
    private static void drainCatalog() {
        List<ItemCatalog.Item> fresh = ItemCatalog.drainNew();
        // Nothing new: no lock is taken and rev stays the same.
        if (fresh.isEmpty()) return;
        synchronized (ItemDb.class) {
            // Only custom catalog items become pending, but rev rises even when none of them
            // qualified.
            for (ItemCatalog.Item it : fresh) if (ItemCatalog.isCustom(it)) pendingRei.add(it.key());
            rev++;
        }
    }

    // ==================== Befehle ====================

    private static int reload(FabricClientCommandSource src) {
        if (!OpcoreConfig.itemDbEnabled) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "Die Item-Datenbank ist aus (Einstellung: Wirtschaft > Items)."));
            return 0;
        }
        if (!reiLoaded()) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "REI ist nicht installiert."));
            return 0;
        }
        // Waehrend REI neu laedt, wuerde die Bridge den Aufruf verwerfen: vorgemerkt lassen.
        if (EntryRegistry.getInstance().isReloading()) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "REI lädt gerade neu, bitte gleich noch einmal versuchen."));
            return 0;
        }
        // Pulls in the latest catalog arrivals first, so this reload includes items from the last
        // second.
        drainCatalog();
        List<String> keys;
        synchronized (ItemDb.class) {
            // The pending keys are copied and cleared under the lock; a key that yields no stack
            // below is not put back in the queue.
            keys = new ArrayList<>(pendingRei);
            pendingRei.clear();
        }
        Map<String, class_1799> out = new LinkedHashMap<>();
        for (String k : keys) {
            // A real seen stack is preferred over one built from the catalog.
            class_1799 st = realStack(k);
            if (st == null) {
                ItemCatalog.Item it = ItemCatalog.get(k);
                if (it == null || !ItemCatalog.isCustom(it)) continue;
                st = reiStack(it);
            }
            out.put(k, st);
        }
        if (out.isEmpty()) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "Keine neuen Items für REI."));
            return 1;
        }
        // One item goes through replaceByKey, several through a single replaceByKeys call.
        if (out.size() == 1) {
            Map.Entry<String, class_1799> e = out.entrySet().iterator().next();
            ReiBridge.replaceByKey(e.getKey(), e.getValue());
        } else {
            ReiBridge.replaceByKeys(out);
        }
        src.sendFeedback(class_2561.method_43470(PREFIX + out.size() + " Items in REI eingetragen (REI: "
            + ReiBridge.size() + " Einträge)."));
        return 1;
    }

    private static int scan(FabricClientCommandSource src) {
        if (!OpcoreConfig.itemDbEnabled) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "Die Item-Datenbank ist aus (Einstellung: Wirtschaft > Items)."));
            return 0;
        }
        // Refuses while AhNavigator is active, so a crawl never starts on top of a running search.
        if (AhNavigator.active()) {
            src.sendFeedback(class_2561.method_43470(PREFIX + "Im Auktionshaus läuft schon eine Suche."));
            return 0;
        }
        src.sendFeedback(class_2561.method_43470(PREFIX + "Scan gestartet: alle Kategorien des Auktionshauses werden durchgesehen."));
        AhNavigator.startCrawl();
        return 1;
    }

    /** /opcore itemdb status */
    public static void printStatus(FabricClientCommandSource src) {
        int size, pending;
        // Both counts are read under one lock, so they describe the same moment.
        synchronized (ItemDb.class) {
            size = seen.size();
            pending = pendingRei.size();
        }
        src.sendFeedback(class_2561.method_43470(PREFIX + "Item-Datenbank: " + (OpcoreConfig.itemDbEnabled ? "AN" : "AUS")
            + ", " + size + " Items gesehen, " + pending + " noch nicht in REI."));
        String rei;
        // Any Throwable from touching REI is shown in the status text instead of being thrown.
        try {
            rei = reiLoaded() ? ReiBridge.size() + " Einträge" : "nicht installiert";
        } catch (Throwable t) {
            rei = "nicht lesbar (" + t + ")";
        }
        src.sendFeedback(class_2561.method_43470("§7REI: " + rei));
        src.sendFeedback(class_2561.method_43470("§7" + ItemCatalog.statusLine()));
        src.sendFeedback(class_2561.method_43470("§7" + ItemUpload.report()));
    }

    private static boolean reiLoaded() {
        return FabricLoader.getInstance().isModLoaded("roughlyenoughitems");
    }

    // ==================== Abfragen ====================

    /** Alle gesehenen echten Stacks (Kopie der Liste, die Stacks selbst nicht veraendern). */
    public static synchronized List<class_1799> all() {
        return new ArrayList<>(seen.values());
    }

    public static synchronized int size() {
        return seen.size();
    }

    public static int revision() {
        // rev is volatile and is only incremented under the class lock, so readers see the latest
        // value without locking.
        return rev;
    }

    /** Katalog-Key: {@code <material>|<normalisierter Name>}, z.B. "diamond_sword|drachenklinge". */
    public static String keyOf(class_1799 st) {
        // A stack named "§6Drachenschwert" on diamond_sword gives "diamond_sword|drachenschwert";
        // the same name on another material gives a different key.
        return material(st) + "|" + AhApi.normalize(st.method_7964().getString());
    }

    /** Vergisst einen (gesperrten) Key; Schreibweisen mit und ohne Leerzeichen gelten gleich. */
    public static void forget(String key) {
        if (key == null) return;
        // Spaces are removed on both sides, so "diamond_sword|drachen schwert" also removes
        // "diamond_sword|drachenschwert".
        String sq = key.replace(" ", "");
        synchronized (ItemDb.class) {
            boolean changed = seen.keySet().removeIf(k -> k.replace(" ", "").equals(sq));
            pendingRei.removeIf(k -> k.replace(" ", "").equals(sq));
            // rev rises only when seen changed; removing a key that was only pending leaves it
            // unchanged.
            if (changed) rev++;
        }
    }

    /** Stack zum Anzeigenamen: zuerst ein gesehener echter Stack, sonst aus dem Katalog; sonst null. */
    public static class_1799 findByName(String name) {
        String want = AhApi.normalize(name == null ? "" : name);
        // A blank or null name never matches anything.
        if (want.isEmpty()) return null;
        synchronized (ItemDb.class) {
            for (class_1799 st : seen.values())
                if (AhApi.normalize(st.method_7964().getString()).equals(want)) return st.method_7972();
        }
        ItemCatalog.Item hit = null;
        // list("", want) only narrows the catalog by search text; the exact name test below then
        // rejects partial matches.
        for (ItemCatalog.Item it : ItemCatalog.list("", want)) {
            if (!AhApi.normalize(it.name()).equals(want)) continue;
            // Eintraege mit Model haben Vorrang
            if (hit == null || (hit.model().isEmpty() && !it.model().isEmpty())) hit = it;
        }
        return hit == null ? null : fromCatalog(hit);
    }

    /** Der im Spiel gesehene Stack zum Katalog-Key (Kopie) oder null. */
    public static synchronized class_1799 realStack(String catalogKey) {
        class_1799 st = seen.get(catalogKey);
        return st == null ? null : st.method_7972();
    }

    /**
     * Neuer, veraenderbarer Stack aus einem Katalog-Eintrag: Material, Name, Lore und Model
     * ("cmd:a/b" = CustomModelData, sonst eine Model-ID). Unbekanntes Material wird eine Barriere.
     */
    public static class_1799 fromCatalog(ItemCatalog.Item it) {
        class_1799 st = new class_1799(itemOf(it.material()));
        st.method_57379(class_9334.field_49631, text(it.name()));
        if (!it.lore().isEmpty()) {
            List<class_2561> lines = new ArrayList<>();
            // split with -1 keeps empty and trailing lines, so blank lore lines survive as empty
            // text.
            for (String l : it.lore().split("\n", -1)) lines.add(text(l));
            st.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        String model = it.model();
        if (model.startsWith("cmd:")) {
            List<Float> floats = new ArrayList<>();
            // "cmd:1/2.5/x" gives [1.0, 2.5]; parts that do not parse are dropped, and if none
            // remain no model data is set.
            for (String p : model.substring(4).split("/")) {
                try { floats.add(Float.parseFloat(p)); } catch (NumberFormatException ignored) {}
            }
            if (!floats.isEmpty()) st.method_57379(class_9334.field_49637, new class_9280(floats, List.of(), List.of(), List.of()));
        } else if (!model.isEmpty()) {
            // method_12829 gives null for an invalid id, which leaves the stack without a model.
            class_2960 id = class_2960.method_12829(model);
            if (id != null) st.method_57379(class_9334.field_54199, id);
        }
        return st;
    }

    /**
     * Katalog-Eintraege fuer die Auswahlliste der Item-Benachrichtigung: alle Custom-Items des
     * Katalogs plus gesehene Items, die der Katalog noch nicht kennt, gefiltert wie
     * {@link ItemCatalog#list} (jedes Wort der Suche im Suchtext) und nach Namen sortiert.
     */
    public static List<ItemCatalog.Item> reiItems(String query) {
        String q = AhApi.normalize(query == null ? "" : query);
        // An empty query gives no tokens, so every item passes the filter.
        String[] tokens = q.isEmpty() ? new String[0] : q.split(" ");
        List<ItemCatalog.Item> all = ItemCatalog.customItems();
        Set<String> keys = new HashSet<>();
        for (ItemCatalog.Item it : all) keys.add(it.key());
        for (Map.Entry<String, class_1799> e : seenSnapshot().entrySet()) {
            // keys also removes duplicates: a seen key that the catalog list already holds is
            // skipped.
            if (!keys.add(e.getKey())) continue;
            // Gesehen, im Katalog aber kein Custom-Item: der Katalog-Eintrag, sonst die Stack-Form
            ItemCatalog.Item cat = ItemCatalog.get(e.getKey());
            // The catalog entry is preferred when one exists; otherwise a catalog-shaped Item is
            // built from the stack.
            all.add(cat != null ? cat : itemOf(e.getKey(), e.getValue()));
        }
        List<ItemCatalog.Item> out = new ArrayList<>();
        for (ItemCatalog.Item it : all) {
            boolean ok = true;
            // Same all-words substring rule as AhApi.search, applied to the item's hay.
            for (String t : tokens) if (!it.hay().contains(t)) { ok = false; break; }
            if (ok) out.add(it);
        }
        // Sorted by name ignoring case; items with equal names keep their relative order, because
        // List.sort is stable.
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        return out;
    }

    /**
     * Stacks fuer REI: jedes Custom-Item des Katalogs (als echter Stack, wenn gesehen, sonst aus
     * dem Katalog gebaut, mit Icon-URL in custom_data "opcore_icon", wenn es kein Model hat) und
     * danach die gesehenen Stacks, die der Katalog nicht als Custom-Item fuehrt. Nie null.
     */
    public static List<class_1799> reiList() {
        List<class_1799> out = new ArrayList<>();
        Map<String, class_1799> real = seenSnapshot();
        Set<String> done = new HashSet<>();
        for (ItemCatalog.Item it : ItemCatalog.customItems()) {
            // done skips duplicate catalog keys and later keeps seen stacks from repeating catalog
            // items.
            if (!done.add(it.key())) continue;
            class_1799 st = real.get(it.key());
            out.add(st != null ? st : reiStack(it));
        }
        for (Map.Entry<String, class_1799> e : real.entrySet()) {
            // Blocked keys are filtered only in this second loop; catalog items were added without
            // that check.
            if (done.add(e.getKey()) && !ItemCatalog.isBlocked(e.getKey())) out.add(e.getValue());
        }
        return out;
    }

    /** Gespeicherter Inhalt (Bundle-Daten) eines Rucksacks oder Filters; leer, wenn keiner da ist. */
    public static List<class_1799> bundleItems(class_1799 st) {
        List<class_1799> out = new ArrayList<>();
        if (st == null || st.method_7960()) return out;
        // A stack without the field_49650 component gives an empty list.
        class_9276 b = st.method_58694(class_9334.field_49650);
        if (b == null) return out;
        for (int i = 0; i < b.method_57426(); i++) out.add(b.method_57422(i));
        return out;
    }

    /**
     * Sieht nach einem Server-Item aus: eigener Name (nicht der Standardname des Materials), die
     * Server-Merkmale "Gewinntyp" oder "Seltenheit" in der Lore und keine Spieler-Kollektion.
     */
    public static boolean looksServerItem(class_1799 st) {
        if (st == null || st.method_7960() || isPlainVanilla(st)) return false;
        if (!hasOwnName(st)) return false;
        String lore = loreText(st);
        // Color codes are stripped before matching, so "§7Seltenheit §8» §6Episch" still matches;
        // the separator may be », >, : or -.
        if (!MARKS.matcher(AhApi.plain(lore)).find()) return false;
        // Lore that ItemCatalog.playerMade flags is rejected as the last test.
        return !ItemCatalog.playerMade(lore);
    }

    /** Gewoehnliches Vanilla-Item: Standardname, keine Lore, kein eigenes Model. */
    public static boolean isPlainVanilla(class_1799 st) {
        if (st == null || st.method_7960()) return true;
        if (hasOwnName(st)) return false;
        class_9290 lo = st.method_58694(class_9334.field_49632);
        // Any lore line at all makes the stack not plain.
        if (lo != null && !lo.comp_2400().isEmpty()) return false;
        return !hasModel(st);
    }

    /** Das eigene item_model des Stacks weicht vom Standard-Model seines Items ab. */
    public static boolean hasNonDefaultItemModel(class_1799 st) {
        Optional<? extends class_2960> own = st.method_57380().method_57845(class_9334.field_54199);
        // Both null and an empty Optional mean the stack has no own model component.
        if (own == null || own.isEmpty()) return false;
        // Das Standard-Model eines Items ist seine Registry-ID.
        return !String.valueOf(own.get()).equals(String.valueOf(class_7923.field_41178.method_10221(st.method_7909())));
    }

    // ==================== Hilfen ====================

    private static synchronized Map<String, class_1799> seenSnapshot() {
        // The copy is taken under the lock, so callers can iterate it without holding the lock.
        return new LinkedHashMap<>(seen);
    }

    private static String material(class_1799 st) {
        // Registry path only, for example "diamond_sword" without a namespace, which matches the
        // material form AhApi stores.
        return class_7923.field_41178.method_10221(st.method_7909()).method_12832();
    }

    private static boolean hasModel(class_1799 st) {
        return st.method_57826(class_9334.field_49637) || hasNonDefaultItemModel(st);
    }

    /** Name weicht vom Namen eines frischen Stacks desselben Items ab (Custom- oder Item-Name gesetzt). */
    private static boolean hasOwnName(class_1799 st) {
        // Both names are normalized before comparing, so a rename that differs only in color codes
        // or case does not count as an own name.
        String def = new class_1799(st.method_7909()).method_7964().getString();
        return !AhApi.normalize(st.method_7964().getString()).equals(AhApi.normalize(def));
    }

    /** Lore-Zeilen als Text, jede Zeile mit '\n' abgeschlossen (wie ReiBridge sie prueft). */
    private static String loreText(class_1799 st) {
        class_9290 lo = st.method_58694(class_9334.field_49632);
        if (lo == null) return "";
        StringBuilder sb = new StringBuilder();
        // Every line ends with '\n', the last one included, so a two-line lore gives "a\nb\n".
        for (class_2561 c : lo.comp_2400()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private static class_2561 text(String s) {
        return class_2561.method_43470(s).method_27694(style -> style.method_10978(false));
    }

    /** Material wie im Katalog ("diamond_sword" oder "minecraft:diamond_sword") als Item. */
    private static class_1792 itemOf(String material) {
        String id = material == null ? "" : material.toLowerCase(Locale.ROOT);
        // A bare path gets the "minecraft:" namespace: "diamond_sword" becomes
        // "minecraft:diamond_sword".
        if (!id.contains(":")) id = "minecraft:" + id;
        class_2960 rl = class_2960.method_12829(id);
        // An invalid id and an id missing from the registry both fall back to
        // class_1802.field_8077.
        if (rl == null) return class_1802.field_8077;
        return class_7923.field_41178.method_17966(rl).orElse(class_1802.field_8077);
    }

    /** Katalog-Stack fuer REI: ohne Model bekommt er die Icon-URL des Katalogs. */
    private static class_1799 reiStack(ItemCatalog.Item it) {
        class_1799 st = fromCatalog(it);
        // The icon URL is attached only when there is no model, so a stack never carries both.
        if (it.model().isEmpty() && !it.icon().isEmpty()) {
            class_2487 nbt = new class_2487();
            nbt.method_10582("opcore_icon", it.icon());
            st.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        }
        return st;
    }

    /** Katalog-Form eines gesehenen Stacks, den der Katalog noch nicht kennt. */
    private static ItemCatalog.Item itemOf(String key, class_1799 st) {
        String name = st.method_7964().getString();
        String material = material(st);
        StringBuilder lore = new StringBuilder();
        class_9290 lo = st.method_58694(class_9334.field_49632);
        if (lo != null) for (class_2561 c : lo.comp_2400()) {
            // Lines are joined with '\n' and have no trailing newline, unlike loreText.
            if (lore.length() > 0) lore.append('\n');
            lore.append(ItemUpload.toLegacy(c));
        }
        // Built the same way as the hay in AhApi.load, so a query matches catalog items and seen
        // items alike.
        String hay = AhApi.normalize(name + " " + material.replace('_', ' ') + " " + AhApi.plain(lore.toString()));
        String model = "";
        Optional<? extends class_2960> own = st.method_57380().method_57845(class_9334.field_54199);
        // model stays "" unless the stack's own model differs from its item's default model.
        if (own != null && own.isPresent() && hasNonDefaultItemModel(st)) model = String.valueOf(own.get());
        return new ItemCatalog.Item(key, name, material, "", "", lore.toString(), hay, model);
    }
}
