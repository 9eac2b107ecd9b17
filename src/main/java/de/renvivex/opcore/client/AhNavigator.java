/*
 * Drives the client through a server auction-house container to find and click one auction entry,
 * or, in scan mode, to step through every category. start() resets the shared static state and
 * schedules a chat command. tick() runs as a state machine on every client tick and also from
 * fastPoll() after container screens render: it waits for the window, lets each new view settle,
 * tries find() on the visible slots, then follows the API category chain, a learned route, the
 * next page, untried categories and back, in that order. Learned routes live in a JSON file in the
 * config directory, keyed by material and normalized name. A search that ends without a hit is
 * retried once after the auction data is refreshed.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Hilft beim Finden einer Auktion im Auktionshaus.
 *
 * Gesucht wird zuerst per "/ah search", sonst durch die Kategorien des
 * AH-Browsers; der Treffer wird angeklickt. Die Kategorie-Tasten liegen in
 * der ersten Spalte, Weiter und Zurueck werden am Namen erkannt
 * (Standard: 52 und 45).
 */
@Environment(EnvType.CLIENT)
public final class AhNavigator {
    /** Platz der "Nächste Seite"-Taste (wird per Namen erkannt). */
    private static int NEXT_SLOT = 52;
    /**
     * Slot of the back button; start() resets it to 45, and detectLayout() overwrites it on every
     * tick that sees a window with at least 90 slots.
     */
    private static int BACK_SLOT = 45;
    /** Plätze der Kategorie-Tasten (erste Spalte). */
    private static int[] CATS = {0, 9, 18, 27, 36, 45};
    /**
     * Last logged layout string, so the layout line is logged only when the next or back slot
     * changes.
     */
    private static String layoutLog = "";
    /**
     * Client ticks counted while in a world; a join resets it, and reaching 12000 refreshes the
     * auction data and starts the count again.
     */
    private static int preloadTicks = 0;

    /**
     * Entry being searched; while it is null, tick() does nothing except run a pending retry.
     */
    private static AhApi.Entry target = null;
    /**
     * Scan mode: find() is skipped, settle timing is skipped, and the tick limit rises to 18000.
     */
    private static boolean crawl = false;
    /**
     * ItemDb size when the scan started, used to report how many items the scan added.
     */
    private static int crawlSeen = 0;
    /**
     * Advanced once per client tick but not during render-path polling, so the tick limits count
     * real ticks.
     */
    private static int ticks = 0;
    /**
     * Ticks still to skip before the next step, taken from stepWait().
     */
    private static int wait = 0;
    /**
     * Ticks an unchanged view has been waited for since the last click; click() resets it.
     */
    private static int waited = 0;
    /**
     * At 0, outside scanning the next step follows in the same tick in which a view is evaluated.
     */
    private static final int STEP_WAIT = 0;
    /**
     * System.nanoTime() when settleSig was first seen.
     */
    private static long settleAt = 0;
    /** So lange muss eine neue Ansicht unveraendert bleiben, bevor sie ausgewertet wird. */
    private static final long SETTLE_NS = 45L * 1000 * 1000;
    private static final int CHANGE_TIMEOUT = 50;
    /**
     * Re-clicks of the next button after a page turn that changed nothing, capped at 2; any view
     * change resets it.
     */
    private static int pageRetries = 0;
    /**
     * Tick budget for a normal search; past it the search fails with a timeout message.
     */
    private static final int MAX_TICKS = 3000;

    /**
     * Ticks left before the chat command is sent; start() sets 2, and the "warte eine Sekunde"
     * chat reply and the name-to-material fallback set 22.
     */
    private static int openDelay = 0;
    /** Gesetzt, solange tick() aus dem Render-Schnellpfad laeuft. */
    private static boolean polling = false;
    /** Fuer Diagnose-Logs: wie oft gesucht, wie viele Seiten, wie viele Material-Treffer. */
    private static int dbgSearch = 0, dbgPages = 0, dbgMat = 0;
    /**
     * Set once a full auction window is evaluated; from then on losing that window aborts the
     * search instead of waiting for it.
     */
    private static boolean opened = false;
    /**
     * True from click() until the next view has been evaluated as changed or unchanged.
     */
    private static boolean awaiting = false;
    /**
     * True once the current view needs no more paging: no next button, a page turn with no change,
     * fewer than 35 auctions, or the view just reached by going back.
     */
    private static boolean pagesDone = false;

    /** Was wir zuletzt gemacht haben - für die Auswertung der Antwort. */
    @Environment(EnvType.CLIENT)
    private enum Act { NONE, PAGE, CAT, BACK }
    /**
     * The branch that evaluates the reply uses it to decide between page retry, depth increase and
     * marking the pages as done.
     */
    private static Act lastAct = Act.NONE;
    /**
     * sig() of the view as it was when it was last evaluated or clicked; empty means the first
     * view after opening is not recorded yet.
     */
    private static String lastSig = "";
    /** Signatur der Kategorie-Spalte der VORHERIGEN Ansicht. */
    private static String prevCats = "";

    /**
     * Category levels entered below the start view; the back button is clicked only while it is
     * above 0, and route is cut to this length.
     */
    private static int depth = 0;
    /**
     * True while a changed view waits out SETTLE_NS; fastPoll() calls tick() during that time so
     * the wait ends without waiting for a client tick.
     */
    private static boolean settling = false;
    /**
     * Signature currently being timed; a different signature restarts the settle clock.
     */
    private static String settleSig = "";
    /**
     * ident() of the menu at the last click; fastPoll() runs tick() early once the menu's identity
     * differs from it.
     */
    private static int identAtClick = 0;
    /** Schon geklickte Kategorien je Ansicht (Kategorie-Signatur + "#" + Platz). */
    private static final Set<String> visited = new HashSet<>();
    private static final Deque<String> upStack = new ArrayDeque<>();
    /**
     * Slots clicked from the start view down to the current view, one per level; on a hit it is
     * stored in learned.
     */
    private static final List<Integer> route = new ArrayList<>();
    /** Gemerkte Kategorie-Wege (Material|Name -> Klickfolge von der Startansicht). */
    private static final Map<String, List<Integer>> learned = new HashMap<>();
    /** Kategorie-Weg laut API (normalisierte Namen) und Fortschritt darauf. */
    private static List<String> chain = null;
    /**
     * Index of the next chain step to look for.
     */
    private static int chainIdx = 0;
    /**
     * Stays true only while every chain step was found; a missing step lets the free search go
     * past the chain's depth.
     */
    private static boolean chainOk = false;
    /**
     * Drops entries deeper than the current depth before appending, so route keeps one slot per
     * level: with depth 1 and route [9, 18], routeAdd(27) gives [9, 27].
     */
    private static void routeAdd(int slot) {
        while (route.size() > depth) route.remove(route.size() - 1);
        route.add(slot);
    }
    /**
     * Material, a pipe and the normalized name; entries with equal material and name share one
     * learned route.
     */
    private static String routeKey(AhApi.Entry e) {
        return e.material() + "|" + AhApi.normalize(e.name());
    }
    /**
     * Runs at most once per session because routesLoaded is set before reading; entries that are
     * null, empty or longer than 4 slots are skipped.
     */
    private static void loadRoutes() {
        if (routesLoaded) return;
        routesLoaded = true;
        try {
            if (!Files.exists(ROUTES_FILE)) return;
            try (Reader r = Files.newBufferedReader(ROUTES_FILE)) {
                // The anonymous TypeToken subclass carries the full generic type, so Gson builds a
                // map of integer lists instead of raw objects.
                Map<String, List<Integer>> m = new Gson()
                    .fromJson(r, new TypeToken<
                        Map<String, List<Integer>>>(){}.getType());
                if (m != null) {
                    for (var en : m.entrySet()) {
                        if (en.getValue() == null || en.getValue().isEmpty() || en.getValue().size() > 4) continue;
                        learned.put(en.getKey(), en.getValue());
                    }
                }
            }
        } catch (Exception e) { FileUtil.backupBroken(ROUTES_FILE); }
    }
    /** Bei mehr als 3000 Einträgen werden 1500 verworfen. */
    private static void saveRoutes() {
        // learned is a HashMap, so the 1500 removed keys are simply the first ones its iterator
        // yields, not the oldest routes.
        if (learned.size() > 3000) {
            var it = learned.keySet().iterator();
            for (int i = 0; i < 1500 && it.hasNext(); i++) { it.next(); it.remove(); }
        }
        // The whole map is serialized as pretty-printed JSON on each save and passed to
        // FileUtil.writeAtomicAsync.
        FileUtil.writeAtomicAsync(ROUTES_FILE,
            new GsonBuilder().setPrettyPrinting().create().toJson(learned));
    }

    /** Datei mit den gemerkten Kategorie-Wegen. */
    private static final Path ROUTES_FILE =
        FabricLoader.getInstance().getConfigDir().resolve("opcore-ah-routes.json");
    /**
     * Guards loadRoutes() so the file is read once and later saves are not overwritten by a
     * reload.
     */
    private static boolean routesLoaded = false;
    /**
     * True for a search started by the automatic retry: a second miss then fails instead of
     * retrying, and find() accepts the looser buyout-price match.
     */
    private static boolean retried = false;
    /**
     * Set just before start() so start() can copy it into retried and then clear it.
     */
    private static boolean autoRetryPending = false;
    /** Eintrag für den Auto-Wiederholen-Versuch. */
    private static AhApi.Entry retryEntry = null;
    /**
     * System.currentTimeMillis() when the retry was requested; tick() waits at least 700 ms and
     * gives up after 15000 ms.
     */
    private static long retryAt = 0;
    /** Gemerkter Weg für diese Suche, wird Schritt für Schritt nachgeklickt. */
    private static List<Integer> replay = null;
    /**
     * Next position in replay; it advances even when a step is skipped.
     */
    private static int replayIdx = 0;
    /** Zuerst per "/ah search" suchen statt direkt durch die Kategorien. */
    static boolean useSearchCommand = true;
    /** Zeigt das Fenster die Ergebnisliste eines "/ah search"-Befehls? */
    private static boolean inSearchList = false;
    /** 0 = per Namen suchen, 1 = per Material, 2 = aufgegeben (klassisch klicken). */
    private static int searchTry = 0;
    /**
     * True after a search command (try 0 or 1) was sent and no full window has appeared; after 40
     * ticks without a window the next try is sent.
     */
    private static boolean searchCmdPending = false;
    /**
     * Value of ticks when the last command was sent, for the 40-tick timeout.
     */
    private static int searchSentTick = 0;
    /**
     * Search word from nameQuery(), or null, in which case searching starts with the material.
     */
    private static String nameWord = null;

    /**
     * Suchwort aus dem Namen des Items: das erste Wort mit mindestens 4 Zeichen.
     * Nur wenn der Name vom normalen Namen des Items abweicht - sonst null,
     * dann wird per Material gesucht.
     */
    private static String nameQuery(AhApi.Entry e) {
        // For the name "Das Beste Schwert" the split gives "Das", "Beste", "Schwert", and "Beste"
        // is returned because "Das" has only 3 characters; a name that matches the item's normal
        // German name after normalize() gives null.
        try {
            // The regex removes every "§" together with the character after it before the name is
            // trimmed and checked.
            String name = e.name() == null ? "" : e.name().replaceAll("§.", "").trim();
            if (name.isEmpty()) return null;
            // The material is lowercased and looked up in class_7923.field_41178; an unknown id
            // gives a null item, so there is no normal name to compare and the custom name is
            // used.
            var item = class_7923.field_41178
                .method_17966(class_2960
                    .method_60656(e.material().toLowerCase(Locale.ROOT)))
                .orElse(null);
            String vanilla = item == null ? null : TabSuggest.germanNameOf(item);
            if (vanilla != null
                    && AhApi.normalize(vanilla).equals(AhApi.normalize(name))) return null;
            // Words are split on runs of anything that is neither a letter nor a digit, so umlauts
            // count as letters.
            for (String word : name.split("[^\\p{L}\\p{N}]+")) {
                if (word.length() >= 4) return word;
            }
            return null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Try 0 with a name word sends "ah search <word>"; try 0 without a word or try 1 forces
     * searchTry to 1 and sends the uppercased material; try 2 or higher sends plain "ah" to browse
     * categories.
     */
    private static void sendSearch(class_310 mc) {
        String cmd;
        if (searchTry == 0 && nameWord != null) cmd = "ah search " + nameWord;
        else if (searchTry <= 1) { searchTry = 1; cmd = "ah search " + target.material().toUpperCase(Locale.ROOT); }
        else cmd = "ah";
        mc.method_1562().method_45730(cmd);
        // Only the two search commands are retried on a missing window; plain "ah" is not pending,
        // so its failure is handled by the open timeout.
        searchCmdPending = searchTry <= 1;
        searchSentTick = ticks;
        Diag.log("ah-search-cmd", 60, "AH: /" + cmd + " (Versuch " + searchTry + ")");
    }

    private AhNavigator() {}

    /**
     * Must be called once; each call adds another tick handler, chat listener, join handler and
     * screen hook.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(AhNavigator::tick);
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Only before the window was ever evaluated and when no delay is already counting; 22
            // ticks later the same command path runs again.
            if (!overlay && target != null && !opened && openDelay == 0
                    && message.getString().contains("warte eine Sekunde")) openDelay = 22;
        });

        // Beim Serverbeitritt Kategorien und Auktionsdaten neu laden,
        // danach alle 12000 Ticks erneut die Auktionsdaten.
        ClientPlayConnectionEvents.JOIN
            .register((h, s, c) -> {
                preloadTicks = 0;
                AhApi.refreshCategories(true);
                AhApi.refresh(true);
            });
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            // Counting pauses while there is no player or connection, so the 12000 ticks refer to
            // time in a world.
            if (c.field_1724 == null || c.method_1562() == null) return;
            if (++preloadTicks < 12000) return;
            preloadTicks = 0;
            AhApi.refresh(true);
        });
        // Container-Fenster zusaetzlich nach jedem Frame pruefen.
        ScreenEvents.AFTER_INIT.register((client, scr, w, h) -> {
            // Adds a render listener for this container screen only; screens of other types are
            // not polled.
            if (scr instanceof class_465) {
                ScreenEvents.afterRender(scr).register((s2, g, mx, my, d) -> fastPoll());
            }
        });
    }

    /** Fingerabdruck des Menues: Identitaet des Menues und der ItemStacks in den ersten 54 Feldern. */
    private static int ident(class_1703 m) {
        // Uses identity hashes only, so the value changes as soon as the menu or any stack object
        // in the first 54 slots is replaced, without reading item data; int overflow only mixes
        // the value, and only equality is checked.
        int h = System.identityHashCode(m);
        for (int i = 0; i < 54 && i < m.field_7761.size(); i++)
            h = h * 31 + System.identityHashCode(m.field_7761.get(i).method_7677());
        return h;
    }

    /** Schnell-Pfad: prueft das Fenster synchron im Render-Thread. */
    private static void fastPoll() {
        // Skipped during scans; otherwise tick() runs from rendering only while a view is settling
        // or the menu changed since the click, with polling set so neither ticks nor waited
        // advance.
        if (target == null || crawl) return;
        var mc = class_310.method_1551();
        if (!(mc.field_1755 instanceof class_465<?> cs)) return;
        if (settling || (awaiting && ident(cs.method_17577()) != identAtClick)) {
            polling = true;
            try { tick(mc); } finally { polling = false; }
        }
    }

    /** Laeuft gerade ein Scan durch alle Kategorien? */
    public static boolean crawling() { return target != null && crawl; }
    /** Wartezeit zwischen zwei Schritten: nur beim Scan. */
    private static int stepWait() {
        // Scans pause 10 ticks after each evaluated view; normal searches use STEP_WAIT.
        return crawl ? 10 : STEP_WAIT;
    }

    /**
     * Startet einen Scan durch alle Kategorien, ohne eine bestimmte Auktion
     * zu suchen.
     */
    public static void startCrawl() {
        // The dummy entry has empty material and name; crawl, chain and replay are set after
        // start(), because start() resets crawl and derives chain and replay from the entry.
        AhApi.Entry dummy = new AhApi.Entry("", "", "", new String[0], 1, 0, 0, 0, "", "", "", 0, "", 0, "");
        start(dummy);
        crawl = true;
        chain = null;
        replay = null;
        // Compared with ItemDb.size() when the scan ends to report the number of new items.
        crawlSeen = ItemDb.size();
    }

    public static boolean active() { return target != null; }

    /**
     * Returns without changing state when there is no player or connection; otherwise it resets
     * every per-search field before choosing between a learned route and the API chain.
     */
    public static void start(AhApi.Entry e) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1562() == null) return;
        crawl = false;
        pageRetries = 0;
        // Layout defaults are restored here and corrected by detectLayout() once the window is
        // seen.
        NEXT_SLOT = 52; BACK_SLOT = 45; CATS = new int[]{0, 9, 18, 27, 36, 45};
        polling = false;
        target = e;
        dbgSearch++; dbgPages = 0; dbgMat = 0;
        // Copies the retry flag before clearing it, so only the search started from the retry
        // branch counts as retried.
        retried = autoRetryPending;
        autoRetryPending = false;
        retryEntry = null;
        ticks = 0;
        wait = 0;
        waited = 0;
        opened = false;
        awaiting = false;
        pagesDone = false;
        inSearchList = false;
        searchCmdPending = false;
        searchTry = 0;
        nameWord = nameQuery(e);
        lastAct = Act.NONE;
        lastSig = "";
        prevCats = "";
        depth = 0; visited.clear();
        upStack.clear(); route.clear();
        loadRoutes();
        // The learned route is read before the chain is built; when one exists, the chain is
        // dropped so both are never followed together.
        List<Integer> known = learned.get(routeKey(e));
        AhApi.refreshCategories();
        List<String> ch = AhApi.chain(e.category());
        chain = ch == null ? null : new ArrayList<>();
        // Chain names are normalized the same way as the slot names they are compared with in
        // tick().
        if (ch != null) for (String n : ch) chain.add(AhApi.normalize(n));
        chainIdx = 0;
        // An empty chain counts as not usable, so the free search is not limited by it.
        chainOk = chain != null && !chain.isEmpty();
        Diag.log("ah-chain", 30, "AH-Suche Start: Item='" + e.name() + "' API-Kategorie='"
            + e.category() + "' Weg=" + chain
            + " (Kategorien geladen: " + (AhApi.chain(e.category()) != null) + ")");
        if (known != null && !known.isEmpty()) {
            replay = new ArrayList<>(known);
            chain = null; chainOk = false;
            Diag.log("ah-learned", 40, "AH-Suche: gemerkter Weg fuer '" + e.name() + "' = " + known);
        } else replay = null;
        replayIdx = 0;
        mc.field_1724.method_7346();
        settling = false;
        settleSig = "";
        // The command is sent two ticks later, from tick().
        openDelay = 2;
        msg("Suche die Auktion im Auktionshaus …");
    }

    /**
     * Clearing retryEntry as well stops a pending retry from starting a new search.
     */
    public static void cancel() { target = null; retryEntry = null; }
    /**
     * Passes true as the second argument, while fail() passes false and also clears target, which
     * ends the search on the next tick.
     */
    private static void msg(String s) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §f" + s), true);
    }
    private static void fail(String s) {
        target = null;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §c" + s), false);
    }

    /**
     * Each call performs at most one action, a command or a click, and then returns; the next call
     * evaluates the result.
     */
    private static void tick(class_310 mc) {
        // Gerade ein erneuter Versuch: die frischen Daten werden abgewartet und
        // der Eintrag darin neu gesucht.
        if (target == null && retryEntry != null) {
            // Elapsed time since the retry was requested.
            long el = System.currentTimeMillis() - retryAt;
            if (el > 15_000) { retryEntry = null;
                fail("Auktion im Auktionshaus nicht gefunden – die Daten konnten nicht erneuert werden."); return; }
            // Waits for the refresh to finish and at least 700 ms.
            if (AhApi.loading() || el < 700) return;
            AhApi.Entry old = retryEntry; retryEntry = null;
            AhApi.Entry neu = null;
            // Matches on name, material, seller and amount but not on price, so the entry with
            // refreshed prices is the one searched.
            for (AhApi.Entry x : AhApi.entries())
                if (x.name().equals(old.name()) && x.material().equals(old.material())
                        && Objects.equals(x.seller(), old.seller())
                        && x.amount() == old.amount()) { neu = x; break; }
            if (neu == null) { fail("Auktion im Auktionshaus nicht gefunden – sie wurde vermutlich gerade verkauft."); return; }
            autoRetryPending = true;
            // autoRetryPending makes start() mark this search as retried, so it cannot trigger
            // another retry.
            start(neu);
            return;
        }
        if (target == null) return;
        // Without a player, connection or field_1761 the search stops without a message.
        if (mc.field_1724 == null || mc.method_1562() == null || mc.field_1761 == null) { target = null; return; }

        if (!polling) ticks++;
        // Example: a normal search fails on the 3001st counted tick, a scan on the 18001st.
        if (ticks > (crawl ? 18000 : MAX_TICKS)) { fail("Auktion nicht gefunden (Zeit abgelaufen). Vielleicht wurde sie schon verkauft."); return; }

        if (openDelay > 0) {
            // The countdown reaches zero exactly once per delay, so the command is sent once per
            // delay.
            if (--openDelay == 0) {
                if (useSearchCommand && target.material() != null && !target.material().isBlank())
                    sendSearch(mc); else mc.method_1562().method_45730("ah");
            }
            return;
        }

        class_437 sc = mc.field_1755;
        // Only a container screen whose title, lowercased, contains "auktionshaus" counts as the
        // auction window.
        boolean isAh = sc instanceof class_465<?>
                && sc.method_25440().getString().toLowerCase(Locale.ROOT).contains("auktionshaus");
        if (!isAh) {
            // Once a view was evaluated, any other screen ends the search.
            if (opened) { fail("Das Auktionshaus-Fenster wurde geschlossen oder gewechselt – Suche abgebrochen."); return; }
            // Auf den Suchbefehl kam kein Fenster: den naechsten Versuch senden.
            if (searchCmdPending && !opened && ticks - searchSentTick > 40) {
                // Moves to the next try: name, then material, then plain "ah".
                searchTry++;
                Diag.log("ah-search-cmd", 60, "AH: Suchbefehl ohne Fenster, naechster Versuch " + searchTry);
                sendSearch(mc); return;
            }
            // Fails only after 100 ticks, or 160 when the search command is used, so slow servers
            // have time to open the window.
            if (ticks > 100 + (useSearchCommand ? 60 : 0)) {
                fail("Das Auktionshaus hat sich nicht geöffnet" + (sc != null ? " (Fenster: " + sc.method_25440().getString() + ")" : "") + ".");
            }
            return;
        }
        var cs = (class_465<?>) sc;
        class_1703 menu = cs.method_17577();
        // Smaller menus are ignored; the slot math below assumes 54 container slots in rows of 9.
        if (menu.field_7761.size() < 90) return;
        detectLayout(menu);

        // detectLayout() still runs during the wait, so the slot numbers are current when the wait
        // ends.
        if (wait > 0) { wait--; return; }
        opened = true;
        // The first full window after a search command is the result list of that command.
        if (searchCmdPending) { inSearchList = true; }
        searchCmdPending = false;

        if (awaiting) {
            String s = sig(menu);
            long now = System.nanoTime();
            // A view differing from lastSig is a change; outside scans it is evaluated only after
            // staying identical for SETTLE_NS, for example 45 ms after the last difference was
            // seen.
            if (!s.equals(lastSig)) {
                if (!crawl) {
                    // Neue Ansicht erst auswerten, wenn sie SETTLE_NS lang unveraendert ist.
                    if (!s.equals(settleSig)) { settleSig = s; settleAt = now; settling = true; return; }
                    if (now - settleAt < SETTLE_NS) { settling = true; return; }
                }
            } else {
                settling = false;
                settleSig = "";
                // Keine Aenderung: erst nach einer Anzahl Ticks als unveraendert werten.
                if (polling || ++waited < (lastAct == Act.CAT ? 12 : (pageRetries > 0 ? 25 : 50))) return;
            }
            // Reached either by a settled change or by the unchanged-view timeout: 12 ticks after
            // a category click, 25 during a page retry, 50 otherwise.
            settling = false;
            settleSig = "";
            boolean changed = !s.equals(lastSig);
            awaiting = false;
            lastSig = s;
            if (changed) pageRetries = 0;
            // Blaettern blieb ohne Antwort, Weiter-Taste steht noch bereit: erneut klicken.
            if (!changed && lastAct == Act.PAGE && !crawl && pageRetries < 2
                    && !menu.field_7761.get(NEXT_SLOT).method_7677().method_7960()) {
                // Two retries at most; a third unchanged page turn falls through and marks the
                // pages as done.
                pageRetries++;
                Opcore.LOGGER.info("[OPCore] AH-Suche: Seitenwechsel ohne Antwort, Versuch {}", pageRetries + 1);
                click(mc, menu, NEXT_SLOT, Act.PAGE);
                return;
            }
            // Weiterblaettern wirkungslos: wir sind auf der letzten Seite.
            if (!changed && lastAct == Act.PAGE) pagesDone = true;
            // Column signature of the new view, compared with the column before the click.
            String cats = catSig(menu);
            // Depth grows only when a category click changed the category column; a click that
            // only changed the listings keeps the depth.
            if (changed && lastAct == Act.CAT && !cats.equals(prevCats)) {
                depth++;
                upStack.push(prevCats);
            }
            // After going back, the parent view's pages were already read, so paging there is
            // skipped.
            if (changed && lastAct == Act.BACK) pagesDone = true;
            wait = stepWait();
            if (wait > 0) return;
        }

        // Erste Ansicht nach dem Öffnen: gewartet bis sie steht.
        if (lastSig.isEmpty()) {
            // First view: it gets the same settle wait before it becomes the baseline for later
            // changes.
            String s = sig(menu);
            long now = System.nanoTime();
            if (!crawl) {
                if (!s.equals(settleSig)) { settleSig = s; settleAt = now; settling = true; return; }
                if (now - settleAt < SETTLE_NS) { settling = true; return; }
            }
            settling = false;
            settleSig = "";
            lastSig = s;
            wait = stepWait();
            if (wait > 0) return;
        }

        // find() is skipped in scan mode, so a scan never stops on a hit.
        int hit = crawl ? -1 : find(menu);
        if (hit >= 0) {
            AhApi.Entry t = target;
            // Clearing target first makes later ticks idle while the hit slot is clicked.
            target = null;
            // Weg merken.
            if (!route.isEmpty()) {
                // The route is saved only when it differs from the stored one, so repeated hits on
                // the same path do not rewrite the file.
                var was = learned.put(routeKey(t), new ArrayList<>(route));
                if (!route.equals(was)) saveRoutes();
            }
            // The hit is clicked directly instead of through click(), so no reply is awaited.
            mc.field_1761.method_2906(menu.field_7763, hit, 0, class_1713.field_7790, mc.field_1724);
            msg("Gebotsfenster: " + t.name());
            return;
        }

        // Kategorie-Weg aus der API abarbeiten; fehlt ein Schritt, wird frei gesucht.
        if (!inSearchList && chain != null && chainIdx < chain.size()) {
            // want is the normalized name of the next chain level.
            String want = chain.get(chainIdx);
            int found = -1, fuzzy = -1;
            for (int slot : CATS) {
                // Below the start view, BACK_SLOT in the first column is the back button and not a
                // category.
                if (slot == BACK_SLOT && depth > 0) continue;
                var st = menu.field_7761.get(slot).method_7677();
                if (st.method_7960()) continue;
                String n = AhApi.normalize(st.method_7964().getString());
                // An exact name wins at once; otherwise the first slot where one name contains the
                // other, both at least 4 characters long, is the fallback.
                if (n.equals(want)) { found = slot; break; }
                if (fuzzy < 0 && n.length() >= 4 && want.length() >= 4
                        && (n.contains(want) || want.contains(n))) fuzzy = slot;
            }
            if (found < 0) found = fuzzy;
            if (found < 0) {
                StringBuilder seen = new StringBuilder();
                for (int sl : CATS) {
                    var sst = menu.field_7761.get(sl).method_7677();
                    if (!sst.method_7960()) seen.append('[').append(AhApi.normalize(sst.method_7964().getString())).append("] ");
                }
                Diag.log("ah-chain-miss", 30, "Kategorie '" + want + "' (Stufe " + chainIdx + ") nicht gefunden, Fenster zeigt: " + seen + " -> es wird alles durchsucht");
            } else {
                Diag.log("ah-chain-hit", 30, "Kategorie '" + want + "' (Stufe " + chainIdx + ") -> Platz " + found);
            }
            // The index advances even when nothing matched, so a missing level is skipped instead
            // of looked for again.
            chainIdx++;
            if (found < 0) chainOk = false;
            if (found >= 0) {
                String c0 = catSig(menu);
                // Marking the slot as visited keeps the free search from clicking it again in this
                // view.
                visited.add(c0 + "#" + found);
                prevCats = c0;
                pagesDone = false;
                routeAdd(found);
                click(mc, menu, found, Act.CAT);
                msg("Gehe direkt zur Kategorie …");
                return;
            }
        }

        // Gemerkten Weg nachklicken.
        if (!inSearchList && replay != null && replayIdx < replay.size()) {
            // The index advances before the check, so a step whose slot is empty is skipped and
            // the next step is tried on a later tick.
            int slot = replay.get(replayIdx++);
            if (!menu.field_7761.get(slot).method_7677().method_7960()) {
                String c0 = catSig(menu);
                visited.add(c0 + "#" + slot);
                prevCats = c0;
                pagesDone = false;
                routeAdd(slot);
                click(mc, menu, slot, Act.CAT);
                msg("Gehe direkt zur Kategorie …");
                return;
            }
        }

        // Weniger als 35 Auktionen auf der Seite: nicht weiterblaettern.
        if (!pagesDone && !crawl && auctionCount(menu) < 35) { pagesDone = true; }
        // Erst alle Seiten der Ansicht lesen, bevor wir klicken oder zuruecknavigieren.
        if (!pagesDone) {
            // Pages keep turning until the next slot is empty or a turn has no effect.
            if (!menu.field_7761.get(NEXT_SLOT).method_7677().method_7960()) {
                click(mc, menu, NEXT_SLOT, Act.PAGE);
                msg("Blättere …");
                return;
            }
            // No next button: the view has a single page left to read.
            pagesDone = true;
        }

        // Namenssuche ohne Treffer: neu mit dem Material suchen.
        if (inSearchList && pagesDone && searchTry == 0 && nameWord != null) {
            // Resets the window state so the replaced window does not count as closed, and 22
            // ticks later sendSearch() sends the material search.
            searchTry = 1; inSearchList = false; opened = false; awaiting = false;
            pagesDone = false; lastSig = ""; settling = false; settleSig = "";
            openDelay = 22;
            Diag.log("ah-search-cmd", 60, "AH: Namensliste ohne Treffer, suche mit dem Material");
            return;
        }
        // Neither the name nor the material search found the entry, so the result list is left and
        // the category search continues from it.
        if (inSearchList && pagesDone) {
            inSearchList = false;
            Diag.log("ah-search-cmd", 40, "AH: Suchliste ohne Treffer, weiter ueber die Kategorien");
        }
        // Visited keys are built from this column signature, so the same slot in a different view
        // counts as untried.
        String cats = catSig(menu);
        // Ist der Kategorie-Weg abgearbeitet, werden unterhalb seiner Tiefe
        // keine weiteren Kategorien probiert.
        boolean stayInChain = !crawl && chainOk && chain != null && chainIdx >= chain.size();
        // Example: with a 2-step chain and depth 1 after both steps, the second click did not open
        // a deeper level, so no categories are tried here and the view is not left through back
        // either.
        List<Integer> picks = (stayInChain && depth < chain.size())
            ? List.of() : order(menu);
        for (int slot : picks) {
            if (slot == BACK_SLOT && depth > 0) continue;
            if (menu.field_7761.get(slot).method_7677().method_7960()) continue;
            // Set.add returns false for a key already present, so each category in a view is
            // clicked once.
            if (!visited.add(cats + "#" + slot)) continue;
            prevCats = cats;
            pagesDone = false;
            routeAdd(slot);
            click(mc, menu, slot, Act.CAT);
            msg("Wechsle Kategorie …");
            return;
        }
        // Alles gelesen: eine Ebene zurück. Im Weg-Modus nur, solange wir
        // tiefer als der Weg stehen.
        if (depth > 0 && !(stayInChain && depth <= chain.size())
                && !menu.field_7761.get(BACK_SLOT).method_7677().method_7960()) {
            // Route is cut to the new depth so the next routeAdd() starts from the parent level.
            depth--;
            while (route.size() > depth) route.remove(route.size() - 1);
            if (!upStack.isEmpty()) upStack.pop();
            click(mc, menu, BACK_SLOT, Act.BACK);
            return;
        }

        // Alles durchsucht. Beim Scan ist hier Schluss.
        if (crawl) {
            // Scan end: target and crawl are cleared before the summary message.
            target = null;
            crawl = false;
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470(
                    "§b[OPCore] §fScan fertig: " + ItemDb.size() + " Items in der Datenbank (+"
                        + (ItemDb.size() - crawlSeen) + "). §7/itemdb reload trägt sie in REI ein."), false);
                mc.field_1724.method_7346();
            }
            return;
        }
        // Nicht gefunden: einmal mit frisch geladenen Daten erneut versuchen.
        AhApi.Entry missed = target;
        // The log key includes the search counter, so each search's miss is logged separately.
        Diag.log("ah-miss-" + dbgSearch, 5, "AH-Suche Ende ohne Treffer: " + dbgPages + " Seite(n) gelesen, " + dbgMat + " Plaetze mit passendem Material, Ticks=" + ticks + ", Route=" + route);
        if (missed != null) Opcore.LOGGER.info("[OPCore] AH-Suche nicht gefunden: Name='{}' Material={} Menge={} Verkaeufer={} Kategorie={} Preis={}",
            missed.name(), missed.material(), missed.amount(), missed.seller(), missed.category(), missed.shownPrice());
        // Only the first miss of a search started by the user retries; retryEntry is picked up by
        // tick() after the refresh.
        if (!retried && missed != null) {
            Diag.log("ah-retry", 20, "AH-Suche: nicht gefunden, lade die Auktionsdaten neu und versuche es noch einmal");
            retryEntry = missed;
            retryAt = System.currentTimeMillis();
            target = null;
            AhApi.refresh(true);
            msg("Daten veraltet – lade neu und suche noch einmal …");
            return;
        }
        // The data is refreshed anyway, so the next search by the user uses fresh data.
        AhApi.refresh(true);
        fail("Auktion im Auktionshaus nicht gefunden – sie wurde vermutlich gerade verkauft oder die Daten sind veraltet.");
    }

    /**
     * Erkennt die Plätze der Weiter- und Zurück-Tasten an ihren Namen, statt
     * sie fest anzunehmen, und leitet daraus die Kategorie-Plätze ab.
     */
    private static void detectLayout(class_1703 menu) {
        // Checks only the first column and the bottom row of the 54 slots; the next button is
        // accepted from slot 46 on, and a back button found outside the first column, for example
        // at 49, removes 45 from the category slots.
        int next = -1, back = -1;
        for (int i = 0; i < 54 && i < menu.field_7761.size(); i++) {
            // Nur die erste Spalte und die unterste Zeile.
            if (i % 9 != 0 && i < 45) continue;
            var st = menu.field_7761.get(i).method_7677();
            if (st.method_7960()) continue;
            String n = AhApi.normalize(st.method_7964().getString());
            if (next < 0 && i >= 46 && (n.contains("nachste seite") || n.equals("nachste")
                    || n.contains("next page") || n.equals("weiter") || n.equals("next")))
                next = i;
            if (back < 0 && (i >= 45 || i % 9 == 0) && (n.equals("zuruck") || n.contains("zuruck zu")
                    || n.equals("back"))) back = i;
        }
        // Unrecognized buttons fall back to 52 and 45.
        NEXT_SLOT = next >= 0 ? next : 52;
        BACK_SLOT = back >= 0 ? back : 45;
        List<Integer> catSlots = new ArrayList<>();
        for (int r = 0; r < 6; r++) catSlots.add(r * 9);
        if (BACK_SLOT % 9 != 0) catSlots.remove(Integer.valueOf(45)); // Zurück nicht in der ersten Spalte: 45 entfällt
        CATS = catSlots.stream().mapToInt(Integer::intValue).toArray();
        String layout = "next=" + NEXT_SLOT + " back=" + BACK_SLOT;
        if (!layout.equals(layoutLog)) { layoutLog = layout; Opcore.LOGGER.info("[OPCore] AH-Layout erkannt: {}", layout); }
    }

    /** Zählt belegte Auktionsplätze (Spalten 2-8 der ersten 5 Zeilen). */
    private static int auctionCount(class_1703 menu) {
        // At most 35 slots are counted (5 rows of 7), so fewer than 35 means the page is not full
        // and is taken as the last one.
        int n = 0;
        for (int r = 0; r < 5; r++)
            for (int c = 1; c <= 7; c++) {
                int slot = r * 9 + c;
                if (slot < menu.field_7761.size() && !menu.field_7761.get(slot).method_7677().method_7960()) n++;
            }
        return n;
    }

    /**
     * Reihenfolge der Kategorien: zuerst die, deren Name zum Material passt,
     * sonst nach Position.
     */
    private static List<Integer> order(class_1703 menu) {
        // Materials map to category name fragments; slots whose name contains one are moved to the
        // front.
        String m = target.material();
        List<String> tok = new ArrayList<>();
        // "pickaxe" has no underscore because endsWith("pickaxe") matches the full material name.
        if (m.endsWith("_sword") || m.endsWith("_axe") || m.endsWith("pickaxe") || m.endsWith("_shovel")
                || m.endsWith("_hoe") || m.equals("bow") || m.equals("crossbow") || m.equals("trident")
                || m.equals("mace") || m.equals("shield"))
            { tok.add("werkzeug"); tok.add("kampf"); }
        else if (m.endsWith("_helmet") || m.endsWith("_chestplate") || m.endsWith("_leggings") || m.endsWith("_boots"))
            tok.add("rustung");
        else if (m.equals("elytra")) { tok.add("anderes"); tok.add("elytren"); }
        else if (m.equals("enchanted_book")) { tok.add("anderes"); tok.add("verzauberung"); }
        else if (m.endsWith("spawn_egg")) { tok.add("anderes"); tok.add("spawn"); }
        else if (m.endsWith("shulker_box")) { tok.add("anderes"); tok.add("shulker"); }
        else if (m.equals("book") || m.equals("paper")) { tok.add("karten"); tok.add("booster"); tok.add("stern"); }
        List<Integer> out = new ArrayList<>();
        for (int slot : CATS) out.add(slot);
        if (tok.isEmpty()) return out;
        // Sorts by score, high first; List.sort is stable, so slots with equal scores keep their
        // column order.
        out.sort((a, b) -> Integer.compare(score(menu, b, tok), score(menu, a, tok)));
        return out;
    }

    /**
     * 1 when the slot's normalized name contains any token, 0 for a non-matching or empty slot.
     */
    private static int score(class_1703 menu, int slot, List<String> tok) {
        var st = menu.field_7761.get(slot).method_7677();
        if (st.method_7960()) return 0;
        String n = AhApi.normalize(st.method_7964().getString());
        for (String t : tok) if (n.contains(t)) return 1;
        return 0;
    }

    /**
     * Records the signature, action and menu identity before the click, so the following ticks
     * compare against the view as it was when clicked.
     */
    private static void click(class_310 mc, class_1703 menu, int slot, Act act) {
        lastSig = sig(menu);
        lastAct = act;
        awaiting = true;
        waited = 0;
        identAtClick = ident(menu);
        mc.field_1761.method_2906(menu.field_7763, slot, 0, class_1713.field_7790, mc.field_1724);
    }

    /** Signatur der ersten 54 Plätze: Item, Menge und Name. */
    private static String sig(class_1703 menu) {
        // An empty slot adds "." and a filled one adds registry path, count, display name and "|",
        // so a change in count alone changes the signature.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 54 && i < menu.field_7761.size(); i++) {
            var st = menu.field_7761.get(i).method_7677();
            if (st.method_7960()) { sb.append('.'); continue; }
            sb.append(class_7923.field_41178.method_10221(st.method_7909()).method_12832())
              .append(st.method_7947()).append(st.method_7964().getString()).append('|');
        }
        return sb.toString();
    }

    /** Signatur der Kategorie-Spalten: Vergleichsbasis vor dem Klick. */
    private static String catSig(class_1703 menu) {
        // Leaves out the stack count and covers only the CATS slots, so it changes when categories
        // change but not when listings do.
        StringBuilder sb = new StringBuilder();
        for (int slot : CATS) {
            var st = menu.field_7761.get(slot).method_7677();
            if (st.method_7960()) { sb.append('.'); continue; }
            sb.append(class_7923.field_41178.method_10221(st.method_7909()).method_12832())
              .append(st.method_7964().getString()).append('|');
        }
        return sb.toString();
    }

    /**
     * Tooltip lines joined by newlines; an exception leaves the lines collected so far.
     */
    private static String tipOf(class_1703 menu, int slot) {
        class_310 mc = class_310.method_1551();
        StringBuilder tip = new StringBuilder();
        try {
            for (var line : class_437.method_25408(mc, menu.field_7761.get(slot).method_7677()))
                tip.append(line.getString()).append('\n');
        } catch (Throwable ignored) {}
        return tip.toString();
    }

    /**
     * Sucht die Zahlen in einem Tooltip - als ganze Zahl und, bei bis zu zwei
     * Nachkommastellen, zusätzlich ohne diese.
     */
    private static Set<Long> numbersIn(String text) {
        // For "1.234,56" trailing separators are cut, the digits give 123456, and because the last
        // separator has 2 digits after it, 1234 is added too; "1.500" gives only 1500, since 3
        // digits follow its separator.
        Set<Long> out = new HashSet<>();
        Matcher m = Pattern.compile("\\d[\\d.,]*").matcher(text);
        while (m.find()) {
            String d = m.group().replaceAll("[.,]+$", "");
            String digits = d.replaceAll("[.,]", "");
            // More than 15 digits are skipped, which keeps every parsed value within the range of
            // a long.
            if (digits.isEmpty() || digits.length() > 15) continue;
            try { out.add(Long.parseLong(digits)); } catch (NumberFormatException ignored) {}
            int c = Math.max(d.lastIndexOf(','), d.lastIndexOf('.'));
            if (c > 0 && d.length() - c - 1 <= 2) {
                try { out.add(Long.parseLong(d.substring(0, c).replaceAll("[.,]", ""))); } catch (NumberFormatException ignored) {}
            }
        }
        return out;
    }

    /**
     * Scans the 54 container slots except the first column and the button slots, scores each slot
     * of the right material against the API entry, and returns a full data match first, then a
     * price-signature match, and the name match only when no tooltip showed auction data.
     */
    private static int find(class_1703 menu) {
        AhApi.Entry t = target;
        String wantName = AhApi.normalize(t.name());
        // Verkaeufer als Klartextname ueber den NameResolver.
        boolean noSeller = NameResolver.isZero(t.seller());
        // The seller name stays null when NameResolver.isZero() reports the seller value as zero.
        String sellerName = noSeller ? null : NameResolver.get(t.seller());
        String seller = AhApi.normalize(sellerName == null ? "" : sellerName);
        // Zusaetzlich der Verkaeufer-Wert der API selbst.
        String rawSeller = AhApi.normalize((t.seller() != null && !noSeller) ? t.seller() : "");
        // Preise: Sofortkauf, aktuelles Gebot, Einstieg - alle, die groesser als 0 sind.
        List<Long> prices = new ArrayList<>();
        // Prices are rounded to whole numbers to match the integers read from tooltips.
        for (double v : new double[]{t.buyout(), t.bid(), t.start()})
            if (v > 0) prices.add(Math.round(v));

        // best needs name, seller, buyout and bid all matching; strictFirst and looseFirst are the
        // name-only fallbacks.
        int best = -1, bestScore = 0, strictFirst = -1, looseFirst = -1;
        // Ersatztreffer ueber die Preis-Signatur.
        int soft = -1, softScore = 0; boolean formatKnown = false; String softTipName = null;
        dbgPages++;
        for (int slot = 0; slot < 54 && slot < menu.field_7761.size(); slot++) {
            if (slot == NEXT_SLOT || slot == BACK_SLOT || slot % 9 == 0) continue; // Seitentasten / Kategorie-Spalte
            var st = menu.field_7761.get(slot).method_7677();
            if (st.method_7960()) continue;
            // The registry path of the stack's item must equal the API material exactly.
            if (!class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals(t.material())) continue;
            dbgMat++;
            String have = AhApi.normalize(st.method_7964().getString());
            // Either name containing the other counts, unless one of them is empty.
            boolean nameOk = have.equals(wantName)
                || (!have.isEmpty() && !wantName.isEmpty()
                    && (have.contains(wantName) || wantName.contains(have)));
            boolean countOk = st.method_7947() == t.amount();
            String tip = tipOf(menu, slot);
            String ntip = AhApi.normalize(tip);
            Set<Long> nums = numbersIn(tip);
            // A seller, bid or buyout word, or any number of at least 1000, marks the tooltip as
            // showing auction data.
            boolean hasData = ntip.contains("verkaufer") || ntip.contains("gebot") || ntip.contains("sofortkauf");
            for (long n : nums) if (n >= 1000) { hasData = true; break; }
            if (hasData) formatKnown = true;
            // With no known seller name this check passes.
            boolean sellerOk = seller.isEmpty() || ntip.contains(seller)
                || (!rawSeller.isEmpty() && ntip.contains(rawSeller));
            // Sofortkauf muss vorkommen, wenn die API einen meldet; dazu ein
            // passendes Gebot oder ein passender Einstiegspreis.
            boolean buyOk = t.buyout() <= 0 || nums.contains(Math.round(t.buyout()));
            // A sale with neither bid nor start price passes, and an open bid passes on the words
            // "aktuelles gebot" alone.
            boolean bidOk = (t.bid() > 0 && nums.contains(Math.round(t.bid())))
                || (t.start() > 0 && nums.contains(Math.round(t.start())))
                || (t.bid() > 0 && ntip.contains("aktuelles gebot"))
                || (t.bid() <= 0 && t.start() <= 0); // Verkauf: kein Gebot offen
            // Example: a known seller matches (4), the buyout matches (3), the bid matches (3),
            // plus name and count, for at most 12.
            int dataScore = (sellerOk && !seller.isEmpty() ? 4 : 0) + (buyOk && t.buyout() > 0 ? 3 : 0)
                + (bidOk ? 3 : 0);
            int score = dataScore + (nameOk ? 1 : 0) + (countOk ? 1 : 0);
            Diag.log("ah-find-" + dbgSearch, 60, "AH-Kandidat Platz " + slot + ": Name=" + nameOk + " Verkaeufer=" + sellerOk
                + " Sofortkauf=" + buyOk + " Gebot=" + bidOk + " Menge=" + countOk + " Tooltip=" + tip.replace('\n', '|'));
            // Among full data matches the highest score wins; a tie keeps the earlier slot.
            if (nameOk && sellerOk && buyOk && bidOk && score > bestScore) { bestScore = score; best = slot; }
            // Unlike sellerOk, this needs a known seller name actually present in the tooltip.
            boolean sellerReal = !seller.isEmpty() && ntip.contains(seller);
            boolean priceSig = (t.buyout() > 0 || t.bid() > 0 || t.start() > 0) && buyOk && bidOk
                && (t.buyout() <= 0 || nums.contains(Math.round(t.buyout())));
            // Nennt der Tooltip einen anderen Spieler als den erwarteten Verkaeufer,
            // wird der Platz uebersprungen.
            Matcher tm = Pattern.compile("Spieler:\\s*(\\S+)").matcher(tip);
            // A conflict needs a known seller that is not in the tooltip and a "Spieler:" line
            // naming someone.
            boolean sellerConflict = !seller.isEmpty() && !sellerReal && tm.find();
            if (sellerConflict && priceSig) {
                Diag.log("ah-seller-conflict-" + dbgSearch, 20, "AH-Suche: Platz " + slot
                    + " hat passenden Preis, aber anderen Verkaeufer (" + tm.group(1)
                    + " statt " + sellerName + ") - uebersprungen");
            }
            // A slot in conflict never becomes a price-signature match.
            boolean softOk = !sellerConflict && ((priceSig && (nameOk || sellerReal))
                // Nach neu geladenen Daten reicht auch der Sofortkauf-Preis mit Name oder Menge.
                || (retried && t.buyout() > 0 && nums.contains(Math.round(t.buyout()))
                    && (nameOk || countOk)));
            if (softOk) {
                // Bei mehreren Kandidaten gewinnt der mit den meisten Uebereinstimmungen.
                int sc = (nameOk ? 2 : 0) + (countOk ? 2 : 0) + (sellerReal ? 3 : 0);
                // The first candidate or a strictly higher score wins, so ties keep the earlier
                // slot.
                if (soft < 0 || sc > softScore) {
                    soft = slot; softScore = sc;
                    Matcher pm = Pattern
                        .compile("Spieler:\\s*(\\S+)").matcher(tip);
                    softTipName = pm.find() ? pm.group(1) : null;
                }
            }
            // Exakt = Name UND Menge stimmen; Naeherung = nur Name.
            if (nameOk && countOk && strictFirst < 0) strictFirst = slot;
            else if (nameOk && looseFirst < 0) looseFirst = slot;
        }
        // Full data match first, then price signature.
        if (best >= 0) return best;
        if (soft >= 0) {
            Diag.log("ah-soft-hit", 20, "AH-Suche: Treffer ueber Preis-Signatur auf Platz " + soft + " (Verkaeufer laut Tooltip: " + softTipName + ", erwartet: " + sellerName + ")");
            // Den Spielernamen aus dem Tooltip fuer diesen Verkaeufer merken.
            if (softTipName != null && !noSeller && t.seller() != null && t.seller().length() >= 32)
                NameResolver.learn(t.seller(), softTipName);
            // The name is learned only when the seller value has at least 32 characters and is not
            // zero.
            return soft;
        }
        // Konnten wir das Tooltip-Format lesen, zaehlt nur ein Treffer ueber die
        // Daten; kein Rueckfall auf den Namen.
        if (formatKnown) return -1;
        // Otherwise a name and count match before a name-only match.
        if (strictFirst >= 0) return strictFirst;
        if (looseFirst >= 0) { Opcore.LOGGER.info("[OPCore] AH-Suche: Treffer ueber Name (Menge wich ab)"); return looseFirst; }
        return -1;
    }

    /**
     * Erster der angegebenen Plätze, in dessen Tooltip der Verkaeufer steht;
     * sonst -1.
     */
    private static int pickBySeller(class_1703 menu,
                                    List<Integer> slots, String seller) {
        if (seller.isEmpty() || slots.isEmpty()) return -1;
        class_310 mc = class_310.method_1551();
        for (int slot : slots) {
            StringBuilder tip = new StringBuilder();
            try {
                for (var line : class_437.method_25408(mc, menu.field_7761.get(slot).method_7677()))
                    tip.append(line.getString()).append(' ');
            } catch (Throwable ignored) {}
            if (AhApi.normalize(tip.toString()).contains(seller)) return slot;
        }
        return -1;
    }
}
