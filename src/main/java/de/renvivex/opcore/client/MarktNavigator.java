/*
 * Drives a per-tick state machine that finds one item in a server marketplace window and clicks
 * it. start resets the shared static state and orders the categories: the remembered category from
 * MarktIndex comes first, then the rest. It then either sends "markt search <ID>" or opens "markt"
 * and browses. register hooks tick to the end of each client tick, and onChat to incoming chat,
 * where server replies reschedule a command or switch to browsing. While browsing, every visible
 * item on each page read is recorded into MarktIndex until the target is clicked or every category
 * is exhausted. Only one navigation can run at a time.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/** Findet einen Gegenstand im Marktplatz: erst ueber den Suchbefehl, sonst
 *  durch Blaettern der Kategorien (die gemerkte Kategorie zuerst), und klickt
 *  ihn an. */
@Environment(EnvType.CLIENT)
public final class MarktNavigator {
    private MarktNavigator() {}

    /**
     * Phases: SEARCH_SEND and SEARCH_WAIT handle the search command, WAIT_OPEN opens the
     * marketplace, and CLICK_CAT, WAIT and READ loop over categories and pages.
     */
    @Environment(EnvType.CLIENT)
    private enum St { IDLE, SEARCH_SEND, SEARCH_WAIT, WAIT_OPEN, CLICK_CAT, WAIT, READ }

    private static St st = St.IDLE;
    private static String target = "", targetName = "";
    /**
     * Category indices into MarktIndex.CAT_SLOTS in visiting order; idx is the current position in
     * this list.
     */
    private static List<Integer> order = new ArrayList<>();
    /**
     * waited counts ticks in the current waiting phase and is reset on every transition; openDelay
     * counts idle ticks before a command is sent.
     */
    private static int idx, page, waited, stable, cooldown, openDelay;
    /**
     * sigBefore holds MarktIndex.sig of the screen taken just before a click, so WAIT can detect
     * that the contents changed.
     */
    private static String sigBefore = "", sigLast = "";
    private static boolean commandSent, fresh;
    /** Erst den Suchbefehl versuchen, bevor geblaettert wird. */
    static boolean useSearchCommand = true;
    /**
     * field_7763 of the open handler captured before a command or click; a different value later
     * is taken as a new window.
     */
    private static int idBefore = -1;

    /**
     * Ignored while idle, so chat only matters during a navigation.
     */
    private static void onChat(String message) {
        if (st == St.IDLE) return;
        String t = message == null ? "" : message;
        if (t.contains("warte eine Sekunde")) {
            // A cooldown reply resends after 22 ticks, a little over one second at 20 ticks per
            // second; in WAIT_OPEN, clearing commandSent makes tick send "markt" again.
            if (st == St.SEARCH_WAIT) { st = St.SEARCH_SEND; openDelay = 22; }
            else if (st == St.WAIT_OPEN && commandSent) { commandSent = false; openDelay = 22; }
            Diag.log("markt-nav", 40, "Befehls-Sperre: neuer Versuch in 1 Sekunde");
        } else if (t.contains("Diesen Befehl gibt es nicht") && st == St.SEARCH_WAIT) {
            Diag.log("markt-nav", 40, "Suchbefehl unbekannt, blaettere stattdessen");
            st = St.WAIT_OPEN; commandSent = false; openDelay = 22; waited = 0;
        }
    }

    public static void register() {
        // Must be called once; overlay messages are not passed to onChat.
        ClientReceiveMessageEvents.GAME
                .register((message, overlay) -> {
                    if (!overlay) onChat(message.getString());
                });
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try {
                tick(mc);
            } catch (Throwable t) {
                // Any throwable from tick ends the navigation and shows its text to the player,
                // rather than failing again on every tick.
                stop(mc, "Fehler: " + t);
            }
        });
    }

    public static boolean active() { return st != St.IDLE; }

    public static void start(String id, String name) {
        class_310 mc = class_310.method_1551();
        // Without field_1724 nothing is reset and no navigation starts.
        if (mc.field_1724 == null) return;
        target = id; targetName = name;
        order.clear();
        MarktIndex.Entry h = MarktIndex.get(id);
        // A hint outside CAT_SLOTS is ignored; e.g. hint 3 with six slots gives order [3, 0, 1, 2,
        // 4, 5].
        if (h != null && h.c >= 0 && h.c < MarktIndex.CAT_SLOTS.length) order.add(h.c);
        for (int c = 0; c < MarktIndex.CAT_SLOTS.length; c++) if (!order.contains(c)) order.add(c);
        idx = 0; page = 0; waited = 0; stable = 0; cooldown = 0; commandSent = false;
        // With openDelay 2 the first command goes out on the third tick.
        openDelay = 2;
        st = useSearchCommand ? St.SEARCH_SEND : St.WAIT_OPEN;
        Diag.log("markt-nav", 40, "Navigation zu " + id + " (Hinweis: "
                + (h == null ? "keiner" : "Kat " + h.c + " Seite " + h.p + " Platz " + h.s) + ")");
    }

    /**
     * Unlike stop, this shows no message and does not need a client.
     */
    public static void cancel() { st = St.IDLE; }

    private static void stop(class_310 mc, String why) {
        // Stops only once, so a message appears at most one time; a null reason stops silently.
        if (st == St.IDLE) return;
        st = St.IDLE;
        if (why != null && mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470(
                    "\u00a7b[OPCore] \u00a7f" + why), false);
    }

    private static void click(class_310 mc, class_465<?> cs, int slot) {
        // Clicks the slot on the screen's own handler id with button 0 and class_1713.field_7790.
        mc.field_1761.method_2906(cs.method_17577().field_7763, slot, 0,
                class_1713.field_7790, mc.field_1724);
        cooldown = 0;
    }

    private static void tick(class_310 mc) {
        if (st == St.IDLE) return;
        // Losing the player or field_1761 ends the navigation silently.
        if (mc.field_1724 == null || mc.field_1761 == null) { st = St.IDLE; return; }
        // Post-decrement: cooldown N skips N ticks before any state is handled.
        if (cooldown-- > 0) return;
        class_465<?> cs = MarktIndex.marketScreen(mc);
        if (st == St.SEARCH_SEND) {
            // Trace for openDelay 2: 2 and 1 both return, and 0 falls through and sends.
            if (openDelay-- > 0) return;
            // Captured before sending, so SEARCH_WAIT only accepts a window opened afterwards.
            idBefore = mc.field_1724.field_7512.field_7763;
            mc.field_1724.field_3944.method_45730("markt search "
                    + target.toUpperCase(Locale.ROOT));
            waited = 0;
            st = St.SEARCH_WAIT;
            return;
        }
        if (st == St.SEARCH_WAIT) {
            waited++;
            // Only a screen with a new handler id counts as the search result.
            if (cs != null && cs.method_17577().field_7763 != idBefore) {
                class_1703 sh = cs.method_17577();
                // 72 Plaetze: direkt im Kauffenster gelandet.
                if (sh.field_7761.size() == 72) {
                    Diag.log("markt-nav-ok", 40, "Suchbefehl: Kauffenster direkt erreicht nach "
                            + waited + " Ticks");
                    st = St.IDLE;
                    return;
                }
                // Treffer ausserhalb des Spielerinventars, mit Kaufpreis im Tooltip.
                for (int i = 0; i < sh.field_7761.size(); i++) {
                    class_1735 sl = sh.field_7761.get(i);
                    // Skips player inventory slots and empty slots, so the player's own copy of
                    // the item never matches.
                    if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
                    String sid = class_7923.field_41178
                            .method_10221(sl.method_7677().method_7909()).method_12832();
                    // Requires both the registry path and "kaufpreis" in the tooltip, so a same-id
                    // item without a price line is not clicked.
                    if (sid.equals(target)
                            && tipOf(sl.method_7677()).toLowerCase(Locale.ROOT)
                                    .contains("kaufpreis")) {
                        Diag.log("markt-nav-ok", 40, "Suchbefehl: Treffer an Platz " + i
                                + " nach " + waited + " Ticks");
                        click(mc, cs, i);
                        st = St.IDLE;
                        return;
                    }
                }
                // At exactly tick 8 the item ids seen are logged once, to diagnose windows that
                // lack the target.
                if (waited == 8) {
                    StringBuilder dmp = new StringBuilder();
                    for (int i = 0; i < sh.field_7761.size(); i++) {
                        class_1735 sl = sh.field_7761.get(i);
                        if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
                        dmp.append(i).append('=').append(class_7923.field_41178
                                .method_10221(sl.method_7677().method_7909()).method_12832()).append(' ');
                    }
                    Diag.log("markt-search-win", 20, "Suchbefehl-Fenster ("
                            + sh.field_7761.size() + " Plaetze) ohne " + target + ": " + dmp);
                }
            }
            // After 50 ticks without a hit, browsing starts; openDelay 0 sends "markt" on the next
            // tick unless a category bar is already open.
            if (waited >= 50) {
                // Kein passendes Fenster: stattdessen blaettern.
                Diag.log("markt-nav", 40, "Suchbefehl ohne Ergebnis, blaettere stattdessen");
                st = St.WAIT_OPEN;
                commandSent = false;
                openDelay = 0;
                waited = 0;
            }
            return;
        }
        if (st == St.WAIT_OPEN) {
            // Weiter erst, wenn das Marktplatzfenster mit Kategorieleiste erkannt ist.
            if (cs != null && MarktIndex.hasCategoryBar(cs)) {
                waited = 0;
                st = St.CLICK_CAT;
                return;
            }
            if (!commandSent) {
                if (openDelay-- > 0) return;
                mc.field_1724.field_3944.method_45730("markt");
                commandSent = true;
                return;
            }
            // Once "markt" is sent, up to 120 ticks are allowed for the window to appear.
            if (++waited > 120) stop(mc, "Marktplatz liess sich nicht \u00f6ffnen.");
            return;
        }
        if (cs == null) {
            // Fenster geschlossen: ohne Meldung abbrechen.
            stop(mc, null);
            return;
        }

        // Lets WAIT continue into READ and READ into CLICK_CAT within one tick; the guard caps the
        // chained steps at four.
        for (int guard = 0; guard < 4; guard++) switch (st) {
            case CLICK_CAT -> {
                if (!MarktIndex.hasCategoryBar(cs)) {
                    // A screen without a category bar is given 60 ticks before giving up.
                    if (++waited > 60) stop(mc, "Kategorien nicht gefunden.");
                    return;
                }
                int c = order.get(idx);
                // Snapshot before the click, so WAIT compares against the pre-click window; a new
                // category restarts at page 0.
                arm(cs);
                page = 0;
                click(mc, cs, MarktIndex.CAT_SLOTS[c]);
                st = St.WAIT;
                return;
            }
            case WAIT -> {
                waited++;
                boolean changed = cs.method_17577().field_7763 != idBefore
                        || !MarktIndex.sig(cs).equals(sigBefore);
                // Parsed as (changed && populated) || waited >= 40, so after 40 ticks the page is
                // read even if nothing seemed to change.
                if (changed && populated(cs) || waited >= 40) {
                    st = St.READ;
                    continue;
                }
                return;
            }
            case READ -> {
                // Alles einsammeln, bevor gefiltert wird - der Index waechst bei jedem
                // Blaettern.
                for (int i : MarktIndex.ITEM_SLOTS) {
                    class_1735 sl = MarktIndex.slot(cs, i);
                    if (sl == null || sl.method_7677().method_7960()) continue;
                    String sid = class_7923.field_41178
                            .method_10221(sl.method_7677().method_7909()).method_12832();
                    // Glass panes and items with blank names are treated as filler and are not
                    // learned.
                    if (sid.endsWith("_glass_pane") || sl.method_7677().method_7964().getString().isBlank())
                        continue;
                    // Names are stored without formatting codes (the section sign plus one
                    // character), under the current category, page and slot.
                    MarktIndex.learnQuiet(sid, sl.method_7677().method_7964().getString()
                            .replaceAll("\u00a7.", "").trim(), order.get(idx), page, i);
                }
                for (int i : MarktIndex.ITEM_SLOTS) {
                    class_1735 sl = MarktIndex.slot(cs, i);
                    if (sl == null || sl.method_7677().method_7960()) continue;
                    // This pass matches by id alone, with no tooltip check.
                    if (class_7923.field_41178.method_10221(sl.method_7677().method_7909())
                            .method_12832().equals(target)) {
                        // Saved before clicking, so entries learned on this and earlier pages are
                        // kept.
                        MarktIndex.saveNow();
                        Diag.log("markt-nav-ok", 40, "Gefunden: " + target + " Kat "
                                + order.get(idx) + " Seite " + page + " Platz " + i);
                        click(mc, cs, i);
                        st = St.IDLE;
                        return;
                    }
                }
                if (MarktIndex.hasNext(cs)) {
                    arm(cs);
                    // Next page: arm first, then click NEXT; the page number grows with each page
                    // turn.
                    click(mc, cs, MarktIndex.NEXT);
                    page++;
                    st = St.WAIT;
                    return;
                }
                // After the last category, the learned entries are saved and the navigation ends
                // with a not-found message.
                if (++idx < order.size()) { st = St.CLICK_CAT; continue; }
                MarktIndex.saveNow();
                stop(mc, targetName + " ist im Marktplatz gerade nicht zu finden.");
                return;
            }
            default -> {
                return;
            }
        }
    }

    /** Tooltip eines Gegenstands als ein Text - fuer die Erkennung von Suchtreffern. */
    private static String tipOf(class_1799 st) {
        StringBuilder sb = new StringBuilder();
        try {
            // Each tooltip line is followed by a space; a throwable leaves the text gathered so
            // far, which makes the kaufpreis test fail instead of aborting.
            for (class_2561 line : class_437.method_25408(class_310.method_1551(), st)) {
                sb.append(line.getString()).append(' ');
            }
        } catch (Throwable ignored) { }
        return sb.toString();
    }

    private static void arm(class_465<?> cs) {
        idBefore = cs.method_17577().field_7763;
        sigBefore = MarktIndex.sig(cs);
        // Also restarts the wait counter for the WAIT phase.
        waited = 0;
    }

    private static boolean populated(class_465<?> cs) {
        for (int i : MarktIndex.ITEM_SLOTS) {
            class_1735 sl = MarktIndex.slot(cs, i);
            // True once any item slot holds a non-empty item that is not a glass pane; a page of
            // only panes counts as not yet loaded.
            if (sl != null && !sl.method_7677().method_7960()
                    && !class_7923.field_41178.method_10221(sl.method_7677().method_7909())
                            .method_12832().endsWith("_glass_pane")) return true;
        }
        return false;
    }
}
