/*
 * Draws the saved list entries filtered by a category tab in a scrollable panel and turns clicks
 * into delete, edit or go actions through SwList. All geometry derives from the panel rectangle
 * set in method_25426 plus the current scroll offset, and rendering and click handling use the
 * same rows, rowY and box helpers, so hit tests match what was drawn. The selected tab is static
 * and survives reopening the screen. Deleting needs two clicks on the same entry within 3 seconds,
 * tracked in delIdx and delAt and expired each frame in render.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Screen der SW-Liste: nach Kategorie gefilterte, scrollbare Liste,
 * Leiste je SW: [Name] [CB1..CB6] [✎] [×]. Die Buttons sitzen rechtsbündig.
 */
@Environment(EnvType.CLIENT)
public class SwListScreen extends class_437 {
    /**
     * Screen restored on close; SwList opens this screen with null, which then closes all screens.
     */
    private final class_437 parent;
    /**
     * Panel rectangle, set in method_25426; every hit box and the list window derive from it.
     */
    private int px, py, pw, ph;

    private static final int ROW_H = 22;
    /**
     * Vertical distance between rows: 22 px row plus a 2 px gap, so 24 px.
     */
    private static final int STEP = ROW_H + 2;
    private static final int BTN_W = 34;
    private static final String[] TABS = {"Alle SWs", "OP-Shop", "Shop", "XP-Farm", "Karten-Shop", "Allgemein"};
    /**
     * tab - 1 is the CATS index used as filter, so tab 1 means cat 0; for tab 0 that gives -1,
     * passed as "no category" to the add screen.
     */
    private static int tab = 0; // 0 = alle, 1..CATS = Kategorie
    private int scroll = 0;
    /**
     * Index into SwList.entries (not the filtered row) awaiting delete confirmation, -1 for none;
     * delAt is the time of the first click.
     */
    private int delIdx = -1;
    private long delAt = 0L;

    public SwListScreen(class_437 parent) {
        super(class_2561.method_43470("SW-Liste"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Panel is at most 440x300 and keeps an 8 px margin on small windows, centred; for a 400
        // px wide window pw is 384 and px is 8.
        pw = Math.min(440, this.field_22789 - 16);
        ph = Math.min(300, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;

        // Navigationsleiste oben im Panel
        Nav.add(w -> method_37063(w), px, py, pw, null);
        method_37063(class_4185.method_46430(class_2561.method_43470("+ SW hinzufügen"),
                        b -> field_22787.method_1507(new SwEditScreen(SwListScreen.this, null, tab - 1)))
                .method_46434(px + 10, py + ph - 28, 130, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + pw - 10 - 70, py + ph - 28, 70, 20).method_46431());
    }

    /** Gefilterte Entry-Indizes (Originalreihenfolge). */
    private List<Integer> rows() {
        // Returns entry indices rather than entries, so delete and edit address the underlying
        // list even when a filter is active; row r is the position within this filtered list.
        List<Integer> r = new ArrayList<>();
        List<SwList.Entry> list = SwList.entries();
        for (int i = 0; i < list.size(); i++)
            if (tab == 0 || list.get(i).cat == tab - 1) r.add(i);
        return r;
    }

    /**
     * The list starts below the 26 px header and the tab row at py + 32; the bottom leaves room
     * for the buttons at py + ph - 28.
     */
    private int listTop() { return py + 54; }

    private int listBottom() { return py + ph - 34; }

    private int maxScroll() {
        // Content height minus window height, never negative; with 10 rows (240 px) and ph 300
        // (window 212 px) the maximum is 28.
        return Math.max(0, rows().size() * STEP - (listBottom() - listTop()));
    }

    /** Zeilen-Y der sichtbaren Zeile r (abzüglich Scroll). */
    private int rowY(int r) {
        // The result may lie outside the list window; callers skip such rows and drawing is
        // clipped.
        return listTop() + r * STEP - scroll;
    }

    private String tabLabel(int i) {
        int count = 0;
        for (SwList.Entry e : SwList.entries()) if (i == 0 || e.cat == i - 1) count++;
        return TABS[i] + " (" + count + ")";
    }

    /**
     * Tab-Boxen: natürliche Breite (Text + Padding), skaliert nur wenn alle zusammen
     * nicht passen.
     */
    private int[] tabBox(int i) {
        // Available width is pw minus 10 px padding on each side minus 4 px gaps between tabs; for
        // pw 440 and six tabs that is 400.
        int n = TABS.length, avail = pw - 20 - (n - 1) * 4;
        int[] tw = new int[n];
        int sum = 0;
        // Labels include entry counts, so tab widths change as entries are added or removed.
        for (int k = 0; k < n; k++) { tw[k] = this.field_22793.method_1727(tabLabel(k)) + 10; sum += tw[k]; }
        // If the natural widths (text plus 10 px) overflow, each is scaled by avail / sum;
        // otherwise the spare width is split evenly, e.g. sum 340 gives each tab 10 px extra.
        double f = sum > avail ? (double) avail / sum : 1.0;
        int x = px + 10;
        if (sum <= avail) {
            // passen alle: restlichen Platz gleichmäßig verteilen
            int extra = (avail - sum) / n;
            for (int k = 0; k < n; k++) tw[k] += extra;
            f = 1.0;
        }
        // The x position accumulates the rounded widths of all earlier tabs plus a 4 px gap each.
        for (int k = 0; k < i; k++) x += (int) Math.round(tw[k] * f) + 4;
        return new int[] {x, py + 32, (int) Math.round(tw[i] * f), 16};
    }

    /**
     * Delete box at the right edge, edit box 20 px left of it; both are 16 px high and offset by 3
     * to centre them in the 22 px row.
     */
    private int[] delBox(int r) { return new int[] {px + pw - 28 - 7, rowY(r) + 3, 16, 16}; }

    private int[] editBox(int r) { return new int[] {px + pw - 48 - 7, rowY(r) + 3, 16, 16}; }

    /** CB-Box j der Zeile, rechtsbündig vor dem Stift. */
    private int[] goBox(SwList.Entry e, int r, int j) {
        // Entries without CBs still get one box, drawn as "TP". Boxes are 34 px wide with 3 px
        // gaps and the last ends 6 px left of the edit box: for two boxes j = 0 starts at right -
        // 71 and j = 1 at right - 34.
        int count = Math.max(1, e.cbs.length);
        int right = px + pw - 48 - 7 - 6;
        int x = right - (count - j) * (BTN_W + 3) + 3;
        return new int[] {x, rowY(r) + 3, BTN_W, 16};
    }

    /**
     * Half-open test against a {x, y, width, height} box.
     */
    private static boolean in(int[] b, double x, double y) {
        return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // One wheel notch scrolls 16 px; positive sy moves up. The result is clamped to
        // 0..maxScroll.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - (int) (sy * 16)));
        return true;
    }

    /** Scrollleisten-Balkenbereich im Listenfenster. */
    private int[] barTrack() {
        // Track is 5 px wide, 9 px from the panel's right edge, spanning the list window.
        return new int[] {px + pw - 9, listTop(), 5, listBottom() - listTop()};
    }

    private void scrollToMouse(double my) {
        int th = listBottom() - listTop();
        // Thumb height is proportional to visible over total height with a 16 px minimum, e.g. 212
        // * 212 / 240 = 187. The mouse y is taken as the thumb centre and mapped to 0..1 over the
        // free track; Math.max(1, ...) avoids dividing by zero when the thumb fills the track.
        int bh = Math.max(16, th * th / (th + maxScroll()));
        double f = (my - listTop() - bh / 2.0) / Math.max(1, th - bh);
        this.scroll = (int) Math.round(Math.max(0, Math.min(1, f)) * maxScroll());
    }

    private boolean dragBar = false;

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // Dragging only follows the mouse after a press started on the bar.
        if (dragBar && maxScroll() > 0) { scrollToMouse(event.comp_4799()); return true; }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        dragBar = false;
        return super.method_25406(event);
    }

    /** Die SW-Liste-Taste schließt den Screen erst, nachdem sie nach dem Öffnen
     *  einmal losgelassen wurde. */
    private boolean keyReleasedOnce = false;

    @Override
    public void method_25393() {
        super.method_25393();
        // The key that opened the screen is usually still held; only once it has been seen
        // released on a tick does pressing it again close the screen.
        if (!SwList.keyHeld()) keyReleasedOnce = true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int k = event.comp_4795();
        if (keyReleasedOnce && SwList.isKey(k)) { method_25419(); return true; }
        // Pfeil- und Bildtasten scrollen die Liste.
        if (k == GLFW.GLFW_KEY_UP || k == GLFW.GLFW_KEY_DOWN || k == GLFW.GLFW_KEY_PAGE_UP || k == GLFW.GLFW_KEY_PAGE_DOWN) {
            // Page keys move by one window height, arrow keys by one row step.
            int d = (k == GLFW.GLFW_KEY_PAGE_UP || k == GLFW.GLFW_KEY_PAGE_DOWN) ? (listBottom() - listTop()) : STEP;
            this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll + (k == GLFW.GLFW_KEY_UP || k == GLFW.GLFW_KEY_PAGE_UP ? -d : d)));
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Widgets (navigation, add, back) get the click first; only the primary button is handled
        // below.
        if (super.method_25402(event, doubleClick)) return true;
        if (event.method_74245() != 0) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        // Scrollbalken ziehen
        if (maxScroll() > 0 && mx >= px + pw - 12 && mx < px + pw - 1 && my >= listTop() && my < listBottom()) {
            dragBar = true; scrollToMouse(my); return true;
        }
        for (int i = 0; i < TABS.length; i++)
            if (in(tabBox(i), mx, my)) { tab = i; this.scroll = 0; delIdx = -1; return true; }
        // Clicks outside the list window are ignored, so clipped parts of partly visible rows
        // cannot be hit.
        if (my < listTop() || my >= listBottom()) return false;

        List<Integer> rows = rows();
        for (int r = 0; r < rows.size(); r++) {
            // Same visibility test as in rendering.
            if (rowY(r) + ROW_H < listTop() || rowY(r) > listBottom()) continue;
            int idx = rows.get(r);
            SwList.Entry e = SwList.entries().get(idx);
            if (in(delBox(r), mx, my)) {
                // zweiter Klick innerhalb von 3 s löscht endgültig (Bestätigung statt Modal)
                if (delIdx == idx && System.currentTimeMillis() - delAt < 3000L) {
                    SwList.remove(idx);
                    delIdx = -1;
                    this.scroll = Math.min(this.scroll, maxScroll());
                } else {
                    delIdx = idx;
                    delAt = System.currentTimeMillis();
                }
                return true;
            }
            if (in(editBox(r), mx, my)) {
                field_22787.method_1507(new SwEditScreen(SwListScreen.this, e, e.cat));
                return true;
            }
            int n = Math.max(1, e.cbs.length);
            for (int j = 0; j < n; j++)
                if (in(goBox(e, r, j), mx, my)) {
                    // With no CBs, cb 0 makes SwList.go send /sw directly without a server switch.
                    // The screen then closes entirely instead of returning to parent.
                    SwList.go(e.name, e.cbs.length == 0 ? 0 : e.cbs[j]); // ggf. /sw erst nach Weltwechsel
                    field_22787.method_1507(null);
                    return true;
                }
        }
        return false;
    }

    private static void drawPencil(class_332 g, int x, int y) { Ui.iconPencil(g, x, y, 16); }

    private static void drawCross(class_332 g, int x, int y, int color) { Ui.iconCross(g, x, y, 16, color); }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    /**
     * The final flag is true only for unselected, non-empty boxes whose text colour is the accent,
     * which here are the CB/TP buttons.
     */
    private void box(class_332 g, int[] b, String text, boolean hover, boolean selected, int textColor) {
        Ui.button(g, this.field_22793, b[0], b[1], b[2], b[3], class_2561.method_43470(text), hover, true, selected,
                !selected && !text.isEmpty() && textColor == OpcoreTheme.accent());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        // Titelleiste mit Titel und Bedienhinweis.
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(this.field_22793, "SW-Liste", px + 10, py + 9, OpcoreTheme.accent(), false);
        String hint = "Klick auf CB = wechseln + /sw";
        // The hint is right-aligned to end 66 px before the panel's right edge.
        g.method_51433(this.field_22793, hint, px + pw - 10 - 56 - this.field_22793.method_1727(hint), py + 9, 0xFFA0A0A8, false);

        // Kategorie-Tabs
        for (int i = 0; i < TABS.length; i++) {
            int count = 0;
            for (SwList.Entry e : SwList.entries()) if (i == 0 || e.cat == i - 1) count++;
            box(g, tabBox(i), TABS[i] + " (" + count + ")",
                    in(tabBox(i), mouseX, mouseY), tab == i, tab == i ? OpcoreTheme.accent() : 0xFFFFFFFF);
        }

        List<Integer> rows = rows();
        // Re-clamped every frame because the list can shrink between frames.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll));
        // A pending delete expires after 3 s, turning the "?" back into a cross.
        if (delIdx >= 0 && System.currentTimeMillis() - delAt >= 3000L) delIdx = -1;

        if (rows.isEmpty()) {
            Ui.emptyState(g, this.field_22793, px + pw / 2, listTop() + 34, "Noch keine Einträge", "Mit „+ SW hinzufügen“ anlegen.");
        }

        // Clips drawing to the list window until method_44380 below.
        g.method_44379(px + 6, listTop(), px + pw - 6, listBottom());
        for (int r = 0; r < rows.size(); r++) {
            if (rowY(r) + ROW_H < listTop() || rowY(r) > listBottom()) continue;
            int idx = rows.get(r);
            SwList.Entry e = SwList.entries().get(idx);
            InventoryTheme.uiBox(g, px + 10, rowY(r), pw - 20, ROW_H,
                    OpcoreTheme.settingsCard(), OpcoreTheme.settingsBorder());

            int n = Math.max(1, e.cbs.length);
            int leftBtn = goBox(e, r, 0)[0];
            // The name is trimmed to the space left of the first CB box.
            int maxW = leftBtn - (px + 18) - 6;
            String name = this.field_22793.method_27523(e.name, maxW);
            // Mit Kategorie (nur im Tab „Alle"): Name oben, Kategorie darunter.
            int nameY = rowY(r) + (tab == 0 && e.cat >= 0 ? 4 : 7);
            g.method_51433(this.field_22793, name, px + 18, nameY, 0xFFFFFFFF, false);
            if (tab == 0 && e.cat >= 0)
                g.method_51433(this.field_22793, this.field_22793.method_27523(SwList.CATS[e.cat], maxW),
                        px + 18, rowY(r) + 13, 0xFF808088, false);
            for (int j = 0; j < n; j++) {
                int[] b = goBox(e, r, j);
                box(g, b, e.cbs.length == 0 ? "TP" : "CB" + e.cbs[j],
                        in(b, mouseX, mouseY) && mouseY >= listTop() && mouseY < listBottom(), false, OpcoreTheme.accent());
            }
            int[] eb = editBox(r), db = delBox(r);
            box(g, eb, "", in(eb, mouseX, mouseY), false, 0xFFFFFFFF); drawPencil(g, eb[0], eb[1]);
            boolean ask = delIdx == idx, hd = in(db, mouseX, mouseY);
            // A pending delete shows a red "?" box in place of the cross.
            if (ask) Ui.tinted(g, this.field_22793, db[0], db[1], db[2], db[3], "?", true, true, 0xD03030);
            else {
                Ui.button(g, this.field_22793, db[0], db[1], db[2], db[3], class_2561.method_43473(), hd, true, false,
                        false);
                drawCross(g, db[0], db[1], hd ? 0xFFFF6B6B : 0xFFE0E0E8);
            }
        }
        g.method_44380();

        // Scrollleiste, wenn die Liste überläuft
        if (maxScroll() > 0) {
            int th = listBottom() - listTop();
            int bh = Math.max(16, th * th / (th + maxScroll()));
            // Thumb offset is the scroll fraction of the free track length.
            int by = listTop() + (th - bh) * this.scroll / maxScroll();
            int[] tr = barTrack();
            // The hover area is 3 px wider on each side than the track.
            boolean hov = dragBar || (mouseX >= tr[0] - 3 && mouseX < tr[0] + tr[2] + 3 && mouseY >= by && mouseY < by + bh);
            Ui.scrollbar(g, tr[0], tr[1], tr[3], tr[2], by, bh, hov);
        }

        // Widgets are drawn last, on top of the panel.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
