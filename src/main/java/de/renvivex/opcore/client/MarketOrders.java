/*
 * Drives the client through a server marketplace window that lists the player's own buy and sell
 * orders: it detects that window, covers it with MarketOrdersScreen, pages both listing areas
 * through their arrow slots, and parses each tooltip into an Order. All state is static and is
 * advanced by tick() at the end of each client tick, in a fixed priority: reopening, checking a
 * new window, the cancel dialog, the anvil step, claiming, then page reading. Claim or cancel
 * calls made during a read are parked in queued and run at DONE. The view reads orders() and
 * groups(), and version invalidates the group cache.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2855;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Liest die eigenen Marktplatz-Auftraege vollstaendig ein, holt sie ab oder bricht sie ab. */
@Environment(EnvType.CLIENT)
public final class MarketOrders {

    /**
     * One parsed order tooltip. amount falls back to the second number of the filled line and
     * total to price times amount. collectable counts items in the collect block and money sums
     * its money lines. claimable is set when either is positive or the tooltip mentions
     * "Einzusammeln".
     */
    @Environment(EnvType.CLIENT)
    public record Order(boolean sell, String material, String name, class_1799 stack, long amount, long filled,
                        double price, double total, String status, long collectable, boolean claimable, double money) {}

    /**
     * Aggregate, built by buildGroups, of every non-empty order on one side (sell or buy) that
     * shares material and display name; the counters are plain sums over those orders.
     */
    @Environment(EnvType.CLIENT)
    public static final class Group {
        public final boolean sell;
        public final String material;
        public final String name;
        public final class_1799 stack;
        public int orders, claimable;
        public long amount, filled, collectable;
        /**
         * value sums each order's total, and priceWeighted sums price times amount so that
         * avgPrice can return an amount-weighted mean.
         */
        public double value, priceWeighted;
        /**
         * Counts orders per status text in first-seen order; an empty status is counted under "?".
         */
        public final Map<String, Integer> status = new LinkedHashMap<>();

        /**
         * Takes the identity fields from the first order of the group; every counter starts at
         * zero and is filled by buildGroups.
         */
        Group(Order o) { this.sell = o.sell(); this.material = o.material(); this.name = o.name(); this.stack = o.stack(); }

        /**
         * An amount of 100 with filled 130 gives 0 rather than -30.
         */
        public long open() { return Math.max(0L, amount - filled); }
        /**
         * Example: orders of 10 at 2.0 and 30 at 4.0 give priceWeighted 140 and amount 40, so 3.5.
         * A group with amount 0 returns 0.0 instead of dividing by zero.
         */
        public double avgPrice() { return amount <= 0L ? 0.0 : priceWeighted / amount; }
    }

    /**
     * Only the first three accepted order tooltips are dumped raw to the log; nothing in this
     * class resets the counter, not even a disconnect.
     */
    private static int rawLogged = 0;
    private static final Pattern NUM = Pattern.compile("([\\d.]+)");
    private static final Pattern AMOUNT = Pattern.compile("Anzahl:\\s*([\\d.]+)");
    /**
     * parse rejects any tooltip without an "Erfüllt: x / y" line. Group 2 is the order size that
     * is used when no Anzahl line exists.
     */
    private static final Pattern FILLED = Pattern.compile("Erf\\u00fcllt:\\s*([\\d.]+)\\s*/\\s*([\\d.]+)");
    private static final Pattern PRICE = Pattern.compile("Preis pro Item:\\s*([\\d.,]+)\\s*\\$");
    private static final Pattern TOTAL = Pattern.compile("Gesamtwert:\\s*([\\d.,]+)\\s*\\$");
    private static final Pattern STATUS = Pattern.compile("Status:\\s*(\\S+)");
    /**
     * COLLECT_MONEY matches a dash line whose number is followed by "$", and COLLECT matches one
     * whose number is followed by "x" and whitespace. For example "- 705.591$" hits only
     * COLLECT_MONEY and "- 16x Stein" only COLLECT.
     */
    private static final Pattern COLLECT_MONEY = Pattern.compile("^\\s*[-\\u2013]\\s*([\\d.,]+)\\s*\\$");
    private static final Pattern COLLECT = Pattern.compile("^\\s*[-\\u2013]\\s*([\\d.]+)x\\s");

    /**
     * Slot indices of the page arrows for the upper area (slots 0-26) and the lower area (27-44).
     * Their items are part of each page signature and are clicked to turn pages.
     */
    private static final int ARROW_A = 26, ARROW_B = 44;
    /**
     * Number of ticks page() and claimTick wait for a click to change anything before they treat
     * the area as finished.
     */
    private static final int TIMEOUT = 30;

    @Environment(EnvType.CLIENT)
    private enum Phase { IDLE, FIRST, PAGE_A, PAGE_B, DONE }

    /**
     * FIRST reads both areas of the opened page, PAGE_A and then PAGE_B page through one area
     * each, and DONE publishes the result; IDLE means no read is running.
     */
    private static Phase phase = Phase.IDLE;
    /**
     * awaiting stays true from an arrow click until the next page has been judged.
     */
    private static boolean awaiting;
    /**
     * wait skips whole ticks before reading; waited counts the ticks spent awaiting without any
     * change.
     */
    private static int wait, waited;
    private static int pagesA, pagesB;
    /**
     * Signature and container id recorded just before the last arrow click; a difference in either
     * one shows that the page moved.
     */
    private static String lastSig = "";
    private static int lastCid = -1;
    /**
     * Signatures of the pages already read, prefixed "A" or "B" per area, so that a page seen
     * twice ends its area when the arrow carries page numbers.
     */
    private static final Set<String> seen = new HashSet<>();

    /** Fertig eingelesene Auftraege (immer konsistenter Stand). */
    private static List<Order> orders = new ArrayList<>();
    /** Liste waehrend eines neuen Ladevorgangs - ersetzt orders erst, wenn alles gelesen ist. */
    private static List<Order> building = orders;
    /** Erhoeht sich bei jeder Daten-Aenderung. */
    private static int version = 0;
    /** Gruppen-Cache, damit das Rendern nicht jeden Frame neu zusammenrechnet. */
    private static final Map<String, List<Group>> groupCache = new HashMap<>();
    /**
     * Version for which the cache was filled. The value -1 makes the first groups() call clear and
     * rebuild it.
     */
    private static int groupCacheVersion = -1;

    /**
     * The own view while a session is active; AFTER_INIT hands it new server screens through
     * setOrig, and stop() and showOriginal() clear it.
     */
    private static MarketOrdersScreen screen;
    static class_437 front;       // eigene Ansicht, die vor dem Server-Fenster steht (sonst null)
    /**
     * Held true only while showOriginal switches screens, so that the AFTER_INIT handler and
     * tick() leave that switch alone.
     */
    private static boolean suppress = false;   // Original anzeigen: kein Ueberdecken

    /** Gerade geschlossen (< 1,5 s)? Verhindert das sofortige erneute Ueberdecken. */
    private static boolean justClosed() { return System.currentTimeMillis() - closedAt < 1500L; }
    /**
     * Set by stop(). justClosed() compares against it, so a window opened within 1500 ms of
     * stopping is not covered again.
     */
    private static long closedAt = 0L;
    /** Originalansicht manuell geoeffnet: nicht mehr ueberdecken, bis das Fenster zu ist. */
    private static boolean originalMode = false;

    /** Fenster, bei dem noch geprueft wird, ob es Auftraege zeigt. */
    private static class_437 pendingCheck;
    /**
     * Counts the ticks since pendingCheck was set; tick() gives up on the window after 40.
     */
    private static int pendingTicks;

    private MarketOrders() {}

    /**
     * Hooks disconnect, screen initialisation and end of tick; every later step of this class runs
     * from these three callbacks or from fastPoll.
     */
    public static void register() {
        Opcore.LOGGER.info("[OPCore] Auftraege[v3] aktiv (Einstellung: {})", OpcoreConfig.ordersGuiEnabled);
        // On disconnect every session flag is reset and both list fields point to one fresh empty
        // list, so the next read after reconnecting writes straight into orders.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> { stop(); originalMode = false; suppress = false; orders = new ArrayList<>(); building = orders; version++; });

        // Runs after any screen initialises. The checks decide in turn whether to ignore the
        // screen, keep the own view in front, or mark the screen for a content check in tick().
        ScreenEvents.AFTER_INIT.register((client, scr, w, h) -> {
            if (suppress || originalMode || !OpcoreConfig.ordersGuiEnabled) return;
            if (!(scr instanceof class_465)) return;
            if (justClosed() && screen == null) return;     // sofortiges Neu-Oeffnen nach dem Schliessen unterdruecken

            // Beim Abholen wird der Amboss nicht angezeigt, die eigene Ansicht bleibt vorne.
            if (claiming && scr instanceof class_471) {
                // The switch is deferred with client.execute and done only if the class_471 screen
                // is still current and claiming still runs, so a screen that was replaced in the
                // meantime is left alone.
                client.execute(() -> { if (claiming && client.field_1755 == scr && front != null) client.method_1507(front); });
                return;
            }
            if (!scr.method_25440().getString().contains("Marktplatz")) return;      // normaler Server-Screen
            // A second marketplace screen while the own view exists comes from page clicks.
            // setOrig hands it to the view, and the view (or front) is set again without
            // restarting the read.
            if (screen != null && scr != screen) {
                // Neues Server-Fenster beim Blaettern: unsere Ansicht wieder davorsetzen, ohne Neueinlesen.
                screen.setOrig(scr);
                Opcore.LOGGER.info("[OPCore] Auftraege[v3]: neues Server-Fenster beim Blaettern, Ansicht wird wieder davorgesetzt");
                client.execute(() -> { if (screen != null && client.field_1755 == scr) client.method_1507(front != null ? front : screen); });
                return;
            }
            // Neues Marktplatz-Fenster: erst pruefen, ob der Inhalt ueberhaupt Auftraege zeigt.
            pendingCheck = scr;
            // Restarting the counter gives each new marketplace window its own 40 ticks in tick()
            // to show an order.
            pendingTicks = 0;
            Opcore.LOGGER.info("[OPCore] Auftraege: Marktplatz-Fenster '{}' erkannt, warte auf Inhalt", scr.method_25440().getString());
        });
        ClientTickEvents.END_CLIENT_TICK.register(MarketOrders::tick);
    }

    /**
     * Returns the live published list. During a reload it stays the old complete list until DONE
     * swaps in building.
     */
    public static List<Order> orders() { return orders; }
    /**
     * True only in FIRST, PAGE_A or PAGE_B.
     */
    public static boolean loading() { return phase != Phase.DONE && phase != Phase.IDLE; }
    public static String progress() { return "Seite " + pagesA + " (Verkauf) / " + pagesB + " (Kauf)"; }

    /**
     * Ends every session: it records the close time for justClosed(), drops the parked action, the
     * reopen callback, a pending check and both views, and returns reading and claiming to idle.
     * The orders themselves are kept.
     */
    public static void stop() { closedAt = System.currentTimeMillis(); queued = null; reopenStage = 0; afterReopen = null; cancelStage = 0; phase = Phase.IDLE; pendingCheck = null; screen = null; front = null; claiming = false; }

    private static void start() {
        // Starts a read at FIRST with a two-tick delay and empty signatures, so the first page is
        // taken fresh.
        phase = Phase.FIRST;
        awaiting = false;
        wait = 2;
        waited = 0;
        pagesA = 0;
        pagesB = 0;
        lastSig = "";
        seen.clear();
        // With nothing loaded, orders go straight into the displayed list and appear while
        // reading; otherwise the old list stays visible until DONE replaces it.
        if (orders.isEmpty()) {
            building = orders;                 // erster Einlesevorgang: direkt in der Anzeige-Liste
        } else {
            building = new ArrayList<>();      // Neu-Laden: getrennt eintragen, erst fertig wenn alles gelesen ist
        }
        // Bumps version so that the group cache is rebuilt from the current list.
        version++;
    }

    /** „Original“: Server-Fenster dauerhaft offen lassen, auch beim Blaettern. */
    static void showOriginal(class_437 orig) {
        // Every pending action and session is cleared before the switch, so tick() neither covers
        // the window again nor continues a claim on it.
        queued = null; reopenStage = 0; afterReopen = null; cancelStage = 0; cancelMode = false;
        suppress = true;                 // verhindert das sofortige Ueberdecken durch unseren Autostart
        phase = Phase.IDLE; pendingCheck = null; screen = null; front = null; claiming = false;
        originalMode = true;             // Ansicht manuell geoeffnet: das Fenster NICHT mehr ueberdecken
        // The finally block lowers suppress even when the screen switch throws, so later windows
        // can be covered again.
        try {
            class_310.method_1551().method_1507(orig);
        } finally {
            suppress = false;
        }
    }

    /**
     * Counts the ticks during a read in which no large container is open; after more than 20 the
     * read drops to IDLE.
     */
    private static int transientTicks = 0;
    private static long emptySince = 0L;

    /** true, solange der Bereich leer ist, hoechstens ~400 ms lang. */
    private static boolean stillEmpty(class_1703 menu, int from, int to) {
        if (!rangeEmpty(menu, from, to)) { emptySince = 0L; return false; }
        long now = System.nanoTime();
        if (emptySince == 0L) emptySince = now;
        if (now - emptySince < 400_000_000L) return true;
        emptySince = 0L;
        return false;
    }

    /** true, wenn in den Slots des Bereichs (ohne rechte Randspalte) kein Item liegt. */
    private static boolean rangeEmpty(class_1703 menu, int from, int to) {
        for (int i = from; i <= to && i < menu.field_7761.size(); i++) {
            if (i % 9 == 8) continue;
            if (!menu.field_7761.get(i).method_7677().method_7960()) return false;
        }
        return true;
    }

    /** Sofort weiterarbeiten, sobald ein neues Fenster (andere Container-Id) angekommen ist. */
    public static void fastPoll() {
        // Lets a caller react in the same tick that a new container arrives. tick() runs early
        // only when a flow is waiting for a click result and the current container id differs from
        // the id recorded before that click.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_1703 cur = mc.field_1724.field_7512;
        if (cur == mc.field_1724.field_7498 || cur.field_7761.size() < 54) return;
        int cid = cur.field_7763;
        // There is one condition per flow: page reading (lastCid), claiming after a click
        // (cLastCid), cancel stage 1 waiting for the dialog (cancelCid) and cancel stage 2 waiting
        // after a button click (cancelClickCid).
        boolean go = awaiting && phase != Phase.IDLE && phase != Phase.DONE && cid != lastCid
                || claiming && cAwait && cid != cLastCid || claiming && cancelStage == 1 && cid != cancelCid
                || claiming && cancelStage == 2 && cid != cancelClickCid;
        if (go) tick(mc);
    }

    private static int cancelClickCid = -1;

    /** Steht in dem Slot ein Pfeil? (Papier-Item) */
    private static boolean isArrow(class_1703 menu, int slot) {
        // An arrow is recognised by the item id path "paper"; a slot beyond the menu size counts
        // as no arrow.
        if (slot >= menu.field_7761.size()) return false;
        class_1799 st = menu.field_7761.get(slot).method_7677();
        return !st.method_7960() && class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals("paper");
    }

    // Seite gilt als angekommen, sobald beide Pfeil-Slots gefuellt sind - spaetestens nach 500 ms.
    private static long completeSince = 0L;

    /**
     * A menu of 44 slots or fewer has no arrow slots and counts as complete. Otherwise both arrow
     * slots must hold an item, or 500 ms must have passed since the first incomplete check.
     * completeSince is shared by page() and claimTick and is reset whenever this returns true.
     */
    private static boolean complete(class_1703 menu) {
        if (menu.field_7761.size() <= ARROW_B) return true;
        boolean ok = !menu.field_7761.get(ARROW_A).method_7677().method_7960()
                && !menu.field_7761.get(ARROW_B).method_7677().method_7960();
        if (ok) { completeSince = 0L; return true; }
        long now = System.nanoTime();
        if (completeSince == 0L) completeSince = now;
        if (now - completeSince >= 500_000_000L) { completeSince = 0L; return true; }
        return false;
    }

    /** Debug: Pfeil-Slots protokollieren, damit Namen/Tooltip sichtbar sind. */
    private static void logArrow(class_1703 menu) {
        for (int slot : new int[]{ARROW_A, ARROW_B}) {
            if (slot >= menu.field_7761.size()) continue;
            class_1799 a = menu.field_7761.get(slot).method_7677();
            Opcore.LOGGER.info("[OPCore] Auftraege: Pfeil Slot {}: {} '{}' Tooltip: {}", slot,
                    a.method_7960() ? "-" : class_7923.field_41178.method_10221(a.method_7909()).method_12832(),
                    a.method_7964().getString(), loreText(a).replace('\n', '|'));
        }
    }

    /**
     * Builds a text fingerprint of one area. Each slot, except the right column, adds either "-"
     * or its name, count and the hash of its lore component, followed by "|". Two reads are equal
     * only if every slot looks the same.
     */
    private static String sig(class_1703 menu, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to && i < menu.field_7761.size(); i++) {
            if (i % 9 == 8) continue;
            class_1799 st = menu.field_7761.get(i).method_7677();
            sb.append(st.method_7960() ? "-" : st.method_7964().getString() + st.method_7947()
                    + Objects.hashCode(st.method_58694(class_9334.field_49632)))
              .append('|');
        }
        // Pfeil-Slot einbeziehen, damit gleich aussehende Seiten unterscheidbar bleiben.
        int ar = (from < 27) ? ARROW_A : ARROW_B;
        // Areas starting below 27 use ARROW_A and all others ARROW_B; for example sig(menu, 27,
        // 44) appends the item in slot 44 after "#".
        if (ar < menu.field_7761.size()) {
            class_1799 a = menu.field_7761.get(ar).method_7677();
            sb.append("#").append(a.method_7960() ? "-" : a.method_7964().getString()
                    + Objects.hashCode(a.method_58694(class_9334.field_49632)));
        }
        return sb.toString();
    }

    /** Vereinheitlicht Tooltip-Text: Farbcodes weg, Leerraum zu Leerzeichen, unsichtbare
     *  Formatzeichen weg, fremde Ziffern auf 0-9. */
    static String normalize(String in) {
        // Newlines are kept so that callers can split the text into lines.
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '\n') { out.append(c); continue; }
            // "§" and the character after it are both dropped, so "§aAktiv" becomes "Aktiv".
            if (c == '\u00a7') { i++; continue; }     // Farbcode weg
            if (Character.isSpaceChar(c) || Character.isWhitespace(c)) { out.append(' '); continue; }
            if (Character.getType(c) == Character.FORMAT) continue;   // unsichtbare Formatzeichen weg
            // Digits outside ASCII are mapped to their ASCII value, because the patterns use \d,
            // which in Java matches only 0-9 by default.
            if (c > 0x7F && Character.isDigit(c)) { out.append(Character.forDigit(Character.digit(c, 10), 10)); continue; }
            out.append(c);
        }
        return out.toString();
    }

    private static String loreText(class_1799 st) {
        // Joins the text of each lore line with a trailing newline and normalizes it. A stack
        // without the lore component yields "", which parse rejects.
        class_9290 l = st.method_58694(class_9334.field_49632);
        if (l == null) return "";
        StringBuilder sb = new StringBuilder();
        for (class_2561 c : l.comp_2400()) sb.append(c.getString()).append('\n');
        return normalize(sb.toString());
    }

    /** Deutsche Zahl -> Zahlenwert (Punkt = Tausender, Komma = Dezimal). */
    private static double deNumber(String s) {
        // Dots are removed as thousands separators and the comma becomes the decimal point, so
        // "1.234,5" gives 1234.5 and "705.591" gives 705591.0. Unparsable text yields 0.0 instead
        // of an exception.
        try { return Double.parseDouble(s.replace(".", "").replace(",", ".")); } catch (NumberFormatException e) { return 0.0; }
    }
    /**
     * The cast truncates toward zero, so "2,9" gives 2.
     */
    private static long deLong(String s) { return (long) deNumber(s); }

    /**
     * Returns null for an empty stack and for any tooltip that is not an order. Only a tooltip
     * whose first line is exactly "Verkaufsangebot" or "Kaufauftrag" and that holds the filled and
     * status lines becomes an Order.
     */
    static Order parse(class_1799 st) {
        if (st.method_7960()) return null;
        String lore = loreText(st);
        String first = lore.split("\n", 2)[0].trim();
        boolean sell = first.equals("Verkaufsangebot");
        boolean buy = first.equals("Kaufauftrag");
        if (!sell && !buy) return null;                                  // kein Auftrag
        // Because both lines are checked here, the later FILLED and STATUS matches on the same
        // text are sure to find something.
        if (!FILLED.matcher(lore).find() || !STATUS.matcher(lore).find()) return null;

        if (rawLogged < 3) {                                             // Rohdaten + Komponenten einige Male protokollieren
            rawLogged++;
            StringBuilder raw = new StringBuilder();
            for (char ch : lore.toCharArray()) raw.append(ch == '\n' ? "|" : ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
            Opcore.LOGGER.info("[OPCore] Auftraege: Roh-Tooltip: {}", raw);
            String comps = String.valueOf(st.method_57353());
            Opcore.LOGGER.info("[OPCore] Auftraege: Komponenten: {}", comps.length() > 1500 ? comps.substring(0, 1500) : comps);
        }
        long amount = 0L, filled = 0L, collect = 0L;
        double money = 0.0, price = 0.0, total = 0.0;
        String status = "";
        Matcher m = AMOUNT.matcher(lore);
        if (m.find()) amount = deLong(m.group(1));
        m = FILLED.matcher(lore);
        // Example: "Erfüllt: 40 / 100" with no Anzahl line gives filled 40 and amount 100.
        if (m.find()) { filled = deLong(m.group(1)); if (amount == 0L) amount = deLong(m.group(2)); }
        m = PRICE.matcher(lore);
        if (m.find()) price = deNumber(m.group(1));
        m = TOTAL.matcher(lore);
        if (m.find()) total = deNumber(m.group(1));
        m = STATUS.matcher(lore);
        if (m.find()) status = m.group(1);

        // Einsammelbar-Block unten im Tooltip ("- 16x ...")
        boolean inCollect = false;
        // Only the lines after the "Einsammelbar" header are inspected. The loop stops at the
        // first blank line there, and other lines that match neither pattern are skipped.
        for (String line : lore.split("\n")) {
            if (line.trim().startsWith("Einsammelbar")) { inCollect = true; continue; }
            if (!inCollect) continue;
            // A space is appended because COLLECT needs whitespace after "x", so a line that ends
            // in "- 16x" still counts 16.
            Matcher c = COLLECT.matcher(line + " ");
            Matcher cm = COLLECT_MONEY.matcher(line);
            if (c.find()) collect += deLong(c.group(1));
            else if (cm.find()) money += deNumber(cm.group(1));          // Geld-Eintrag "- 705.591$"
            else if (line.trim().isEmpty()) break;
        }
        String material = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
        // When there is no Gesamtwert line, total is price times amount; 64 items at 2,5 give
        // 160.0.
        return new Order(sell, material, st.method_7964().getString(), st.method_46651(1),
                amount, filled, price, total == 0.0 ? price * amount : total, status, collect,
                collect > 0L || money > 0.0 || lore.contains("Einzusammeln"), money);
    }

    /**
     * Parses one area into building and returns how many orders were added. Slots with index % 9
     * == 8, such as 8, 17 and 26, are skipped as the right edge column.
     */
    private static int addPage(class_1703 menu, int from, int to) {
        int n = 0;
        for (int i = from; i <= to && i < menu.field_7761.size(); i++) {
            if (i % 9 == 8) continue;
            Order o = parse(menu.field_7761.get(i).method_7677());
            if (o != null) { building.add(o); n++; }
        }
        return n;
    }

    /**
     * Called at the end of every client tick and from fastPoll. The early returns set the
     * priority: the reopen flow, then a pending window check, then the cancel, anvil and claim
     * steps, and only then page reading, so at most one of these flows acts per call.
     */
    private static void tick(class_310 mc) {
        // Originalansicht endet, sobald kein Container-Fenster mehr offen ist.
        if (originalMode && !(mc.field_1755 instanceof class_465)) originalMode = false;
        if (mc.field_1724 == null) return;

        // Kein Fenster offen: eigene Ansicht wieder zeigen.
        if (front != null && mc.field_1755 == null && !originalMode && !suppress && OpcoreConfig.ordersGuiEnabled) {
            // When no screen is open during an active session, the own view is put back unless the
            // original view was chosen or the feature is switched off.
            mc.method_1507(front);
        }
        class_1703 menu = mc.field_1724.field_7512;

        // Reopening returns early, so nothing else runs until the order window is back or
        // reopenTick gives up.
        if (reopenStage > 0) { reopenTick(mc, menu); return; }
        if (phase == Phase.IDLE && pendingCheck != null) {
            // The check is dropped when another screen has taken over, a session already exists,
            // or stop() ran in the last 1500 ms.
            if (mc.field_1755 != pendingCheck || screen != null || justClosed()) { pendingCheck = null; return; }
            // The counter grows once per tick while the window stays current; past 40 the window
            // is left as a normal menu.
            if (++pendingTicks > 40) {                       // ~2 s kein Auftrags-Inhalt -> normales Menue
                Opcore.LOGGER.info("[OPCore] Auftraege: kein Auftrags-Inhalt gefunden (Slots={}) - normales Fenster bleibt", menu.field_7761.size());
                pendingCheck = null; return;
            }
            if (menu.field_7761.size() < 54) return;         // Inhalt kommt noch
            boolean found = false;                           // irgendein echter Auftrag mit Status?
            // A single parseable order among slots 0-44 is enough to take over the window.
            for (int i = 0; i < 45 && !found; i++) found = parse(menu.field_7761.get(i).method_7677()) != null;
            if (!found) return;
            // pendingCheck is cleared before start(), so this branch does not run a second time
            // for the same window.
            class_437 orig = pendingCheck; pendingCheck = null;
            Opcore.LOGGER.info("[OPCore] Auftraege: Auftrags-Fenster erkannt, lese Seiten");
            start();
            screen = new MarketOrdersScreen(orig);
            front = screen;
            mc.method_1507(screen);
            return;
        }
        // cancelStage is only raised inside a claim run in cancel mode, and the dialog is handled
        // before the menu checks below.
        if (claiming && cancelStage > 0) { cancelTick(mc, menu); return; }
        // A class_1706 menu during claiming is handled by anvilTick.
        if (claiming && menu instanceof class_1706) { anvilTick(mc, menu); return; }
        if (claiming) {
            // Leaving that menu resets its phase and makes claimTick check the filter and the seen
            // pages again.
            if (aPhase != 0) { aPhase = 0; cFilterOk = false; cFilterClicks = 0; cSeen.clear(); }   // nach dem Amboss den Filter neu pruefen
            if (menu.field_7761.size() >= 54 && menu != mc.field_1724.field_7498) { claimTick(mc, menu); return; }
            // Any smaller menu, or field_7498, ends claiming; the first five slots are logged to
            // show what opened instead.
            claiming = false;                                 // anderes Fenster: aufhoeren
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.min(5, menu.field_7761.size()); i++) {
                class_1799 it = menu.field_7761.get(i).method_7677();
                sb.append(" [").append(i).append(": ").append(it.method_7960() ? "-" : class_7923.field_41178.method_10221(it.method_7909()).method_12832() + " '" + it.method_7964().getString() + "'").append("]");
            }
            Opcore.LOGGER.info("[OPCore] Auftraege: Abholen -> anderes Fenster: Typ={} Titel='{}' Slots={}{}",
                    menu.getClass().getSimpleName(), mc.field_1755 == null ? "-" : mc.field_1755.method_25440().getString(), menu.field_7761.size(), sb);
            return;
        }
        if (phase == Phase.IDLE || phase == Phase.DONE) return;
        // A read only continues on a menu of at least 54 slots that is not field_7498; after more
        // than 20 ticks without one it stops at IDLE.
        if (menu.field_7761.size() < 54 || menu == mc.field_1724.field_7498) { if (++transientTicks > 20) phase = Phase.IDLE; return; }
        transientTicks = 0;
        // Delay ticks set by start() and by area changes are spent here before any slot is read.
        if (wait > 0) { wait--; return; }
        int n0 = building.size();

        switch (phase) {
            case FIRST -> {
                // Erste Seite: nur weiter, wenn beide Bereiche angekommen sind.
                if (!complete(menu)) return;
                // The first page yields both areas at once, so both page counters start at 1.
                addPage(menu, 0, 26);
                addPage(menu, 27, 44);
                pagesA = 1;
                pagesB = 1;
                logArrow(menu);
                // The first-page signatures go into seen, so a numbered arrow that cycles back to
                // page 1 ends its area.
                seen.add("A" + sig(menu, 0, 26));
                seen.add("B" + sig(menu, 27, 44));
                phase = Phase.PAGE_A;
                Opcore.LOGGER.info("[OPCore] Auftraege: Seite 1 gelesen, {} Auftraege, Pfeil A={} Pfeil B={}",
                        orders.size(), isArrow(menu, ARROW_A), isArrow(menu, ARROW_B));
            }
            case PAGE_A -> page(mc, menu, ARROW_A, 0, 26, "A", Phase.PAGE_B);
            case PAGE_B -> page(mc, menu, ARROW_B, 27, 44, "B", Phase.DONE);
            default -> {}
        }
        // Any newly added order bumps version, so the group cache also shows partial progress.
        if (n0 != building.size()) version++;
        if (phase == Phase.DONE) {
            // On a reload the finished list replaces orders only here; on a first read both fields
            // already hold the same list.
            if (building != orders) { orders = building; }     // erst hier ist der Stand konsistent
            version++;
            // A parked claim or cancel runs after publishing, so it works on the complete orders
            // list.
            Runnable r = queued; queued = null;
            if (r != null) r.run();         // geparkte Aktion jetzt starten
        }

        if (phase == Phase.DONE) Opcore.LOGGER.info("[OPCore] Auftraege: fertig, {} Auftraege auf {} + {} Seiten",
                orders.size(), pagesA, pagesB);
    }

    /** true, wenn im Pfeil-Item eine Zahl steht (Seitenzahl). */
    private static boolean arrowHasPageNumber(class_1703 menu, int arrow) {
        // True when the arrow's name or lore contains any digit; only then is a repeated signature
        // treated as wrapping around.
        if (arrow >= menu.field_7761.size()) return false;
        class_1799 a = menu.field_7761.get(arrow).method_7677();
        if (a.method_7960()) return false;
        return (a.method_7964().getString() + loreText(a)).matches("(?s).*\\d.*");
    }

    /**
     * One paging step for an area. When awaiting, it first decides whether the clicked arrow
     * produced a new page and reads it; then it clicks the arrow again. The area ends when the
     * arrow is gone, nothing changes for TIMEOUT ticks, a numbered arrow shows a known page, or
     * more than 120 pages were read in total.
     */
    private static void page(class_310 mc, class_1703 menu, int arrow, int from, int to, String id, Phase next) {
        if (awaiting) {
            String s = sig(menu, from, to);
            // A new container id counts as moved even when the slots look the same.
            boolean moved = menu.field_7763 != lastCid || !s.equals(lastSig);
            if (moved && !complete(menu)) return;                                  // Seite kommt noch an
            // An unchanged page is checked again for up to 30 ticks before the area is treated as
            // finished.
            if (!moved && ++waited < TIMEOUT) return;
            awaiting = false;
            if (!moved) { phase = next; wait = 0; return; }                        // nichts mehr: Bereich fertig
            // Mit Seitenzahl am Pfeil: bereits gesehene Seite heisst Bereich zu Ende.
            if (arrowHasPageNumber(menu, arrow) && !seen.add(id + s)) {
                phase = next; wait = 0; return;
            }
            // The new page is appended to building and counted; the arrow details are logged for
            // the first six pages in total.
            addPage(menu, from, to);
            if (id.equals("A")) pagesA++; else pagesB++;
            if (pagesA + pagesB <= 6) logArrow(menu);
            // Example: 70 sell pages plus 51 buy pages make 121, which ends the area even if the
            // arrow keeps producing new signatures.
            if (pagesA + pagesB > 120) { phase = next; return; }               // Sicherheitsnetz
        }
        if (!isArrow(menu, arrow)) { Opcore.LOGGER.info("[OPCore] Auftraege: kein Pfeil in Slot {} - Bereich {} fertig", arrow, id); phase = next; wait = 0; return; }
        // The state before the click is stored so that the next call can detect the change; the
        // click is button 0 on the arrow slot.
        lastSig = sig(menu, from, to);
        lastCid = menu.field_7763;
        awaiting = true;
        waited = 0;
        mc.field_1761.method_2906(menu.field_7763, arrow, 0, class_1713.field_7790, mc.field_1724);
    }

    // ===== Automatisches Abholen =====
    /** 1 = hoechstens claimAmount Stueck, sonst alles. */
    public static int claimMode = 0;
    /**
     * Upper limit per claim run in mode 1; begin() copies it into claimRemaining and clamps
     * negative values to 0.
     */
    public static long claimAmount = 64L;
    private static long claimRemaining;
    /**
     * Amount chosen for the current entry; anvilTick types it, with a minimum of 1.
     */
    private static long pendingAmount;
    private static boolean cFilterOk;                 // Filter ist gesetzt
    private static boolean cFinishing;                // Nachklapp-Schritt laeuft: Filter auf Original zurueckstellen
    private static boolean cOrigRead;                 // Original-Filterstellung schon abgelesen
    private static String cOrigFilter = "";           // Filterstellung vor dem Start
    private static int cFilterClicks, cFilterWait;    // Filter-Umstellen
    private static int claimedCount;                  // wieviele Eintraege abgeholt
    private static int cMode, cWaited, cWait, cClicks;
    private static char cSec;                         // 'A' oben, 'B' unten
    /**
     * Order in which the areas are searched; begin() reverses it when the hint points to buy
     * orders.
     */
    private static char[] secOrder = {'A', 'B'};
    private static int secIdx;
    /**
     * null means no preference; false puts the lower area first.
     */
    private static Boolean sellHint;
    private static String cLast = ""; private static int cLastCid = -1;
    private static final Set<String> cSeen = new HashSet<>();
    private static Runnable queued;               // Aktion, die nach dem aktuellen Laden dran ist
    private static boolean cancelMode;
    /**
     * Together with lastCancelOk, lets a cancel skip the filter step when the previous cancel
     * ended successfully.
     */
    public static boolean bulkFast;
    private static boolean lastCancelOk;
    private static int cancelStage;
    private static int cancelWait;
    private static int cancelCid;
    private static int cancelClicks;
    private static int cancelSlot;

    /**
     * Also true while the marketplace is being reopened, so callers see an action as busy.
     */
    public static boolean claiming() { return claiming || reopenStage > 0; }
    public static int claimedCount() { return claimedCount; }

    /** Gleicher Auftrag, unabhaengig von Fuellstand und Status? */
    static boolean sameKey(Order a, Order b) {
        // Ignores filled and status, so an order whose fill level or status changed between reads
        // still matches.
        return a.sell() == b.sell() && a.material().equals(b.material()) && a.name().equals(b.name()) && a.amount() == b.amount() && a.price() == b.price();
    }

    /**
     * Returns the index in orders, preferring an exact match over a sameKey match, or -1 if
     * neither is found.
     */
    private static int findLocal(Order o) {
        // erst exakt (same), dann nur nach Schluessel (sameKey)
        for (int k = 0; k < orders.size(); k++) if (same(orders.get(k), o)) return k;
        for (int k = 0; k < orders.size(); k++) if (sameKey(orders.get(k), o)) return k;
        return -1;
    }

    /** Abgeschlossen (Abgebrochen/Erfuellt) und nichts mehr einzusammeln? */
    public static boolean empty(Order o) {
        // Example: status "Erfüllt" with collectable 0 and money 0.0 counts as empty, while a
        // status starting with neither prefix is never empty, whatever it holds.
        String st = o.status().toLowerCase(Locale.ROOT);
        return (st.startsWith("abgebr") || st.startsWith("erf"))
                && o.collectable() <= 0L && o.money() <= 0.0;
    }

    /** Gruppen: ein Eintrag = alle Auftraege mit gleichem Material und Namen. */
    public static List<Group> groups(boolean sell, boolean includeCancelled) {
        // There is one cached list per combination of sell and includeCancelled, and any change of
        // version empties the whole cache first. Every caller gets the same list instance.
        if (groupCacheVersion != version) { groupCache.clear(); groupCacheVersion = version; }
        return groupCache.computeIfAbsent(sell + "|" + includeCancelled, k -> buildGroups(sell, includeCancelled));
    }

    /**
     * Groups by material and display name in first-seen order. Empty orders are left out in every
     * case, and cancelled ones are left out unless includeCancelled is set.
     */
    private static List<Group> buildGroups(boolean sell, boolean includeCancelled) {
        Map<String, Group> map = new LinkedHashMap<>();
        for (Order o : orders) {
            if (o.sell() != sell || empty(o)) continue;
            if (!includeCancelled && o.status().toLowerCase(Locale.ROOT).startsWith("abgebr")) continue;
            Group g = map.computeIfAbsent(o.material() + "|" + o.name(), k -> new Group(o));
            g.orders++;
            if (o.claimable()) g.claimable++;
            g.amount += o.amount();
            g.filled += o.filled();
            g.collectable += o.collectable();
            g.value += o.total();
            g.priceWeighted += o.price() * o.amount();
            g.status.merge(o.status().isEmpty() ? "?" : o.status(), 1, Integer::sum);
        }
        List<Group> out = new ArrayList<>(map.values());
        // abholbare zuerst, dann nach Wert absteigend
        out.sort((a, b) -> {
            // Example: a group with no claimable order worth 500 sorts after a claimable one worth
            // 10; within the same class the higher value comes first.
            int ca = a.claimable > 0 ? 0 : 1, cb = b.claimable > 0 ? 0 : 1;
            if (ca != cb) return Integer.compare(ca, cb);
            return Double.compare(b.value, a.value);
        });
        return out;
    }

    /**
     * Exact identity across reads: sameKey plus equal filled and status.
     */
    static boolean same(Order a, Order b) {
        return a.sell() == b.sell() && a.material().equals(b.material()) && a.name().equals(b.name())
                && a.amount() == b.amount() && a.filled() == b.filled() && a.price() == b.price() && a.status().equals(b.status());
    }

    // --- Auftrag abbrechen: Klick -> Bestaetigungsfenster "Abbrechen" -> abgebrochen ---
    private static String cancelSig = ""; private static int sameButtonWait, cancelMissTicks;

    // --- Einzelentnahme: Klick -> Amboss -> Anzahl eintragen -> Ergebnis entnehmen ---
    private static String aText = ""; private static int aPhase, aTicks, aTyped, aContainer;
    // 0 = Start, 1 = Anzahl tippen, 2 = auf Ergebnis im Slot warten, 3 = Abschluss abwarten
    private static boolean claiming; private static String cancelLore = "";
    /**
     * The order whose cancel is in progress; cancelEnd books the result on its local copy.
     */
    private static Order cancelTarget;
    /**
     * Used only in cancel mode, where claimTick first sets the filter to "Einsammelbar" and then
     * back to the original setting.
     */
    private static int cFilterStage;                   // 0 = auf Einsammelbar stellen, 1 = zurueck auf Original

    public static boolean queued() { return queued != null; }

    /** Passende Auftraege automatisch abholen. */
    public static void claim(Predicate<Order> match, boolean single) { claim(match, single, null); }

    /** Abholen mit Seitenhinweis (false = Kaufauftraege zuerst). */
    public static void claim(Predicate<Order> match, boolean single, Boolean hint) {
        // Only one claim, cancel or reopen can run at a time, and only while the own view exists;
        // any other call returns without effect.
        if (claiming || reopenStage > 0 || screen == null) return;   // nur ein Vorgang gleichzeitig
        // During a read the call is parked; a later parked call replaces an earlier one.
        if (loading()) { queued = () -> claim(match, single, hint); return; } // nach dem Laden dran
        // After reopening, the whole call is repeated, so every check runs again.
        if (needsReopen()) { startReopen(() -> claim(match, single, hint)); return; }
        sellHint = hint;
        cancelMode = false;
        begin(match, single);
    }

    /** Einen einzelnen Auftrag abbrechen. */
    public static void cancel(Order target) {
        // Works like claim() but in cancel mode: the predicate matches the target through
        // cancelMatch, single is true, and the hint points to the target's side.
        Opcore.LOGGER.info("[OPCore] Auftraege: Abbrechen angefordert ({}, claiming={}, Fenster={}, loading={})",
                target.name(), claiming, screen != null, loading());
        if (claiming || reopenStage > 0 || screen == null) return;
        if (loading()) { queued = () -> cancel(target); return; }   // wird nach dem Laden erledigt
        if (needsReopen()) { startReopen(() -> cancel(target)); return; }
        cancelMode = true; cancelStage = 0;
        sellHint = target.sell();
        begin(o -> cancelMatch(o, target), true);
    }

    /** Der Ziel-Auftrag oder derselbe mit leicht gewachsenem Fuellstand. */
    private static boolean cancelMatch(Order o, Order t) {
        // Example: a target with amount 1000 and filled 300 still matches a listed order with
        // filled 315, because the allowed growth is max(2, 1000/50) = 20; filled 290 does not
        // match.
        if (same(o, t)) return true;
        if (!sameKey(o, t) || !o.status().equals(t.status())) return false;
        long grow = o.filled() - t.filled();           // Wachsen erlaubt, Schrumpfen nicht
        return grow >= 0L && grow <= Math.max(2L, t.amount() / 50L);
    }

    /**
     * Any status that starts with neither "abgebr" nor "erf" can be cancelled.
     */
    private static boolean cancelable(Order o) {
        String st = o.status().toLowerCase(Locale.ROOT);
        return !st.startsWith("abgebr") && !st.startsWith("erf");
    }

    /**
     * Resets the claim state for a new run and sets claiming, which makes tick() call claimTick on
     * the next tick.
     */
    private static void begin(Predicate<Order> match, boolean single) {
        cFilterStage = 0; cancelStage = 0;
        claimRemaining = Math.max(0L, claimAmount);
        queued = null;
        // cFilterOk starts true only for a cancel with bulkFast set after a successful cancel,
        // which skips the filter step.
        aPhase = 0; cFilterOk = cancelMode && bulkFast && lastCancelOk; cFinishing = false; cOrigRead = false; cOrigFilter = ""; cFilterClicks = 0; cFilterWait = 0;
        claimMatch = match;
        claimSingle = single;
        claimedCount = 0;
        claiming = true;
        secOrder = (sellHint != null && !sellHint) ? new char[]{'B', 'A'} : new char[]{'A', 'B'};
        secIdx = 0; cSec = secOrder[0]; cSeen.clear();
        // The run idles one tick when the filter is already fine and two ticks otherwise.
        cAwait = false; cWait = cFilterOk ? 1 : 2; cTriedBack = false; cBackPhase = false; cClicks = 0;
        Opcore.LOGGER.info("[OPCore] Auftraege: Abholen gestartet (einzeln: {}, Modus {}, Menge {})", single, claimMode, claimAmount);
    }

    /**
     * Ends a run. When the filter was found on something other than "Einsammelbar", claiming stays
     * on with cFinishing set, so claimTick turns the filter back first.
     */
    private static void claimFinish(String why) {
        if (cancelMode) lastCancelOk = false;
        Opcore.LOGGER.info("[OPCore] Auftraege: Abholen beendet ({}), {} abgeholt", why, claimedCount);
        if (cOrigRead && !cOrigFilter.isEmpty() && !cOrigFilter.equalsIgnoreCase("Einsammelbar")) {
            cFinishing = true; cFilterClicks = 0; cFilterWait = 2; cAwait = false;  // erst Filter zurueckstellen
        } else claiming = false;
    }

    /** Trichter (Filter-Knopf) in der unteren Reihe suchen. */
    private static int findHopper(class_1703 menu) {
        // Looks only at slots 45-53 for an item with the id path "hopper", and returns -1 if there
        // is none.
        for (int i = 45; i < 54 && i < menu.field_7761.size(); i++) {
            class_1799 st = menu.field_7761.get(i).method_7677();
            if (!st.method_7960() && class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals("hopper")) return i;
        }
        return -1;
    }

    /** Welche Filterstellung zeigt der Trichter? Der aktive Eintrag ist der einzige mit eigenem Vorzeichen. */
    private static String filterState(class_1799 hopper) {
        // Reads the active filter from the hopper's lore. Only lines that start with a mark that
        // is neither a letter nor a digit count; they are grouped by that first character, and
        // with exactly two groups, a group holding one line is the active setting.
        List<String> lines = new ArrayList<>();
        for (String line : loreText(hopper).split("\n")) {
            String t = line.trim();
            if (t.length() < 2 || Character.isLetterOrDigit(t.charAt(0))) continue;   // nur Zeilen mit Vorzeichen
            lines.add(t);
        }
        // Example: "- Alle", "- Aktiv" and "> Einsammelbar" form two groups and yield
        // "Einsammelbar" with the mark and spaces removed. Fewer than two marked lines, more than
        // two marks, or two groups of several lines all give "".
        if (lines.size() < 2) return "";
        Map<Character, List<String>> byPrefix = new LinkedHashMap<>();
        for (String t : lines) byPrefix.computeIfAbsent(t.charAt(0), k -> new ArrayList<>()).add(t);
        for (List<String> group : byPrefix.values()) {
            if (group.size() == 1 && byPrefix.size() == 2)    // allein stehender Eintrag = aktiv
                return group.get(0).replaceFirst("^[^\\p{L}\\p{N}]+", "").trim();
        }
        return "";      // uneindeutig: lieber gar nicht anfassen
    }

    /** Filterstellung auf "target" bringen. true = fertig (oder aufgegeben), false = noch dran. */
    private static boolean filterStep(class_310 mc, class_1703 menu, String target) {
        // Performs one filter action per call: it waits out cFilterWait, reads the state, and
        // clicks the hopper if the state differs from target, giving up after five clicks.
        if (cFilterWait > 0) { cFilterWait--; return false; }
        int hop = findHopper(menu);
        if (hop < 0) { Opcore.LOGGER.info("[OPCore] Auftraege: kein Filter-Trichter gefunden"); return true; }
        String st = filterState(menu.field_7761.get(hop).method_7677());
        // The first state read in a run is kept as cOrigFilter, so that claimFinish and cancel
        // mode can restore it.
        if (!cOrigRead) { cOrigRead = true; cOrigFilter = st; Opcore.LOGGER.info("[OPCore] Auftraege: Filter steht auf '{}' (Trichter in Slot {})", st, hop); }
        if (st.isEmpty()) {                      // uneindeutige Stellung: nicht anfassen
            StringBuilder cp = new StringBuilder();
            for (String ln : loreText(menu.field_7761.get(hop).method_7677()).split("\n")) { cp.append(" [").append(ln); if (!ln.isEmpty()) cp.append(" U+").append(Integer.toHexString(ln.codePointAt(0))); cp.append("]"); }
            Opcore.LOGGER.info("[OPCore] Auftraege: Filter-Zustand unklar, Tooltip:{}", cp);
            return true;
        }
        if (st.equalsIgnoreCase(target)) return true;
        if (++cFilterClicks > 5) { Opcore.LOGGER.info("[OPCore] Auftraege: Filter liess sich nicht auf '{}' stellen (steht auf '{}')", target, st); return true; }
        mc.field_1761.method_2906(menu.field_7763, hop, 0, class_1713.field_7790, mc.field_1724);
        // Three ticks pass before the next read, so the hopper can show the new state.
        cFilterWait = 3;
        return false;
    }

    private static Predicate<Order> claimMatch;
    private static boolean claimSingle;
    private static boolean cAwait, cTriedBack, cBackPhase;

    /**
     * One step of a claim or cancel run. After the filter step it walks the current area: when
     * awaiting it judges the last click, otherwise it clicks the first matching entry or the
     * arrow. It moves to the next area once paging stops producing new pages.
     */
    private static void claimTick(class_310 mc, class_1703 menu) {
        if (cFinishing) {            // Filter zurueckstellen, dann freigeben
            if (filterStep(mc, menu, cOrigFilter)) { claiming = false; cFinishing = false; }
            return;
        }
        if (cWait > 0) { cWait--; return; }
        // Filter sicherstellen
        if (!cAwait && !cFilterOk) {
            // In cancel mode the target is "Einsammelbar" in stage 0 and the original setting in
            // stage 1; claim mode only aims for "Einsammelbar".
            String ftarget = (cancelMode && cFilterStage == 1) ? cOrigFilter : "Einsammelbar";
            if (filterStep(mc, menu, ftarget)) {
                if (cancelMode && cFilterStage == 0 && !cOrigFilter.isEmpty()
                        && !cOrigFilter.equalsIgnoreCase("Einsammelbar")) {
                    cFilterStage = 1; cFilterClicks = 0; cFilterWait = 3;
                    return;                  // beim Abbrechen zurueck auf die Originalstellung
                }
                cFilterOk = true;
                cSeen.clear();
                secIdx = 0; cSec = secOrder[0]; cBackPhase = false; cWait = 1;
            }
            return;
        }
        int from = cSec == 'A' ? 0 : 27;
        int to = cSec == 'A' ? 26 : 44;
        int arrow = cSec == 'A' ? ARROW_A : ARROW_B;
        // Each step that is not awaiting counts; past 400 the run ends, which bounds endless
        // paging.
        if (!cAwait && ++cClicks > 400) { claimFinish("Abbruch: zu viele Schritte"); return; }

        if (cAwait) {
            String s = sig(menu, from, to);
            // Without any change the step waits up to TIMEOUT ticks, after which changed is false.
            if (s.equals(cLast) && menu.field_7763 == cLastCid && ++cWaited < TIMEOUT) return;
            boolean changed = !s.equals(cLast) || menu.field_7763 != cLastCid;
            if (changed && !complete(menu)) return;      // Seite kommt noch an

            cAwait = false;
            // cMode 1 follows an entry click, 2 a forward arrow click and 3 a backward one. After
            // an entry click the seen pages are dropped because the content changed, and a single
            // claim ends here.
            if (cMode == 1) { cSeen.clear(); if (claimSingle) { claimFinish("einzeln fertig"); return; } }
            else if (cBackPhase) {
                // Backward paging ends an area once a click no longer changes the page.
                if (!changed) { backNextSection(); return; }     // Anfang des Bereichs erreicht
            } else if (cMode == 2 && (!changed || (arrowHasPageNumber(menu, arrow) && !cSeen.add(s)))) {
                nextSection(); return;          // Bereich durch
            }
        }
        // The current page is recorded before paging forward, so a wrap-around back to it is
        // noticed.
        if (cSeen.isEmpty() && !cBackPhase) cSeen.add(sig(menu, from, to));
        if (cBackPhase) {     // Rueckwaerts blaettern (Rechtsklick auf den Pfeil), bis der Bereich am Anfang steht
            if (!isArrow(menu, arrow)) { backNextSection(); return; }
            // The click is button 1 on the arrow, and its result is judged with cMode 3.
            cLast = sig(menu, from, to); cLastCid = menu.field_7763; cAwait = true; cWaited = 0; cMode = 3;
            mc.field_1761.method_2906(menu.field_7763, arrow, 1, class_1713.field_7790, mc.field_1724);
            return;
        }
        // Entries are scanned only once both arrow slots are filled or 500 ms have passed.
        if (!complete(menu)) return;
        for (int i = from; i <= to && i < menu.field_7761.size(); i++) {
            if (i % 9 == 8) continue;
            Order o = parse(menu.field_7761.get(i).method_7677());
            // Cancel mode looks for cancellable orders and claim mode for claimable ones; the
            // caller's predicate then chooses among them.
            if (o == null || !(cancelMode ? cancelable(o) : o.claimable())) continue;
            if (!claimMatch.test(o)) continue;
            if (cancelMode) {
                Opcore.LOGGER.info("[OPCore] Auftraege: breche {} ab (Slot {})", o.name(), i);
                cancelTarget = o; cancelCid = menu.field_7763;
                cancelStage = 1; cancelWait = 0; cancelClicks = 0; cancelLore = "";
                mc.field_1761.method_2906(menu.field_7763, i, 0, class_1713.field_7790, mc.field_1724);
                return;
            }
            // coll is at least 1, so an entry that holds only money counts as one.
            long coll = Math.max(1L, o.collectable());
            long amt = coll;
            boolean moneyOnly = o.collectable() <= 0L && o.money() > 0.0;      // nur Geld: keine Platz-Pruefung noetig
            long cap = moneyOnly ? Long.MAX_VALUE : capacity(o.stack());     // Platz im Inventar begrenzt die Entnahme
            if (claimMode == 1 && !moneyOnly) amt = Math.min(coll, claimRemaining);
            amt = Math.min(amt, cap);
            // Example: collectable 200 in mode 1, with 64 remaining and room for 100, gives
            // min(200, 64) = 64 and then min(64, 100) = 64. With a full inventory cap is 0 and the
            // run ends with "Inventar voll".
            if (amt <= 0L) { claimFinish(cap <= 0L ? "Inventar voll" : "Menge erreicht"); return; }
            if (amt < coll) Opcore.LOGGER.info("[OPCore] Auftraege: nur {} von {} abholbar (Inventar/Menge)", amt, coll);
            if (claimMode == 1 && !moneyOnly) claimRemaining -= amt;
            pendingAmount = amt;
            Opcore.LOGGER.info("[OPCore] Auftraege: hole {}x {} (von {}) in Slot {}", amt, o.name(), coll, i);
            // The local list is corrected at once, without a new read: a finished order that was
            // fully claimed is removed, any other fully claimed order loses its collect values,
            // and a partial claim keeps coll minus amt.
            int k = findLocal(o);
            if (k >= 0) {
                Order r = orders.get(k);
                String stl = r.status().toLowerCase(Locale.ROOT);
                boolean finished = stl.startsWith("abgebr") || stl.startsWith("erf");
                Opcore.LOGGER.info("[OPCore] Auftraege: abgeholt, Status '{}' -> Auftrag {}", r.status(), (amt >= coll && finished) ? "entfernt" : "bleibt");
                if (amt >= coll && finished) orders.remove(k);                  // abgeschlossen + alles abgeholt
                else if (amt >= coll) orders.set(k, new Order(r.sell(), r.material(), r.name(), r.stack(), r.amount(), r.filled(), r.price(), r.total(), r.status(), 0L, false, 0.0));
                else orders.set(k, new Order(r.sell(), r.material(), r.name(), r.stack(), r.amount(), r.filled(), r.price(), r.total(), r.status(), coll - amt, true, r.money()));
            }
            version++;

            cLast = sig(menu, from, to);          // Stand vor dem Klick, um die Aenderung zu erkennen
            cLastCid = menu.field_7763;
            // cMode 1 tells the next step to expect the entry's result; claimedCount counts
            // clicks, not items.
            cAwait = true; cWaited = 0; cMode = 1;
            claimedCount++;
            mc.field_1761.method_2906(menu.field_7763, i, 0, class_1713.field_7790, mc.field_1724);
            return;
        }

        // keine Treffer auf dieser Seite -> weiterblaettern oder naechster Bereich
        if (!isArrow(menu, arrow)) { nextSection(); return; }
        // With no match on this page, the arrow is clicked to page forward and the result is
        // judged with cMode 2.
        cLast = sig(menu, from, to); cLastCid = menu.field_7763;
        cAwait = true; cWaited = 0; cMode = 2;
        mc.field_1761.method_2906(menu.field_7763, arrow, 0, class_1713.field_7790, mc.field_1724);
    }

    private static int findByName(class_1703 menu, String part) {
        // Returns the first slot, leaving out the menu's last 36, whose display name in lower case
        // contains part; callers pass lower-case text.
        for (int i = 0; i < menu.field_7761.size() - 36; i++) {
            class_1799 st = menu.field_7761.get(i).method_7677();
            if (!st.method_7960() && st.method_7964().getString().toLowerCase(Locale.ROOT).contains(part)) return i;
        }
        return -1;
    }

    private static void cancelEnd(String why, boolean ok) {
        // On success the order is booked locally as cancelled: for a sell order the unfilled rest
        // becomes collectable items, and for a buy order rest times price becomes money. Example:
        // buying 100 at 2.5 with 40 filled adds 60 * 2.5 = 150.0.
        Opcore.LOGGER.info("[OPCore] Auftraege: Abbrechen beendet ({}), {} Klicks", why, cancelClicks);
        if (ok && cancelTarget != null) {     // lokal verbuchen, ohne Neueinlesen
            int k = findLocal(cancelTarget);
            if (k >= 0) {
                Order r = orders.get(k);
                long rest = Math.max(0L, r.amount() - r.filled());
                long coll = r.collectable() + (r.sell() ? rest : 0L);
                double mon = r.money() + (r.sell() ? 0.0 : rest * r.price());
                orders.set(k, new Order(r.sell(), r.material(), r.name(), r.stack(), r.amount(), r.filled(),
                        r.price(), r.total(), "Abgebrochen", coll, coll > 0L || mon > 0.0, mon));
            }
            version++;
        }
        // Ending a cancel ends the whole run and records whether bulkFast may skip the filter next
        // time.
        lastCancelOk = ok; cancelStage = 0; cancelMode = false; claiming = false;
    }

    // ===== Marktplatz neu oeffnen =====
    private static int reopenStage, reopenTicks, reopenWait;
    /**
     * Container id that was current when "markt" was sent; reopenTick ignores that menu until a
     * different one arrives.
     */
    private static int reopenFromCid;
    private static Runnable afterReopen;

    /** Ist kein brauchbares Auftragsfenster mehr offen? */
    private static boolean needsReopen() {
        // True for field_7498, for menus with fewer than 90 slots, and for menus with neither a
        // hopper nor an order in slots 0-44; false when there is no player.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        class_1703 m = mc.field_1724.field_7512;
        return m == mc.field_1724.field_7498 || m.field_7761.size() < 90 || findHopper(m) < 0 && !hasOrders(m);
    }

    private static void startReopen(Runnable after) {
        // Needs a player. It sends "markt" through method_45730 and stores after, to be run once
        // an order window appears.
        class_310 mc = class_310.method_1551();
        afterReopen = after;
        reopenStage = 1; reopenTicks = 0; reopenWait = 0;
        reopenFromCid = mc.field_1724.field_7512.field_7763;
        Opcore.LOGGER.info("[OPCore] Auftraege: Server-Fenster ist zu, oeffne den Marktplatz neu (/markt)");
        mc.field_1724.field_3944.method_45730("markt");
    }

    private static void reopenFail(String why) {
        Opcore.LOGGER.info("[OPCore] Auftraege: Marktplatz konnte nicht neu geoeffnet werden: {}", why);
        reopenStage = 0; afterReopen = null;
    }

    private static boolean hasOrders(class_1703 menu) {
        for (int i = 0; i < 45 && i < menu.field_7761.size(); i++) if (parse(menu.field_7761.get(i).method_7677()) != null) return true;
        return false;
    }

    /** Wartet auf das neue Fenster; im Hauptmenue wird der Knopf fuer die eigenen Auftraege angeklickt. */
    private static void reopenTick(class_310 mc, class_1703 menu) {
        // Stage 1 waits for the first new menu and stage 2 for the menu that follows the
        // orders-button click. Any menu that shows an order ends the reopen and runs the callback,
        // and more than 160 ticks in one stage end it as failed.
        if (++reopenTicks > 160) { reopenFail("Zeitueberschreitung (Stufe " + reopenStage + ")"); return; }
        if (menu.field_7761.size() < 54 || menu == mc.field_1724.field_7498 || menu.field_7763 == reopenFromCid) return;

        if (hasOrders(menu)) {
            Runnable r = afterReopen; reopenStage = 0; afterReopen = null;
            Opcore.LOGGER.info("[OPCore] Auftraege: Auftragsfenster wieder offen");
            if (r != null) r.run();
            return;
        }

        if (reopenStage == 1) {
            // Six ticks pass before the new main menu is searched.
            if (++reopenWait < 6) return;                 // Hauptmenue erst ankommen lassen
            int best = -1;
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < menu.field_7761.size() - 36; i++) {
                class_1799 st = menu.field_7761.get(i).method_7677();
                if (st.method_7960()) continue;
                String nm = normalize(st.method_7964().getString());
                names.append(" [").append(i).append(": ").append(nm).append("]");
                String low = nm.toLowerCase(Locale.ROOT);
                // Picks the first name that contains "auftr" or "deine" but not "abbrech"; every
                // name is logged for diagnosis.
                if (best < 0 && !low.contains("abbrech") && (low.contains("auftr") || low.contains("deine"))) best = i;
            }
            Opcore.LOGGER.info("[OPCore] Auftraege: Hauptmenue:{}", names);
            if (best < 0) { reopenFail("kein Knopf fuer die eigenen Auftraege gefunden"); return; }
            reopenStage = 2;
            reopenTicks = 0;
            mc.field_1761.method_2906(menu.field_7763, best, 0, class_1713.field_7790, mc.field_1724);
        }
    }

    private static void cancelTick(class_310 mc, class_1703 menu) {
        // Walks the cancel dialog. Stage 1 waits for a new menu of at most 63 slots with an
        // "abbrechen" button, stage 2 clicks that button until the dialog closes, and stage 3
        // leaves through "zurück" if the dialog stays; cancelEnd then books the result.
        if (cancelWait > 0) { cancelWait--; return; }
        // Any menu of 63 slots or fewer is treated as the dialog.
        boolean dialog = menu.field_7761.size() <= 63;
        if (cancelStage == 1) {                 // auf das Bestaetigungsfenster warten
            // Here cancelClicks counts waiting ticks; 30 ticks without a dialog make the cancel
            // fail.
            if (menu.field_7763 == cancelCid || !dialog) {
                if (++cancelClicks > 30) cancelEnd("kein Bestaetigungsfenster", false);
                return;
            }
            if (findByName(menu, "abbrechen") < 0) {
                if (++cancelClicks > 30) cancelEnd("kein Abbrechen-Knopf", false);
                return;
            }
            Opcore.LOGGER.info("[OPCore] Auftraege: Bestaetigungsfenster offen");
            cancelClicks = 0;
            cancelStage = 2;
            cancelSig = "";
            cancelMissTicks = 0;
        }
        if (cancelStage == 2) {                 // "Abbrechen" klicken, bis der Dialog verschwindet
            // When the dialog is gone, stage 3 starts after two idle ticks.
            if (!dialog) { cancelStage = 3; cancelWait = 2; return; }
            int b = findByName(menu, "abbrechen");
            if (b < 0) {
                // More than five ticks without the button also move on to stage 3.
                if (++cancelMissTicks > 5) { cancelStage = 3; cancelMissTicks = 0; }
                return;
            }
            cancelMissTicks = 0;
            class_1799 st = menu.field_7761.get(b).method_7677();
            String sig = menu.field_7763 + "|" + st.method_7964().getString() + loreText(st);
            // The signature combines container id, name and lore. While it stays the same, the
            // same button is clicked again only after 12 ticks, so one click is not repeated
            // before the server answers.
            if (sig.equals(cancelSig) && ++sameButtonWait < 12) return;    // gleicher Knopf: erst warten
            sameButtonWait = 0;
            // Eight clicks end the cancel as failed.
            if (cancelClicks >= 8) { cancelEnd("zu viele Klicks", false); return; }
            cancelSig = sig;
            cancelClicks++;
            Opcore.LOGGER.info("[OPCore] Auftraege: Abbrechen-Klick {} (Fenster {}, Slot {}): {}",
                    cancelClicks, menu.field_7763, b, loreText(st).replace('\n', '|'));
            cancelClickCid = menu.field_7763;
            mc.field_1761.method_2906(menu.field_7763, b, 0, class_1713.field_7790, mc.field_1724);
            return;
        }
        if (cancelStage == 3) {                 // ggf. ueber "Zurueck" den Dialog verlassen
            if (dialog) {
                int back = findByName(menu, "zur\u00fcck");
                // The back button is clicked after more than two ticks of waiting, and again after
                // each further wait while the dialog stays.
                if (back >= 0 && ++cancelMissTicks > 2) {
                    cancelMissTicks = 0;
                    mc.field_1761.method_2906(menu.field_7763, back, 0, class_1713.field_7790, mc.field_1724);
                    return;
                }
                if (back >= 0) return;
            }
            // Reached when no dialog or no back button is left; the cancel counts as successful.
            cancelEnd("abgebrochen", true);
        }
    }

    private static void nextSection() {
        // Moves on to the second area, or ends the run after both. If nothing was claimed, one
        // backward pass over both areas starting at 'A' runs first and the forward search is
        // repeated; this happens at most once per run.
        cSeen.clear();
        cWait = 0;
        if (++secIdx < 2) { cSec = secOrder[secIdx]; return; }
        if (claimedCount == 0 && !cTriedBack) {     // nichts gefunden: einmal zurueckblaettern und neu suchen
            cTriedBack = true;
            cBackPhase = true;
            secOrder = new char[]{'A', 'B'};
            secIdx = 0;
            cSec = 'A';
            return;
        }
        claimFinish(claimedCount == 0 ? "nichts gefunden" : "fertig");
    }

    private static void backNextSection() {
        // After area A the backward pass continues with B; after B the forward search restarts at
        // A with fresh signatures.
        cWait = 0;
        if (cSec == 'A') { cSec = 'B'; return; }
        cBackPhase = false;
        secOrder = new char[]{'A', 'B'};
        secIdx = 0;
        cSec = 'A';
        cSeen.clear();
    }

    static long capacity(class_1799 proto) {
        // Free room for proto's item in inventory indices 0-35: each empty slot adds the item's
        // maximum stack size, and each stack for which method_31574 holds adds its remaining room.
        // Example: a maximum of 64 with three empty slots and one stack of 40 gives 192 + 24 =
        // 216. Without a player the result is 0.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0L;
        // The maximum is read from a new stack of the same item, not from proto itself.
        long max = new class_1799(proto.method_7909()).method_7914();
        long cap = 0L;
        for (int i = 0; i < 36; i++) {
            class_1799 st = mc.field_1724.method_31548().method_5438(i);
            if (st.method_7960()) cap += max;                                          // freier Slot
            else if (st.method_31574(proto.method_7909())) cap += Math.max(0, st.method_7914() - st.method_7947()); // Restplatz im Stapel
        }
        return cap;
    }

    private static void anvilTick(class_310 mc, class_1703 menu) {
        // Types pendingAmount into the menu through class_2855 packets, one character longer each
        // tick, then waits at least 20 ticks for an item in slot 2 and clicks it. If 120 ticks
        // pass without a result, or 160 ticks after the click, it closes the menu and ends
        // claiming.
        if (aPhase == 0) {
            aText = String.valueOf(Math.max(1L, pendingAmount));
            aTyped = 0; aTicks = 0; aContainer = menu.field_7763; aPhase = 1;
            Opcore.LOGGER.info("[OPCore] Auftraege: Amboss '{}' offen, trage {} ein",
                    mc.field_1755 == null ? "-" : mc.field_1755.method_25440().getString(), aText);
        }
        aTicks++;
        if (aPhase == 1) {            // Anzahl Zeichen fuer Zeichen als Umbenennung senden
            // Example: "64" is sent as "6" and then as "64" on the next tick.
            aTyped = Math.min(aText.length(), aTyped + 1);
            mc.method_1562().method_52787(new class_2855(aText.substring(0, aTyped)));
            if (aTyped >= aText.length()) { aPhase = 2; aTicks = 0; }
            return;
        }
        if (aPhase == 2) {
            class_1799 res = menu.method_7611(2).method_7677();
            if (aTicks >= 20 && !res.method_7960()) {
                mc.field_1761.method_2906(menu.field_7763, 2, 0, class_1713.field_7790, mc.field_1724);
                aPhase = 3; aTicks = 0;
                Opcore.LOGGER.info("[OPCore] Auftraege: Ergebnis im Amboss angeklickt");
            } else if (aTicks > 120) {
                Opcore.LOGGER.info("[OPCore] Auftraege: Amboss ohne Ergebnis (Slot 2 leer) - Abbruch");
                claiming = false; aPhase = 0; mc.field_1724.method_7346();
            }
            return;
        }
        // In phase 3 it waits for the menu to change, after which tick() resets aPhase; if the
        // menu is still open after 160 ticks, it is closed.
        if (aPhase == 3 && aTicks > 160) {
            Opcore.LOGGER.info("[OPCore] Auftraege: Amboss reagiert nicht - Abbruch");
            claiming = false; aPhase = 0; mc.field_1724.method_7346();
        }
    }
}
