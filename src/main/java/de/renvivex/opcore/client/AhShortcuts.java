/*
 * Draws a shortcut panel beside auction-house container screens and, when a row is clicked, walks
 * toward the chosen screen one slot click at a time. A click on a row calls go, which resets the
 * shared static state and makes the first click through step. The tick handler then waits until a
 * different container is open and has settled, and calls step again. The chain ends when the
 * target item is clicked, when no route item is found or too many hops are made, or after 160
 * ticks. A new shortcut click overwrites any shortcut still running.
 */
package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_490;

/** Client-seitige Direkt-Shortcuts als kleines Panel links neben den Auktionshaus-Fenstern.
 *  Pro Schritt wird nur EIN Klick ausgeführt; Rückwege ("Übersicht", "Zurück") werden pro
 *  Schritt neu gesucht, weil jeder Klick die GUI austauscht. */
@Environment(EnvType.CLIENT)
public final class AhShortcuts {

    /**
     * Row entry: label is drawn and trimmed in the panel, target is normalized and matched against
     * slot item names, icon is drawn at the row's left edge.
     */
    @Environment(EnvType.CLIENT)
    private record Sc(String label, String target, class_1799 icon) {}

    /**
     * Array order is row order from top to bottom, and the row index is what rowY and onClick use.
     */
    private static final Sc[] LIST = {
            new Sc("Auktion erstellen", "Auktion erstellen", new class_1799(class_1802.field_8131)),
            new Sc("Deine Auktionen", "Deine Auktionen", new class_1799(class_1802.field_8106)),
            new Sc("Deine Gebote", "Deine Gebote", new class_1799(class_1802.field_8407)),
            new Sc("Merkliste", "Merkliste", new class_1799(class_1802.field_8448))
    };

    private static final String TITLE = "Auktionshaus";
    /**
     * HEAD is the header height and ROW is the vertical pitch of one row, in pixels.
     */
    private static final int HEAD = 18, ROW = 20;

    /**
     * Null means no shortcut is running, and tick then returns at once.
     */
    private static String target = null;
    /**
     * Client ticks since go; once past 160 the shortcut is abandoned.
     */
    private static int ticks = 0;
    /**
     * Ticks counted since a new auction container appeared; reset while the old one is still open.
     */
    private static int settle = 0;
    /**
     * Sync id of the container the last route click went to, so tick can tell when the server has
     * swapped the screen.
     */
    private static int lastCid = -1;
    /**
     * Number of step calls that passed the check; a seventh step call (hops already 6) fails.
     */
    private static int hops = 0;
    /**
     * True only between a route click and the next step; a target click never sets it.
     */
    private static boolean waiting = false;

    private AhShortcuts() {}

    public static void register() {
        Diag.log("ah-shortcut-reg", 1, "AhShortcuts registriert (" + LIST.length + " Eintraege)");
        ClientTickEvents.END_CLIENT_TICK.register(AhShortcuts::tick);
    }

    /** Erkennt die Fenster des Auktionshauses anhand ihres Titels. */
    private static boolean isAhFamily(class_437 s) {
        // Two screen types are excluded outright, and titles match by substring, so any title
        // containing one of these words counts.
        if (!(s instanceof class_465<?>) || s instanceof class_471 || s instanceof class_490) return false;
        String t = s.method_25440().getString();
        return t.contains("Auktionshaus") || t.contains("Deine Übersicht") || t.contains("Deine Auktionen")
                || t.contains("Deine Gebote") || t.contains("Auktion erstellen") || t.contains("Merkliste");
    }

    /** Panelgeometrie links neben dem Fenster (x,y,w,h). */
    private static int[] panel(class_310 mc, int left, int top) {
        // Width is the largest of title width + 24 and each label width + 36 (28 for the icon
        // column, 8 margin); a 100 px label gives 136.
        int w = mc.field_1772.method_1727(TITLE) + 24;
        for (Sc sc : LIST) w = Math.max(w, 28 + mc.field_1772.method_1727(sc.label()) + 8);
        // With four entries: 18 + 4 + 4 * 20 + 4 = 106 pixels high.
        int h = HEAD + 4 + LIST.length * ROW + 4;
        // Proposed x sits w + 3 pixels left of the window, but never below 2; AhLayout.place gets
        // the SC key and its array is used as x, y, w, h.
        return AhLayout.place(AhLayout.SC, Math.max(2, left - w - 3), top, w, h);
    }

    /**
     * Top of row i: panel top + 22 + 20 * i, so row 2 starts 62 px below the panel top.
     */
    private static int rowY(int[] p, int i) { return p[1] + HEAD + 4 + i * ROW; }

    public static void render(class_332 g, class_465<?> cs, int left, int top, int mx, int my) {
        class_310 mc = class_310.method_1551();
        // Logged before the enabled check so the diagnostic also appears when the feature is
        // switched off.
        if (mc.field_1755 == cs && isAhFamily(cs)) Diag.log("ah-shortcut-render", 3, "Shortcut-Panel: aktiv=" + OpcoreConfig.ahShortcutsEnabled + " links=" + left + " oben=" + top);
        // Only drawn for the screen that is currently open.
        if (mc.field_1755 != cs || !OpcoreConfig.ahShortcutsEnabled || !isAhFamily(cs)) return;
        int[] p = panel(mc, left, top);
        boolean van = InventoryTheme.useVanilla();
        if (van) {
            InvShortcuts.drawBox(g, p[0], p[1], p[2], p[3], false);
            g.method_51433(mc.field_1772, TITLE, p[0] + 6, p[1] + 5, 0xFF404040, false);
        } else {
            InventoryTheme.hubPanel(g, p[0], p[1], p[0] + p[2], p[1] + p[3], HEAD,
                    mc.field_1772.method_1727(TITLE) + 14);
            g.method_51433(mc.field_1772, TITLE, p[0] + InventoryTheme.hubTextDx(),
                    p[1] + InventoryTheme.hubTextDy(), 0xFFFFFFFF, InventoryTheme.hubTitleShadow());
        }
        for (int i = 0; i < LIST.length; i++) {
            Sc sc = LIST[i];
            int x = p[0] + 4, y = rowY(p, i), w = p[2] - 8;
            // Same half-open hit box as onClick, so the highlighted row is the one a click would
            // pick.
            boolean over = mx >= x && mx < x + w && my >= y && my < y + ROW;
            if (over) Ui.row(g, x, y, x + w, y + ROW - 2, 1);
            if (!van) InventoryTheme.hubCell(g, x, y, 18);
            g.method_51427(sc.icon(), x + 1, y + 1);
            // Label is trimmed to w - 24 pixels so it fits to the right of the icon, which starts
            // at x + 22.
            g.method_51433(mc.field_1772, mc.field_1772.method_27523(sc.label(), w - 24), x + 22, y + 5,
                    van ? 0xFF404040 : over ? 0xFFFFFFFF : 0xFFDDDDDD, false);
            if (over) g.method_51434(mc.field_1772, List.<class_2561>of(
                            class_2561.method_43470(sc.label()).method_27692(class_124.field_1068),
                            class_2561.method_43470("Klick: direkt dorthin wechseln").method_27692(class_124.field_1063)),
                    mx, my);
        }
    }

    public static boolean onClick(class_465<?> cs, class_11909 event) {
        class_310 mc = class_310.method_1551();
        // While the layout is being edited the click is left to other handlers.
        if (AhLayout.editing()) return false;
        if (mc.field_1755 != cs || !OpcoreConfig.ahShortcutsEnabled || !isAhFamily(cs)) return false;
        // Needs the window position from SettingsButton.Geo and reacts only to button value 0.
        if (!(cs instanceof SettingsButton.Geo geo) || event.method_74245() != 0) return false;
        // Recomputes the same geometry as render so click areas line up with what was drawn.
        int[] p = panel(mc, geo.opcore$left(), geo.opcore$top());
        double mx = event.comp_4798(), my = event.comp_4799();
        for (int i = 0; i < LIST.length; i++) {
            int x = p[0] + 4, y = rowY(p, i), w = p[2] - 8;
            if (mx >= x && mx < x + w && my >= y && my < y + ROW) {
                go(mc, cs, LIST[i]);
                // Returning true consumes the click.
                return true;
            }
        }
        return false;
    }

    private static void go(class_310 mc, class_465<?> cs, Sc sc) {
        // Normalized once here so it compares directly with nameOf results in step.
        target = AhApi.normalize(sc.target());
        ticks = 0; settle = 0; hops = 0; waiting = false; lastCid = -1;
        step(mc, cs);
    }

    /** Normalisierter Klartext-Name des Items in einem Slot. */
    private static String nameOf(class_1735 sl) {
        return AhApi.normalize(AhApi.plain(sl.method_7677().method_7964().getString()));
    }

    /** EIN Klick Richtung Ziel pro Aufruf: bevorzugt das Ziel selbst, sonst "Deine Übersicht",
     *  sonst "Zurück". Wird das Ziel angeklickt, ist der Shortcut erledigt. */
    private static void step(class_310 mc, class_465<?> cs) {
        class_1703 m = cs.method_17577();
        String title = AhApi.normalize(cs.method_25440().getString());
        int hit = -1, overview = -1, back = -1;
        for (int i = 0; i < m.field_7761.size(); i++) {
            class_1735 sl = m.field_7761.get(i);
            // Player inventory slots and empty slots are skipped, so only the container's own
            // items are searched.
            if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
            String n = nameOf(sl);
            // The target ends the scan at once, while overview and back keep the first matching
            // slot.
            if (n.equals(target)) { hit = i; break; }
            if (overview < 0 && n.equals("deine ubersicht")) overview = i;
            if (back < 0 && (n.equals("zuruck") || n.startsWith("zuruck"))) back = i;
        }
        // Zaehlt nur, wenn die Uebersicht wirklich der Screen ist, nicht irgendein Button mit dem Text
        if (hit < 0 && target.equals("deine ubersicht") && title.contains("ubersicht")) {
            target = null; return;
        }
        // Priority: the target itself, then the overview item, then the back item; -1 if none was
        // found.
        int click = hit >= 0 ? hit : overview >= 0 ? overview : back;
        // Post-increment: calls with hops 0 to 5 pass, so at most six clicks are sent before the
        // shortcut gives up.
        if (click < 0 || hops++ > 5) {
            Diag.log("ah-shortcut", 20, "Shortcut: kein Weg zu '" + target + "' im Fenster '" + cs.method_25440().getString() + "'");
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §cShortcut: Weg im Auktionshaus nicht gefunden."), true);
            target = null; return;
        }
        Diag.log("ah-shortcut", 40, "Shortcut '" + target + "': klicke Platz " + click
                + (hit >= 0 ? " (Ziel)" : overview >= 0 ? " (Uebersicht)" : " (Zurueck)"));
        // Sends a click with button 0 on the chosen slot, addressed by the container's sync id.
        mc.field_1761.method_2906(m.field_7763, click, 0, class_1713.field_7790, mc.field_1724);
        // Clicking the target finishes the shortcut, with no waiting for the next screen.
        if (hit >= 0) { target = null; return; }
        // Remember the old sync id; tick resumes only when a container with another id is open.
        waiting = true; lastCid = m.field_7763; settle = 0;
    }

    /**
     * Runs once per client tick.
     */
    private static void tick(class_310 mc) {
        if (target == null) return;
        if (mc.field_1724 == null || ++ticks > 160) { target = null; return; }
        if (!waiting) return;
        // Keeps waiting, with settle reset, while no auction container is open or the old one is
        // still shown.
        if (!(mc.field_1755 instanceof class_465<?> acs) || (!isAhFamily(acs) || acs.method_17577().field_7763 == lastCid)) {
            settle = 0; return;
        }
        boolean filled = false;
        for (class_1735 sl : acs.method_17577().field_7761)
            if (sl.field_7871 != mc.field_1724.method_31548() && sl.method_7681()) { filled = true; break; }
        settle++;
        // Read as (filled && settle >= 1) || settle >= 6: a new screen with items gets stepped on
        // the first tick it is seen, an empty one after six ticks.
        if (filled && settle >= 1 || settle >= 6) { waiting = false; step(mc, acs); }
    }
}
