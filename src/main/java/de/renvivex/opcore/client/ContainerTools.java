package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_490;
import net.minecraft.class_7923;

/**
 * Die Werkzeug-Leiste: ein paar kleine Knoepfe oben rechts an Kisten und am
 * Inventar. Sortieren, Ein- und Ausladen laufen ueber normale Klicks im Menue;
 * der Werkbank-Knopf schliesst die Kiste und sendet einen Befehl.
 */
@Environment(EnvType.CLIENT)
public final class ContainerTools {

    /**
     * Used as both width and height; startX, the hover test and the click test all assume square
     * buttons.
     */
    private static final int BS = 14;  // Knopf-Breite/-Hoehe
    private static final int GAP = 3;

    @Environment(EnvType.CLIENT)
    public enum Kind {
        SORT_INV("Inventar sortieren"),
        SORT_BOX("Kiste sortieren"),
        TAKE_ALL("Alles aus der Kiste nehmen"),
        STORE_ALL("Alles in die Kiste legen"),
        WORKBENCH("Werkbank öffnen (schließt die Kiste)");

        final String label;
        Kind(String label) { this.label = label; }
    }

    private ContainerTools() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ContainerTools::tick);
    }

    /**
     * True while a tool action holds a menu. Further clicks are then ignored, except WORKBENCH,
     * which is handled before this check.
     */
    public static boolean busy() { return menu != null; }

    /** Zeilen einer echten Kiste (am Titel-Schluessel erkannt), sonst 0. */
    public static int boxRows(class_465<?> screen) {
        // Chests are recognised only by these four title keys. Any other title gives 0, and the
        // box buttons do not appear.
        if (!(screen instanceof class_476)) return 0;
        if (!(screen.method_17577() instanceof class_1707 chest)) return 0;
        if (!(screen.method_25440().method_10851()
                instanceof net.minecraft.class_2588 text)) return 0;
        String k = text.method_11022();
        boolean real = k.equals("container.chest") || k.equals("container.chestDouble")
                || k.equals("container.enderchest") || k.equals("container.barrel");
        return real ? chest.method_17388() : 0;
    }

    /** Zeilen des Lager-Teils: echte Kiste ODER Shulker-Menue mit 63 Plaetzen */
    public static int toolRows(class_465<?> screen) {
        int rows = boxRows(screen);
        if (rows > 0) return rows;
        // 63 slots means 27 storage slots plus 36 player slots, so 3 rows. A menu of this type
        // with any other size gets no toolbar.
        if (screen.method_17577() instanceof net.minecraft.class_1733
                && screen.method_17577().field_7761.size() == 63) return 3;
        return 0;
    }

    private static Kind[] kindsFor(class_465<?> screen) {
        // The array order is the left-to-right button order. Each ordinal is also passed to
        // toolButton as the icon index.
        if (screen instanceof class_490) return new Kind[]{Kind.SORT_INV};
        if (toolRows(screen) > 0) return new Kind[]{
                Kind.WORKBENCH, Kind.SORT_BOX, Kind.TAKE_ALL, Kind.STORE_ALL, Kind.SORT_INV};
        return new Kind[0];
    }

    /** x des ersten Knopfs: die Leiste endet rechts an der Innenkante des Fensters. */
    private static int startX(int left, int width, int count) {
        // The bar ends 8 px inside the right edge. With 5 buttons it is 5*14 + 4*3 = 82 px wide,
        // so x starts at left + width - 90.
        return left + width - 8 - (count * BS + (count - 1) * GAP);
    }

    /** Zeichnet die Leiste im eigenen Theme (nicht im Vanilla-Aussehen) */
    public static void draw(class_332 g, class_465<?> screen, int left, int top, int width, int mx, int my) {
        // draw and drawLate test useVanilla the opposite way, so the bar is drawn exactly once per
        // frame.
        if (!OpcoreConfig.toolButtonsShown || InventoryTheme.useVanilla()) return;
        drawNow(g, screen, left, top, width, mx, my);
    }

    /** Zeichnet die Leiste zuletzt, wenn das Vanilla-Aussehen aktiv ist */
    public static void drawLate(class_332 g, class_465<?> screen, int left, int top, int width, int mx, int my) {
        if (!OpcoreConfig.toolButtonsShown || !InventoryTheme.useVanilla()) return;
        drawNow(g, screen, left, top, width, mx, my);
    }

    private static void drawNow(class_332 g, class_465<?> screen, int left, int top, int width, int mx, int my) {
        var mc = class_310.method_1551();
        // Only the screen currently shown may record click spots; otherwise stale positions would
        // be registered.
        if (mc.field_1755 != screen) return;
        Kind[] kinds = kindsFor(screen);
        // Grund fuer "es fehlen Knoepfe" sichtbar machen OHNE die Anzeige zu
        // fluten: dieselbe Zeile gilt so lange, bis sich Zahl oder Fenster ändert.
        int shown = kinds.length;
        Diag.log("tools-draw-" + screen.getClass().getSimpleName() + shown, 3,
                () -> "Werkzeug-Leiste: " + shown + " Knoepfe, l=" + left + " t=" + top
                        + " w=" + width + " Fenster=" + screen.getClass().getSimpleName());
        boolean vanilla = InventoryTheme.useVanilla();
        // In themed mode the inventory bar sits above the window at top-18; in vanilla mode it
        // sits inside at top+5. Other screens use top+3.
        int y = (screen instanceof class_490) ? (vanilla ? top + 5 : top - InventoryTheme.HEADER + 4) : top + 3;
        for (int i = 0; i < kinds.length; i++) {
            int x = startX(left, width, kinds.length) + i * (BS + GAP);
            boolean over = mx >= x && mx < x + BS && my >= y && my < y + BS;
            // Clicks are tested against these recorded spots rather than recomputed, so a button
            // only reacts where it was last drawn.
            remember(screen, kinds[i], x, y);
            // && binds tighter than ||, so a button lights up when hovered or while its own action
            // is running.
            InventoryTheme.toolButton(g, kinds[i].ordinal(), over || busy() && kind == kinds[i], x, y);
            if (over) g.method_51434(mc.field_1772, List.of(class_2561.method_43470(kinds[i].label)), mx, my);
        }
    }

    /** Wo zuletzt gezeichnete Knoepfe sassen, zusammen mit ihrem FENSTER: der
     *  Klick wird gegen diese Stellen geprueft. */
    @Environment(EnvType.CLIENT)
    private record Spot(class_465<?> screen, Kind kind, int x, int y, long at) {}
    private static final List<Spot> spots = new ArrayList<>();
    private static void remember(class_465<?> screen, Kind k, int x, int y) {
        // Stellen anderer Fenster, veraltete (> 400 ms) und dieselbe Stelle verwerfen
        long now = System.currentTimeMillis();
        // Spots are refreshed every frame. A bar not drawn for 400 ms stops taking clicks, and
        // duplicates of the same spot never pile up.
        spots.removeIf(s -> s.screen != screen || now - s.at > 400
                || (s.kind == k && s.x == x && s.y == y));
        spots.add(new Spot(screen, k, x, y, now));
    }

    /** Startet bei einem Linksklick auf einen Knopf dessen Aktion;
     *  true = der Klick ist verbraucht. */
    public static boolean onClick(class_465<?> screen, int left, int top, int width,
                                   net.minecraft.class_11909 event) {
        var mc = class_310.method_1551();
        if (!OpcoreConfig.toolButtonsShown) return false;
        if (mc.field_1755 != screen) return false;
        if (event.method_74245() != 0) return false;   // nur linke Maustaste
        double mx = event.comp_4798(), my = event.comp_4799();
        long now = System.currentTimeMillis();
        for (Spot s : new ArrayList<>(spots)) {
            if (s.screen != screen || now - s.at > 400) continue;
            if (mx >= s.x && mx < s.x + BS && my >= s.y && my < s.y + BS) {
                start(screen, s.kind);
                return true;
            }
        }
        return false;
    }

    /** Der Befehl zur Werkbank: "craft", ausser der Befehlsbaum des Servers
     *  kennt nur "wb". */
    public static String workbenchCommand() {
        try {
            net.minecraft.class_634 conn = class_310.method_1551().method_1562();
            // With no connection there is no command tree to inspect.
            if (conn == null) return "craft";
            var root = conn.method_2886().getRoot();
            if (root.getChild("craft") != null) return "craft";
            if (root.getChild("wb") != null) return "wb";
        } catch (Throwable ignored) {}
        return "craft";
    }

    private static void start(class_465<?> screen, Kind action) {
        var mc = class_310.method_1551();
        Diag.log("tools-start", 40, "Werkzeug-Knopf " + action
                + " auf " + screen.getClass().getSimpleName()
                + (busy() ? " (belegt, ignoriert)" : ""));
        if (action == Kind.WORKBENCH) {
            // Kiste schliessen und den Befehl vormerken, nur mit Verbindung
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                mc.field_1724.method_7346();
                cmdIn = 4;   // ein paar Ticks warten, bevor der Befehl gesendet wird
            }
            return;
        }
        // Only one action runs at a time; a click during a running action is dropped.
        if (busy() || mc.field_1724 == null || mc.field_1761 == null) return;
        // Kursor muss leer sein, sonst landet der Stapel in Kisten/Slots
        if (!mc.field_1724.field_7512.method_34255().method_7960()) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "Erst den Gegenstand in der Hand ablegen."), true);
            return;
        }
        // Lager-Teil und Inventar nach tatsaechlichen Slots: bei einer echten
        // Kiste Truhenzeilen, beim Shulker-Menue 3; ohne Lager beginnt das
        // Inventar bei Platz 9.
        int rows = toolRows(screen);
        // Example: a double chest with 6 rows gives the inventory range 54..81, and without
        // storage it is 9..36. Only 27 slots are covered, so the 9 slots after them are never
        // touched.
        int invFrom = rows > 0 ? rows * 9 : 9;
        switch (action) {
            case SORT_INV, STORE_ALL -> { from = invFrom; to = invFrom + 27; }
            // Only offered when toolRows > 0. With rows = 0 the range 0..0 would be empty anyway.
            case SORT_BOX, TAKE_ALL -> { from = 0; to = rows * 9; }
            default -> {}
        }
        menu = screen.method_17577();
        // Im Hub-Menue liegt das Inventar hinter den Hub-Zeilen
        var hub = EcHub.hubMenu();
        // The hub replaces both the menu and the range, but only when the hub menu is the one
        // actually open.
        if (screen instanceof class_490 && hub != null
                && mc.field_1724.field_7512 == hub) {
            menu = hub;
            from = EcHub.hubRows() * 9;
            to = from + 27;
        }
        // Every per-action field is reset here, so no state carries over from an earlier run.
        kind = action;
        pos = from;
        guard = 0;
        wait = 0;
        ops.clear();
        planned = false;
        settle = 0;
        pass = 0;
    }

    /** Ein Klick auf einen Platz im bearbeiteten Menue */
    private static void click(class_310 mc, int slot, class_1713 t) {
        // Uses the id of the menu captured in start, so clicks go to that menu even if the screen
        // object changes.
        mc.field_1761.method_2906(menu.field_7763, slot, 0, t, mc.field_1724);
    }

    private static int cmdIn = 0;   // Ticks bis zum Befehl nach dem Schliessen

    private static void tick(class_310 mc) {
        // The pre-decrement fires exactly once, on the tick the counter reaches 0. The connection
        // is checked again at that point.
        if (cmdIn > 0 && --cmdIn == 0 && mc.field_1724 != null
                && mc.field_1724.field_3944 != null) {
            String wb = workbenchCommand();
            Diag.log("tools-cmd", 20, "Befehl /" + wb + " gesendet");
            mc.field_1724.field_3944.method_45730(wb);
        }
        if (menu == null) return;
        // The action is dropped as soon as the open menu is no longer the captured one or no
        // screen is shown.
        if (mc.field_1724 == null || mc.field_1761 == null
                || mc.field_1724.field_7512 != menu || mc.field_1755 == null) {
            Diag.log("tools-abort", 15, "Werkzeug abgebrochen (Fenster gewechselt), Art="
                    + kind + " Schritt=" + guard);
            menu = null;
            return;
        }
        if (kind == Kind.TAKE_ALL || kind == Kind.STORE_ALL) {
            // hoechstens 6 Shift-Klicks pro Tick
            int n = 0;
            // Empty slots cost no budget. Example: a full 27-slot chest takes 5 ticks (6+6+6+6+3).
            while (pos < to && n < 6) {
                var s = menu.method_7611(pos);
                if (s.method_7681()) {
                    click(mc, pos, class_1713.field_7794);
                    n++;
                }
                pos++;
            }
            if (pos >= to) {
                Diag.log("tools-done", 40, "Werkzeug fertig: " + kind
                        + " (Plaetze " + from + "-" + to + ")");
                menu = null;
            }
            return;
        }
        // hoechstens CLICKS_PER_TICK Klicks des Plans pro Tick
        int budget = CLICKS_PER_TICK;
        while (budget-- > 0 && !ops.isEmpty()) {
            click(mc, ops.poll(), class_1713.field_7790);
        }
        // Sort cycle: plan, spend up to 12 clicks per tick, set planned, wait 6 ticks, then plan
        // again from the real slots.
        if (!ops.isEmpty()) return;
        if (planned) {
            // Plan abgearbeitet: ein paar Ticks warten, bevor neu geplant wird
            planned = false;
            settle = 6;
            return;
        }
        if (settle > 0) { settle--; return; }
        boolean more = plan();
        // hoechstens 3 Durchgaenge
        if (more && pass < 3) {
            pass++;
            planned = true;   // naechste Runde: erst abarbeiten, dann warten
            Diag.log("tools-plan", 40, "Sortier-Plan " + pass + ": " + ops.size()
                    + " Klicks, erster: " + planNote);
            return;
        }
        Diag.log("tools-done", 40, "Sortieren "
                + (more ? "UNVOLLSTAENDIG nach " : "fertig nach ") + pass
                + " Durchgaengen (Plaetze " + from + "-" + to + ")"
                + (more ? ", offen: " + ops.size() + " Klicks, erster: " + planNote : ""));
        ops.clear();
        // Fertig: erst einen Stapel im Cursor ablegen, dann das Fenster loslassen
        releaseCarried(mc);
        menu = null;
    }

    /** Gleicher Gegenstand mit gleicher Anzahl, oder beide leer */
    private static boolean same(class_1799 a, class_1799 b) {
        // Same item per method_31577 and the same count. Empty matches only empty.
        if (a.method_7960() || b.method_7960())
            return a.method_7960() && b.method_7960();
        return class_1799.method_31577(a, b) && a.method_7947() == b.method_7947();
    }

    /** Sortiert wird zuerst nach der Gegenstands-ID, nicht nach dem Anzeigenamen */
    private static String idOf(class_1799 s) {
        return class_7923.field_41178.method_10221(s.method_7909()).toString();
    }

    /**
     * Order is item id, then display name, then component hash, which only groups variants, then
     * larger stacks first.
     */
    private static final java.util.Comparator<class_1799> ORDER =
            java.util.Comparator.comparing(ContainerTools::idOf)
                    .thenComparing(s -> s.method_7964().getString())
                    .thenComparingInt(s -> s.method_57353().hashCode())
                    .thenComparing(java.util.Comparator.comparingInt(class_1799::method_7947).reversed());

    // Klicks pro Tick beim Sortieren
    private static final int CLICKS_PER_TICK = 12;

    /** Legt den Cursor-Stapel auf einen freien Platz, zuerst im bearbeiteten
     *  Bereich, sonst irgendwo im Menue. */
    private static void releaseCarried(class_310 mc) {
        // Nothing to do while the cursor is empty.
        if (menu == null || menu.method_34255().method_7960()) return;
        for (int i = from; i < to; i++) {
            if (!menu.method_7611(i).method_7681()) {
                click(mc, i, class_1713.field_7790);
                Diag.log("tools-release", 10, "Hand geleert auf Platz " + i);
                return;
            }
        }
        // kein freier Platz im Bereich: notfalls irgendwo im Menue
        for (int i = 0; i < menu.field_7761.size(); i++) {
            if (!menu.method_7611(i).method_7681()) {
                click(mc, i, class_1713.field_7790);
                Diag.log("tools-release", 10, "Hand geleert auf Platz " + i + " (ausserhalb)");
                return;
            }
        }
        Diag.log("tools-release", 10, "Hand konnte nicht geleert werden (kein freier Platz)");
    }

    // Die anstehenden Klicks des aktuellen Plans
    private static final java.util.ArrayDeque<Integer> ops = new java.util.ArrayDeque<>();

    private static boolean planned = false;   // Plan gerade abgearbeitet .. warten
    private static String planNote = "";      // der ERSTE Zug, fuers Protokoll
    private static int settle = 0;            // Warte-Ticks vor dem naechsten Plan
    private static int pass = 0;              // Zahl der bisherigen Durchgaenge

    /** Plant einen Durchgang auf einer Kopie der Plaetze: erst gleiche Stapel
     *  zusammenlegen, dann in Sortierreihenfolge tauschen. Liefert true, wenn
     *  Klicks anstehen. */
    private static boolean plan() {
        ops.clear();
        planNote = "";
        int n = to - from;
        class_1799[] sim = new class_1799[n];
        // Copies are taken so the simulation never changes the live stacks.
        for (int i = 0; i < n; i++) sim[i] = menu.method_7611(from + i).method_7677().method_7972();
        // 1) gleiche, nicht volle Stapel druebernehmen bis der Ziel-Stapel voll ist
        for (int i = 0; i < n; i++) {
            if (sim[i].method_7960() || sim[i].method_7947() >= sim[i].method_7914()) continue;
            for (int j = i + 1; j < n && sim[i].method_7947() < sim[i].method_7914(); j++) {
                if (sim[j].method_7960() || !class_1799.method_31577(sim[i], sim[j])) continue;
                int amt = Math.min(sim[i].method_7914() - sim[i].method_7947(), sim[j].method_7947());
                if (amt <= 0) continue;
                if (planNote.isEmpty()) planNote = "Zusammenlegen " + sim[j].method_7964().getString()
                        + " Platz " + j + " (" + sim[j].method_7947() + ") auf " + i
                        + " (" + sim[i].method_7947() + "/" + sim[i].method_7914() + ")";
                // Example with a max of 64: i holds 40 and j holds 30, so amt = 24. Afterwards i
                // has 64, j keeps 6, and a third click puts those 6 back on j.
                ops.add(from + j); ops.add(from + i);   // rechts  ->  in den Stapel links
                sim[i].method_7933(amt); sim[j].method_7934(amt);
                if (!sim[j].method_7960()) ops.add(from + j);   // ging nicht drauf: zurueck
                else sim[j] = class_1799.field_8037;
            }
        }
        // 2) Typen an den Anfang
        java.util.List<class_1799> target = new java.util.ArrayList<>();
        for (class_1799 st : sim) if (!st.method_7960()) target.add(st);
        // Stacks that are not empty come first in ORDER, and empty places make up the tail.
        target.sort(ORDER);
        for (int p = 0; p < n; p++) {
            class_1799 want = p < target.size() ? target.get(p) : class_1799.field_8037;
            if (same(sim[p], want)) continue;
            int q = -1;
            // The search looks only after p, because slots before p are already settled.
            for (int k = p + 1; k < n; k++) if (same(sim[k], want)) { q = k; break; }
            // The rest is left to the next pass, which replans from the real slot contents.
            if (q < 0) break;   // kein passender Platz gefunden: Plan hier beenden
            if (planNote.isEmpty()) planNote = "Tausch Platz " + p
                    + " (" + (sim[p].method_7960() ? "leer" : sim[p].method_7964().getString() + " x"
                    + sim[p].method_7947()) + ") <-> " + q + " (" + want.method_7964().getString()
                    + " x" + want.method_7947() + ")";
            // Pick up from q and drop on p. When p was filled, the cursor now holds the displaced
            // stack; otherwise two clicks are enough.
            ops.add(from + q); ops.add(from + p);
            if (!sim[p].method_7960()) ops.add(from + q);   // der verdraengte Gegenstand wandert hinterher
            class_1799 tmp = sim[p]; sim[p] = sim[q]; sim[q] = tmp;
        }
        return !ops.isEmpty();
    }

    private static class_1703 menu;
    private static Kind kind;
    /**
     * menu != null means an action is running. guard and wait are only reset, and guard is only
     * logged.
     */
    private static int from, to, pos, guard, wait;
}
