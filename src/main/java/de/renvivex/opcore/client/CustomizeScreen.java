/*
 * Runs a full-screen editor for a custom inventory theme whose color slots live in
 * OpcoreConfig.clr() and whose shape settings live in OpcoreConfig.shp(). The left side draws a
 * live preview from snapshot copies, refreshed at most every 150 ms, and clicking a part of it
 * selects that part's tab and color slot. The right side has tabs, color chips, an HSV picker with
 * hue strip, alpha bar and palette, and per-tab shape option steppers. Every edit goes through
 * changed(), which sets two dirty flags: one drives the preview refresh and one lets commit()
 * invalidate the custom theme. A naming dialog overlays the screen to save the current design, and
 * closing the screen commits, saves the config and returns to the parent screen.
 */
package de.renvivex.opcore.client;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Customizer for the "Eigener Stil" theme: by-part preview editing, shape
 *  options and an HSV+alpha color picker. */
@Environment(EnvType.CLIENT)
public class CustomizeScreen extends class_437 {

    /**
     * Indexed by color slot, so valid slots are 0 to 22. TAB_COLORS, the color field of REGIONS
     * and sel all index both this array and clr().
     */
    private static final String[] COLOR_NAMES = {
            "Fenster oben", "Fenster unten", "Platz", "Hotbar-Platz", "Rand",
            "Schatten", "Akzent", "Kopf links", "Kopf rechts", "Kopf-Schrift",
            "Zierde 1", "Zierde 2", "Platz-Rand", "Kopf Mitte", "Kopf-Linie",
            "Crafting-Schrift", "Leuchten ungew.", "Leuchten selten", "Leuchten episch",
            "Spielerfeld", "Hotbar-Platte", "Pfeil", "Crafting-Marke"};

    private static final String[] TABS = {"Fenster", "Titel", "Plätze", "Inhalt", "Glanz", "Zierde"};
    /**
     * One row per entry of TABS, listing the slots shown as chips in that tab. Selecting a tab
     * selects the row's first slot; for example "Titel" (tab 1) selects slot 7.
     */
    private static final int[][] TAB_COLORS = {{0, 1, 4, 5, 6}, {7, 13, 8, 9, 14}, {2, 3, 12},
            {19, 20, 21, 22, 15}, {16, 17, 18}, {10, 11}};

    /**
     * Each label array is indexed by the stored shape value; for example shp()[0] == 2 shows
     * "Eckig".
     */
    private static final String[] L_FRAME = {"Rund", "Abgeschrägt", "Eckig", "Pixel", "Diagonal"};
    private static final String[] L_SLOT = {"Eckig-rund", "Abgeschrägt", "Rund", "Scharf", "Stark abgeschr."};
    private static final String[] L_DECO = {"Keine", "Neon", "Messing", "Punkte", "Streifen"};
    private static final String[] L_PF = {"Rund", "Eckig", "Aus"};
    private static final String[] L_DIR = {"Senkrecht", "Waagerecht", "Diagonal"};
    private static final String[] L_GLOW = {"Aus", "Schwach", "Mittel", "Stark"};
    private static final String[] L_ONOFF = {"aus", "an"};

    /**
     * idx is the index into shp(). A null labels array shows the raw number instead of a label.
     */
    @Environment(EnvType.CLIENT)
    private record Opt(String name, int idx, String[] labels) {}

    /**
     * Row i belongs to tab i, and option j of a row is drawn and hit-tested at optBox(j). Options
     * whose labels are neither null nor L_ONOFF are rendered as icons by drawIcon.
     */
    private static final Opt[][] OPTS = {
            {new Opt("Fensterform", 0, L_FRAME), new Opt("Eckenradius", 3, null), new Opt("Rand-Dicke", 6, null),
                    new Opt("Schatten", 7, null), new Opt("Farbverlauf", 10, L_DIR), new Opt("Innenlinie", 17, L_ONOFF)},
            {new Opt("Verlauf ausblenden", 5, L_ONOFF), new Opt("Text links (X)", 11, null),
                    new Opt("Text oben (Y)", 14, null), new Opt("Text-Schatten", 12, L_ONOFF)},
            {new Opt("Platzform", 1, L_SLOT), new Opt("Platz-Rand-Dicke", 8, null),
                    new Opt("Platz-Tiefe", 15, null), new Opt("Platz-Glanz", 16, L_ONOFF)},
            {new Opt("Hotbar-Platte", 9, L_ONOFF), new Opt("Spielerfeld-Form", 18, L_PF)},
            {new Opt("Leucht-Stärke", 13, L_GLOW), new Opt("Neon um Fenster", 4, L_ONOFF)},
            {new Opt("Zierde", 2, L_DECO)}};

    /** By-part hit regions in the preview: x,y,w,h (inventory-local), tab, colorIdx. */
    @Environment(EnvType.CLIENT)
    private record Region(String name, int x, int y, int w, int h, int tab, int color) {}
    /**
     * Coordinates are relative to prevL()/prevT(), so negative y reaches the title bar above the
     * window. Order matters because regionAt returns the first hit. For example, "Hotbar-Plätze"
     * lies inside "Hotbar-Platte" and is listed first, so the plate only catches clicks on its
     * margin.
     */
    private static final Region[] REGIONS = {
            new Region("Titelleiste", 0, -21, 192, 19, 1, 7),
            new Region("Crafting-Marke", 94, 5, 49, 12, 3, 22),
            new Region("Pfeil", 137, 33, 17, 17, 3, 21),
            new Region("Ergebnis-Platz", 158, 31, 20, 20, 0, 6),
            new Region("Spielerfeld", 25, 7, 52, 72, 3, 19),
            new Region("Rüstungs-Plätze", 7, 7, 18, 74, 2, 2),
            new Region("Crafting-Plätze", 99, 22, 42, 42, 2, 2),
            new Region("Zweithand", 81, 64, 20, 20, 2, 2),
            new Region("Hotbar-Plätze", 7, 147, 180, 20, 2, 3),
            new Region("Hotbar-Platte", 3, 143, 186, 28, 3, 20),
            new Region("Inventar-Plätze", 7, 83, 180, 58, 2, 2),
            new Region("Zierde", 0, 0, 10, 10, 5, 10),
            new Region("Zierde", 182, 0, 10, 10, 5, 10),
            new Region("Zierde", 0, 162, 10, 10, 5, 10),
            new Region("Zierde", 182, 162, 10, 10, 5, 10),
    };

    /**
     * Widths and heights read by the layout helpers: LEFT_W for the preview column, CH for chip(),
     * TABH for tabBox(), OPH for optBox() rows.
     */
    private static final int LEFT_W = 208, CH = 13, TABH = 14, OPH = 16;
    /**
     * Size of the saturation/value square; the hue strip shares its height SVH.
     */
    private static final int SVW = 96, SVH = 48;

    /**
     * RGB values without alpha, laid out 8 per row by pal(). Clicking a swatch keeps the selected
     * slot's current alpha.
     */
    private static final int[] PALETTE = {
            0xFFFFFF, 0xC8C8D0, 0x8A8A96, 0x4A4A58, 0x20202C, 0x0B0B12,
            0xFF4D4D, 0xFF9F43, 0xFFD34D, 0x55E07A, 0x00E5FF, 0x3A8DFF,
            0xA77BFF, 0xFF2BD6, 0xD9A441, 0x8C5A2B};

    private final class_437 parent;
    private int px, py, pw, ph;
    /**
     * sel indexes clr() and COLOR_NAMES, and tab indexes TABS/OPTS. Both start at 2, which matches
     * TAB_COLORS[2][0].
     */
    private int sel = 2, tab = 2;
    /**
     * Picker state in the 0..1 range, kept apart from the stored color so the hue survives while
     * the color is gray or black.
     */
    private float hH = 0f, hS = 0f, hV = 0f;
    /**
     * Slot and color the HSV values were last derived from. The -1 forces the first sync() to
     * convert.
     */
    private int hSel = -1, hLast = 0;

    private class_342 nameBox;
    private boolean naming = false;
    private String msg = "";
    private long msgUntil = 0;
    /**
     * 0 means no drag, 1 the SV square, 2 the hue strip, 3 the alpha bar; this value is set on
     * press and cleared on release.
     */
    private int drag = 0;

    public CustomizeScreen(class_437 parent) {
        super(class_2561.method_43470("Eigener Stil"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // fit the panel to the viewport
        pw = Math.min(540, this.field_22789 - 16);
        // Caps the panel at 540x312 and keeps an 8 px margin. For example, on a 480x270 window pw
        // = 464 and ph = 254, which gives px = py = 8.
        ph = Math.min(346 - 34, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        // Also hands commit over as a callback, so pending edits can be committed from there and
        // not only on close.
        Nav.add(this::method_37063, px, py, pw, this::commit);
        // The back button takes the right end of the bottom row; save() and reset() subtract its
        // 60 px plus gaps to sit to its left.
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"),
                b -> method_25419()).method_46434(px + pw - 10 - 60, bottomY(), 60, 16).method_46431());
        // Starts hidden and at 0,0; openNaming moves it into the dialog and shows it. Input is
        // capped at 24 characters.
        nameBox = new UiEditBox(this.field_22793, 0, 0, 180, 18, class_2561.method_43470("Name"));
        nameBox.method_1880(24);
        nameBox.method_47404(class_2561.method_43470("Name des Designs"));
        nameBox.field_22764 = naming;
        method_25429(nameBox);
    }

    // --- save dialog
    private int[] dlg() { return new int[]{this.field_22789 / 2 - 110, this.field_22790 / 2 - 38, 220, 76}; }
    private int[] dlgOk() { int[] d = dlg(); return new int[]{d[0] + 14, d[1] + d[3] - 26, 90, 16}; }
    private int[] dlgNo() { int[] d = dlg(); return new int[]{d[0] + d[2] - 14 - 90, d[1] + d[3] - 26, 90, 16}; }

    private void openNaming() {
        naming = true;
        nameBox.field_22764 = true;
        int[] d = dlg();
        nameBox.method_46421(d[0] + 20);
        nameBox.method_46419(d[1] + 24);
        // Suggests the next number; with 2 saved designs the field reads "Design 3".
        nameBox.method_1852("Design " + (OpcoreConfig.savedStyles.size() + 1));
        this.method_25395(nameBox);
        nameBox.method_25365(true);
    }

    private void confirmNaming() {
        String n = nameBox.method_1882().trim();
        // A blank name leaves the dialog open and saves nothing.
        if (n.isEmpty()) return;
        // Commits first so the theme is invalidated with the values being saved.
        commit();
        boolean over = false;
        // The match ignores case, so an existing name is overwritten even when the limit is
        // reached.
        for (OpcoreConfig.SavedStyle x : OpcoreConfig.savedStyles) if (x.name.equalsIgnoreCase(n)) over = true;
        // The limit only blocks new names; the dialog still closes and shows the message for 3
        // seconds.
        if (!over && OpcoreConfig.savedStyles.size() >= OpcoreConfig.MAX_SAVED) msg = "Maximal 30 Designs";
        else { OpcoreConfig.saveStyle(n); msg = over ? "„" + n + "“ überschrieben" : "„" + n + "“ gespeichert"; }
        msgUntil = System.currentTimeMillis() + 3000;
        naming = false;
        nameBox.method_25365(false);
        nameBox.field_22764 = false;
    }

    // --- layout
    private int rx() { return px + 10 + LEFT_W + 10; }
    private int rw() { return px + pw - 10 - rx(); }
    private int bottomY() { return py + ph - 24; }
    private int tabsY() { return py + 30; }
    private int chipsY() { return tabsY() + TABH + 12; }
    private int pickY() { return chipsY() + (CH + 1) * 3 + 5; }
    private int alphaY() { return pickY() + SVH + 4; }
    private int optLabelY() { return alphaY() + 10 + 5; }
    private int optY() { return optLabelY() + 10; }
    private int hueX() { return rx() + SVW + 6; }
    private int rightX() { return hueX() + 10 + 8; }

    private int[] sv() { return new int[]{rx(), pickY(), SVW, SVH}; }
    private int[] hue() { return new int[]{hueX(), pickY(), 10, SVH}; }
    private int[] alpha() { return new int[]{rx(), alphaY(), rw() - 62, 10}; }
    /**
     * Eight swatches per row at a 14 px step, starting 24 px below the picker top, under the
     * swatch preview.
     */
    private int[] pal(int i) {
        return new int[]{rightX() + (i % 8) * 14, pickY() + 24 + (i / 8) * 13, 12, 11};
    }
    private int prevL() { return px + 10 + 8; }
    private int prevT() { return py + 26 + 22 + 10; }

    private int[] tabBox(int i) {
        // Six tabs share the width minus five 3 px gaps (15 px); with rw = 226 each tab is 35 px
        // wide.
        int w = (rw() - 15) / 6;
        return new int[]{rx() + i * (w + 3), tabsY(), w, TABH};
    }

    private int[] chip(int k) {
        // Two columns; k % 2 picks the column and k / 2 the row. With rw = 226 each chip is 111 px
        // wide.
        int cw = (rw() - 4) / 2;
        return new int[]{rx() + (k % 2) * (cw + 4), chipsY() + (k / 2) * (CH + 1), cw, CH};
    }

    private int[] optBox(int i) { return new int[]{rx(), optY() + i * (OPH + 1), rw(), OPH}; }

    private int[] optVal(int i) {
        int[] b = optBox(i);
        // The value control is the right-most 124 px of the option row.
        return new int[]{b[0] + b[2] - 124, b[1], 124, b[3]};
    }

    private int[] tmpl(int i) { return new int[]{px + 10 + 46 + i * 60, bottomY(), 56, 16}; }
    /**
     * The bottom row runs right to left: back (60), reset (84), then save (70), with 4 px gaps.
     */
    private int[] save() { return new int[]{px + pw - 10 - 60 - 4 - 84 - 4 - 70, bottomY(), 70, 16}; }
    private int[] reset() { return new int[]{px + pw - 10 - 60 - 4 - 84, bottomY(), 84, 16}; }

    /**
     * Half-open bounds: the right and bottom edges are outside.
     */
    private static boolean in(int[] b, double x, double y) {
        return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    /**
     * dirty is cleared by commit() and prevDirty by the preview refresh, so each consumer sees
     * every change once.
     */
    private boolean dirty = false, prevDirty = false;
    private long lastCommit = 0, lastPrev = 0;
    private int[] prevC, prevS;

    /** Marks pending changes for the next commit and the live preview. */
    private void changed() { dirty = true; prevDirty = true; }

    /** Applies pending changes by invalidating the custom theme. */
    private void commit() {
        // Without pending changes commit() does nothing, so calling it repeatedly is harmless.
        if (!dirty) return;
        dirty = false;
        lastCommit = System.currentTimeMillis();
        InventoryTheme.invalidateCustom();
    }

    // --- by-part editing
    private static boolean inReg(Region r, int l, int t, double mx, double my) {
        return mx >= l + r.x() && mx < l + r.x() + r.w() && my >= t + r.y() && my < t + r.y() + r.h();
    }

    private Region regionAt(double mx, double my) {
        int l = prevL(), t = prevT();
        // shp()[9] is the "Hotbar-Platte" on/off option; 1 means the plate is shown.
        boolean plate = OpcoreConfig.shp()[9] == 1;
        for (Region r : REGIONS) {
            if (r.color() == 20 && !plate) continue; // hotbar plate hidden → not clickable
            if (inReg(r, l, t, mx, my)) return r;
        }
        // canvas catch-all so every part of the window can be picked:
        // border frame → "Rand", remaining window surface → "Fenster"
        double rx = mx - l, ry = my - t;
        // Fallback box from -3..195 horizontally and -25..175 vertically. Points within the outer
        // bands (x < 3 or x >= 189, y < -20 or y >= 169) map to slot 4; the rest map to slot 0,
        // both in tab 0. For example, a click at local (1, 50) selects slot 4. These regions have
        // zero size, so no hover outline is drawn.
        if (rx >= -3 && rx < 195 && ry >= -25 && ry < 175) {
            boolean border = rx < 3 || rx >= 189 || ry < -20 || ry >= 169;
            return border ? new Region("Rand", 0, 0, 0, 0, 0, 4) : new Region("Fenster", 0, 0, 0, 0, 0, 0);
        }
        return null;
    }

    // --- shape options
    private String optValue(Opt o) {
        int v = OpcoreConfig.shp()[o.idx()];
        return o.labels() != null ? o.labels()[v] : String.valueOf(v);
    }

    private void stepOpt(Opt o, int dir) {
        int i = o.idx(), min = OpcoreConfig.SHAPE_MIN[i], max = OpcoreConfig.SHAPE_MAX[i];
        // Steps wrap around: stepping past max lands on min, and stepping below min lands on max.
        int v = OpcoreConfig.shp()[i] + dir;
        if (v > max) v = min;
        if (v < min) v = max;
        OpcoreConfig.shp()[i] = v;
        changed();
    }

    // --- color math
    private void sync() {
        int c = OpcoreConfig.clr()[sel];
        // Skips the conversion when the stored RGB is the one this picker wrote, so dragged HSV
        // values are not replaced by a lossy RGB round trip.
        if (hSel == sel && (hLast & 0xFFFFFF) == (c & 0xFFFFFF)) return;
        float[] f = Color.RGBtoHSB((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, null);
        // RGBtoHSB reports hue 0 for gray or black, so on the same slot the hue is only taken over
        // when saturation and value are both above zero; otherwise the hue marker would jump to
        // red.
        if (hSel != sel || (f[1] > 0.001f && f[2] > 0.001f)) hH = f[0];
        hS = f[1];
        hV = f[2];
        hSel = sel;
        hLast = c;
    }

    private void apply() {
        // Keeps the slot's alpha and replaces only the RGB bits.
        int a = (OpcoreConfig.clr()[sel] >>> 24) & 0xFF;
        int rgb = Color.HSBtoRGB(hH, hS, hV) & 0xFFFFFF;
        setColor((a << 24) | rgb);
    }

    private void setColor(int c) {
        OpcoreConfig.clr()[sel] = c;
        hLast = c;
        hSel = sel;
        changed();
    }

    private void dragTo(double mx, double my) {
        if (drag == 1) {
            int[] b = sv();
            // Maps x to saturation and inverted y to value, using size - 1 so the last pixel
            // reaches exactly 1; with SVW 96, an x of b[0] + 95 gives hS = 1. Points outside are
            // clamped, so dragging past the square still works.
            hS = (float) Math.max(0, Math.min(1, (mx - b[0]) / (b[2] - 1)));
            hV = 1f - (float) Math.max(0, Math.min(1, (my - b[1]) / (b[3] - 1)));
            apply();
        } else if (drag == 2) {
            int[] b = hue();
            hH = (float) Math.max(0, Math.min(0.999, (my - b[1]) / (b[3] - 1)));
            apply();
        } else if (drag == 3) {
            int[] b = alpha();
            // Maps x to alpha 0..255 and rounds; the middle of the bar gives about 128. The RGB
            // bits stay unchanged.
            int a = (int) Math.round(Math.max(0, Math.min(1, (mx - b[0]) / (b[2] - 1))) * 255);
            setColor((a << 24) | (OpcoreConfig.clr()[sel] & 0xFFFFFF));
        }
    }

    // --- input
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // While the dialog is open every click is consumed. Clicks outside its two buttons go to
        // the name box, so nothing behind the overlay reacts.
        if (naming) {
            if (event.method_74245() == 0) {
                if (in(dlgOk(), event.comp_4798(), event.comp_4799())) { confirmNaming(); return true; }
                if (in(dlgNo(), event.comp_4798(), event.comp_4799())) {
                    naming = false;
                    nameBox.method_25365(false);
                    nameBox.field_22764 = false;
                    return true;
                }
            }
            nameBox.method_25402(event, doubleClick);
            return true;
        }
        // Regular widgets such as the back button get the click first.
        if (super.method_25402(event, doubleClick)) return true;
        double mx = event.comp_4798(), my = event.comp_4799();
        int btn = event.method_74245();
        // Only the left (0) and right (1) buttons are handled.
        if (btn > 1) return false;

        for (int i = 0; i < TABS.length; i++) {
            if (in(tabBox(i), mx, my)) {
                tab = i;
                sel = TAB_COLORS[i][0];
                return true;
            }
        }
        for (int k = 0; k < TAB_COLORS[tab].length; k++) {
            if (in(chip(k), mx, my)) { sel = TAB_COLORS[tab][k]; return true; }
        }
        if (btn == 0) {
            // Syncs before dragging so that apply() starts from the selected slot's own HSV
            // values.
            if (in(sv(), mx, my)) { drag = 1; sync(); dragTo(mx, my); return true; }
            if (in(hue(), mx, my)) { drag = 2; sync(); dragTo(mx, my); return true; }
            if (in(alpha(), mx, my)) { drag = 3; sync(); dragTo(mx, my); return true; }
            for (int i = 0; i < PALETTE.length; i++) {
                if (in(pal(i), mx, my)) {
                    setColor((OpcoreConfig.clr()[sel] & 0xFF000000) | PALETTE[i]);
                    return true;
                }
            }
        }
        for (int i = 0; i < OPTS[tab].length; i++) {
            int[] v = optVal(i);
            if (in(optBox(i), mx, my)) {
                // A right click always steps back. A left click steps back when it lands left of
                // the value box's first 28 px, which includes the label part of the row, and steps
                // forward otherwise.
                int dir = btn == 1 ? -1 : (mx < v[0] + 28 ? -1 : 1);
                stepOpt(OPTS[tab][i], dir);
                return true;
            }
        }
        // by-part editing: click a part of the preview = open that part's color
        Region r = regionAt(mx, my);
        if (r != null && btn == 0) {
            tab = r.tab();
            sel = r.color();
            return true;
        }

        if (btn == 0) {
            for (int i = 0; i < 3; i++) {
                // The first three boxes load templates 1 to 3; the fourth ("Akzent") derives
                // colors from the accent instead.
                if (in(tmpl(i), mx, my)) { InventoryTheme.loadTemplate(i + 1); changed(); return true; }
            }
            if (in(tmpl(3), mx, my)) { InventoryTheme.deriveFromAccent(); changed(); return true; }
            if (in(save(), mx, my)) { openNaming(); return true; }
            if (in(reset(), mx, my)) {
                // Reset replaces both arrays with fresh defaults; the preview picks them up on its
                // next refresh.
                OpcoreConfig.customColors = OpcoreConfig.defaultCustomColors();
                OpcoreConfig.customShape = OpcoreConfig.defaultCustomShape();
                changed();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // Dragging continues outside the control because dragTo clamps the position.
        if (drag > 0) { dragTo(event.comp_4798(), event.comp_4799()); return true; }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        drag = 0;
        return super.method_25406(event);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    // --- drawing helpers
    private void box(class_332 g, int[] b, String t, boolean hover, boolean selected) {
        int fill = hover ? OpcoreTheme.mix(InventoryTheme.uiBar(), OpcoreTheme.accent(), 0.20f) : OpcoreTheme.settingsCard();
        InventoryTheme.uiBox(g, b[0], b[1], b[2], b[3], fill,
                selected ? OpcoreTheme.accent() : OpcoreTheme.settingsBorder());
        g.method_51433(this.field_22793, t, b[0] + 5, b[1] + (b[3] - 9) / 2 + 1,
                selected ? OpcoreTheme.accent() : -1, false);
    }

    private static void outline(class_332 g, int x, int y, int w, int h, int c) {
        g.method_25294(x, y, x + w, y + 1, c);
        g.method_25294(x, y + h - 1, x + w, y + h, c);
        g.method_25294(x, y, x + 1, y + h, c);
        g.method_25294(x + w - 1, y, x + w, y + h, c);
    }

    /**
     * Distance of row r from the nearer edge row; for h = 6 the rows give 0, 1, 2, 2, 1, 0.
     */
    private static int dist(int r, int h) { return Math.min(r, h - 1 - r); }

    /** Fills a w*h shape row by row, insetting the row ends per kind. */
    private static void shapeFill(class_332 g, int x, int y, int w, int h, int kind, int color) {
        // Kinds: 0 trims 2/1 px, 1 bevels 3 px, 3 insets along a circle of radius h / 2, 4 steps
        // 4/2 px, 5 cuts only the top-left and bottom-right, 6 bevels 4 px, and any other kind
        // (such as 2) stays rectangular. For example, kind 1 with h = 12 insets the rows by 3, 2,
        // 1, 0, ….
        for (int r = 0; r < h; r++) {
            int d = dist(r, h), inL = 0, inR = 0;
            switch (kind) {
                case 0 -> inL = inR = d == 0 ? 2 : (d == 1 ? 1 : 0);
                case 1 -> inL = inR = d < 3 ? (3 - d) : 0;
                case 3 -> { double rad = h / 2.0, dy = r + 0.5 - rad;
                    inL = inR = (int) Math.round(rad - Math.sqrt(Math.max(0, rad * rad - dy * dy))); }
                case 4 -> inL = inR = d < 1 ? 4 : (d < 3 ? 2 : 0);
                case 5 -> { inL = Math.max(0, 6 - r); inR = Math.max(0, 6 - (h - 1 - r)); }
                case 6 -> inL = inR = d < 4 ? (4 - d) : 0;
                default -> { }
            }
            // Rows whose insets consume the whole width are skipped.
            if (w - inL - inR > 0) g.method_25294(x + inL, y + r, x + w - inR, y + r + 1, color);
        }
    }

    private static void shapeRing(class_332 g, int x, int y, int w, int h, int kind, int edge, int fill, int t) {
        shapeFill(g, x, y, w, h, kind, edge);
        // The inner fill uses gentler kinds (1 for 1 and 6, 0 for 4) because it is smaller than
        // the outer shape.
        shapeFill(g, x + t, y + t, w - 2 * t, h - 2 * t, kind == 1 || kind == 6 ? 1 : (kind == 4 ? 0 : kind), fill);
    }

    /** Fills a shape whose rows near the top and bottom are inset by up to r - 1. */
    private static void shapeRingR(class_332 g, int x, int y, int w, int h, int r, int color) {
        // Insets rows within r - 1 of an edge; r = 3 gives insets 2, 1 on the outer rows, and r <=
        // 1 gives a plain rectangle.
        int rr = Math.max(0, r - 1);
        for (int i = 0; i < h; i++) {
            int d = dist(i, h);
            int in = d < rr ? rr - d : 0;
            g.method_25294(x + in, y + i, x + w - in, y + i + 1, color);
        }
    }

    /** Draws a small preview icon for a shape option value. */
    private void drawIcon(class_332 g, int idx, int v, int x, int y, int w, int h) {
        int[] c = OpcoreConfig.clr();
        int win = 0xFF000000 | c[0], edge = 0xFF000000 | c[4], slot = 0xFF000000 | c[2], acc = 0xFF000000 | c[6];
        switch (idx) {
            // Translates the L_FRAME value into a shapeFill kind, for example "Pixel" (3) to kind
            // 4 and "Diagonal" (4) to kind 5. Slot shapes below use their own table.
            case 0 -> shapeRing(g, x, y, w, h, (new int[]{0, 1, 2, 4, 5})[v], edge, win, 1);
            // Slots are previewed as an h x h square centered in the icon.
            case 1 -> { int s = h; shapeRing(g, x + (w - s) / 2, y, s, s, (new int[]{0, 1, 3, 2, 6})[v], edge, slot, 2); }
            case 2 -> {
                shapeRing(g, x, y, w, h, 2, edge, win, 1);
                int a = 0xFF000000 | c[10], b = 0xFF000000 | c[11];
                // decoration preview per kind
                if (v == 1) { // Neon: L-brackets
                    g.method_25294(x + 2, y + 2, x + 8, y + 3, a);
                    g.method_25294(x + 2, y + 2, x + 3, y + 7, a);
                    g.method_25294(x + w - 8, y + h - 3, x + w - 2, y + h - 2, b);
                    g.method_25294(x + w - 3, y + h - 7, x + w - 2, y + h - 2, b);
                    g.method_25294(x + 1, y + h - 5, x + w - 1, y + h - 4, 0x60000000 | (a & 0xFFFFFF));
                } else if (v == 2) { // Messing: corner rivets
                    g.method_25294(x + 3, y + 3, x + 5, y + 5, b);
                    g.method_25294(x + w - 5, y + 3, x + w - 3, y + 5, b);
                    g.method_25294(x + 3, y + h - 5, x + 5, y + h - 3, b);
                    g.method_25294(x + w - 5, y + h - 5, x + w - 3, y + h - 3, b);
                    for (int i = 8; i < w - 8; i += 4) g.method_25294(x + i, y + 2, x + i + 2, y + 3, 0xAA000000 | (a & 0xFFFFFF));
                } else if (v == 3) { // Punkte
                    for (int yy = 3; yy < h - 2; yy += 3)
                        for (int xx = 4; xx < w - 3; xx += 4)
                            g.method_25294(x + xx, y + yy, x + xx + 1, y + yy + 1, 0xFF000000 | a);
                } else if (v == 4) { // Streifen
                    for (int xx = -h; xx < w; xx += 6)
                        for (int k = 1; k < h - 1; k++) {
                            int px = xx + (h - k);
                            if (px > 0 && px < w - 1) g.method_25294(x + px, y + k, x + px + 1, y + k + 1, 0xAA000000 | a);
                        }
                }
            }
            // The corner radius preview is capped at 5 px so it fits the icon.
            case 3 -> { shapeFill(g, x, y, w, h, 2, edge); int r = Math.min(5, v); shapeRingR(g, x + 2, y + 2, w - 4, h - 4, r, win); }
            // Border thickness is clamped to 1..4 px; index 6 shows the window color inside and
            // index 8 the slot color.
            case 6, 8 -> { int t = Math.max(1, Math.min(4, v)); shapeFill(g, x, y, w, h, 2, edge); g.method_25294(x + t, y + t, x + w - t, y + h - t, idx == 6 ? win : slot); }
            case 10 -> {
                int c0 = 0xFF000000 | c[0], c1 = 0xFF000000 | c[6];
                // Value 0 uses a single gradient call; otherwise 2 px blocks mix slot 0 toward
                // slot 6 by x alone (v == 1) or by the average of the x and y fractions, so the
                // center block gets f of about 0.5.
                if (v == 0) g.method_25296(x, y, x + w, y + h, c0, c1);
                else for (int i = 0; i < w; i += 2)
                    for (int j = 0; j < h; j += 2) {
                        float f = v == 1 ? i / (float) (w - 1) : (i / (float) w + j / (float) h) / 2f;
                        g.method_25294(x + i, y + j, x + Math.min(w, i + 2), y + Math.min(h, j + 2), OpcoreTheme.mix(c0, c1, f));
                    }
                outline(g, x, y, w, h, edge);
            }
            case 13 -> {
                int gc = 0xFFFFFF & c[17], cx = x + w / 2, cy = y + h / 2;
                // Layers are drawn from the outermost k = v inward, with half-size rr = 2k + 2 and
                // alpha 112 / k; for v = 3 that gives sizes 8, 6, 4 with alphas 37, 56, 112.
                for (int k = v; k >= 1; k--) { int rr = 3 + k * 2 - 1; g.method_25294(cx - rr - 4, cy - rr, cx + rr + 4, cy + rr, (112 / k) << 24 | gc); }
                shapeFill(g, cx - 4, cy - 3, 8, 6, 0, 0xFF000000 | gc);
            }
            case 18 -> { shapeFill(g, x, y, w, h, 2, edge); shapeFill(g, x + 1, y + 1, w - 2, h - 2, 2, win);
                // Value 2 ("Aus") hides the player field; 0 draws it rounded (kind 0) and 1
                // rectangular (kind 2).
                if (v != 2) { int fx = x + (w - 14) / 2; shapeFill(g, fx, y + 2, 14, h - 4, v == 0 ? 0 : 2, 0xFF000000 | c[19]); } }
            default -> { }
        }
    }

    private void section(class_332 g, int x, int y, int w, String t) {
        g.method_51433(this.field_22793, t, x, y, OpcoreTheme.accent(), false);
        int tw = this.field_22793.method_1727(t) + 5;
        // A faint rule runs from 5 px after the text to the section's right edge.
        g.method_25294(x + tw, y + 4, x + w, y + 5, 0x40FFFFFF);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The first frame snapshots both arrays, so the preview exists before any edit.
        if (prevC == null) { prevC = OpcoreConfig.clr().clone(); prevS = OpcoreConfig.shp().clone(); }
        // release the preview at most every 150 ms while changes are pending
        if (prevDirty && System.currentTimeMillis() - lastPrev >= 150) {
            // The previous snapshots are handed back before new copies are taken, so the preview
            // lags live edits by at most 150 ms.
            InventoryTheme.releasePreview(prevC, prevS);
            prevC = OpcoreConfig.clr().clone();
            prevS = OpcoreConfig.shp().clone();
            lastPrev = System.currentTimeMillis();
            prevDirty = false;
        }
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(this.field_22793, "Eigener Stil", px + 10, py + 9, OpcoreTheme.accent(), false);
        String hint = "Linksklick: weiter · Rechtsklick: zurück";
        g.method_51433(this.field_22793, hint, px + pw - 10 - 56 - this.field_22793.method_1727(hint), py + 9, 0xFFA0A0A8, false);

        // live preview (with part-highlight + hover-outline)
        int l = prevL(), t = prevT();
        // The preview draws from the snapshots, not from the live arrays.
        InventoryTheme.previewCustom(g, l, t, prevC, prevS);
        Region hov = regionAt(mouseX, mouseY);
        boolean plate = OpcoreConfig.shp()[9] == 1;
        for (Region r : REGIONS) { // active-part outline
            if (r.color() == 20 && !plate) continue;
            // Outlines every region of the active slot; sel 2, for example, frames the armor,
            // crafting, offhand and inventory slots together.
            if (r.tab() == tab && r.color() == sel) outline(g, l + r.x(), t + r.y(), r.w(), r.h(), OpcoreTheme.accent());
        }
        if (hov != null && hov.w() > 0) outline(g, l + hov.x(), t + hov.y(), hov.w(), hov.h(), 0xB0FFFFFF);
        String cap = hov != null ? hov.name() : COLOR_NAMES[sel];
        g.method_25300(this.field_22793, cap, l + 96, t + 172 + 8, hov != null ? 0xFFFFFFFF : 0xFFA0A0A8);
        g.method_25300(this.field_22793, "Teil anklicken zum Bearbeiten", l + 96, t + 172 + 20, 0xFF808088);

        int rx = rx(), rw = rw();
        // tabs
        for (int i = 0; i < TABS.length; i++) {
            int[] tb = tabBox(i);
            InventoryTheme.uiBox(g, tb[0], tb[1], tb[2], tb[3],
                    tab == i ? OpcoreTheme.mix(InventoryTheme.uiBar(), OpcoreTheme.accent(), 0.25f) : OpcoreTheme.settingsCard(),
                    tab == i ? OpcoreTheme.accent() : OpcoreTheme.settingsBorder());
            g.method_51433(this.field_22793, TABS[i], tb[0] + (tb[2] - this.field_22793.method_1727(TABS[i])) / 2,
                    tb[1] + (tb[3] - 9) / 2 + 1, tab == i ? OpcoreTheme.accent() : -1, false);
        }
        section(g, rx, chipsY() - 10, rw, "Farben");
        for (int k = 0; k < TAB_COLORS[tab].length; k++) {
            int idx = TAB_COLORS[tab][k];
            int[] b = chip(k);
            box(g, b, "", in(b, mouseX, mouseY), sel == idx);
            g.method_25294(b[0] + 3, b[1] + 3, b[0] + 12, b[1] + b[3] - 3, 0xFF000000 | OpcoreConfig.clr()[idx]);
            g.method_51433(this.field_22793, COLOR_NAMES[idx], b[0] + 16, b[1] + (b[3] - 9) / 2 + 1,
                    sel == idx ? OpcoreTheme.accent() : -1, false);
        }

        // color picker
        sync();
        int c = OpcoreConfig.clr()[sel];
        int[] sb = sv();
        for (int i = 0; i < sb[2]; i += 2) {
            // Each 2 px column shows the color at full value with saturation growing left to
            // right, fading down to black.
            int top = 0xFF000000 | Color.HSBtoRGB(hH, i / (float) (sb[2] - 1), 1f) & 0xFFFFFF;
            g.method_25296(sb[0] + i, sb[1], sb[0] + Math.min(sb[2], i + 2), sb[1] + sb[3], top, 0xFF000000);
        }
        outline(g, sb[0] - 1, sb[1] - 1, sb[2] + 2, sb[3] + 2, 0xFF303038);
        // Marker position is the inverse of the mapping in dragTo.
        int mx0 = sb[0] + (int) (hS * (sb[2] - 1)), my0 = sb[1] + (int) ((1 - hV) * (sb[3] - 1));
        outline(g, mx0 - 2, my0 - 2, 5, 5, 0xFF000000);
        outline(g, mx0 - 1, my0 - 1, 3, 3, 0xFFFFFFFF);
        int[] hb = hue();
        for (int k = 0; k < 6; k++) {
            // Six gradient bands between neighboring hues at sixths make up the whole hue circle.
            int y0 = hb[1] + hb[3] * k / 6, y1 = hb[1] + hb[3] * (k + 1) / 6;
            g.method_25296(hb[0], y0, hb[0] + hb[2], y1,
                    0xFF000000 | Color.HSBtoRGB(k / 6f, 1f, 1f) & 0xFFFFFF,
                    0xFF000000 | Color.HSBtoRGB((k + 1) / 6f, 1f, 1f) & 0xFFFFFF);
        }
        outline(g, hb[0] - 1, hb[1] - 1, hb[2] + 2, hb[3] + 2, 0xFF303038);
        int hy = hb[1] + (int) (hH * (hb[3] - 1));
        g.method_25294(hb[0] - 2, hy - 1, hb[0] + hb[2] + 2, hy + 2, 0xFFFFFFFF);
        // alpha
        int[] ab = alpha();
        g.method_25294(ab[0], ab[1], ab[0] + ab[2], ab[1] + ab[3], 0xFF15151C);
        for (int i = 0; i < ab[2]; i += 2) {
            float f = i / (float) (ab[2] - 1);
            // Each 2 px step shows the slot's RGB at rising alpha over a dark background, so
            // transparency stays visible.
            g.method_25294(ab[0] + i, ab[1] + 1, ab[0] + Math.min(ab[2], i + 2), ab[1] + ab[3] - 1,
                    ((int) (f * 255) << 24) | (c & 0xFFFFFF));
        }
        outline(g, ab[0] - 1, ab[1] - 1, ab[2] + 2, ab[3] + 2, 0xFF303038);
        // Converts alpha 0..255 back to a position; for example 255 lands on the last pixel of the
        // bar.
        int ax = ab[0] + (int) (((c >>> 24) & 0xFF) / 255.0 * (ab[2] - 1));
        g.method_25294(ax - 1, ab[1] - 2, ax + 2, ab[1] + ab[3] + 2, 0xFFFFFFFF);
        g.method_51433(this.field_22793, "A " + ((c >>> 24) & 0xFF), ab[0] + ab[2] + 8, ab[1] + 1, 0xFFA0A0A8, false);

        // swatch + hex/rgb
        int rX = rightX();
        g.method_25294(rX - 1, pickY() - 1, rX + 31, pickY() + 21, 0xFF303038);
        // The left half shows the RGB fully opaque and the right half shows the stored color with
        // its real alpha.
        g.method_25294(rX, pickY(), rX + 15, pickY() + 20, 0xFF000000 | OpcoreConfig.clr()[sel]);
        g.method_25294(rX + 15, pickY(), rX + 30, pickY() + 20, c);
        g.method_51433(this.field_22793, String.format("#%08X", c), rX + 38, pickY() + 2, OpcoreTheme.accent(), false);
        g.method_51433(this.field_22793, String.format("R%d G%d B%d", (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF),
                rX + 38, pickY() + 12, 0xFFA0A0A8, false);
        for (int i = 0; i < PALETTE.length; i++) {
            int[] pb = pal(i);
            g.method_25294(pb[0] - 1, pb[1] - 1, pb[0] + pb[2] + 1, pb[1] + pb[3] + 1,
                    in(pb, mouseX, mouseY) ? 0xFFFFFFFF : 0xFF303038);
            g.method_25294(pb[0], pb[1], pb[0] + pb[2], pb[1] + pb[3], 0xFF000000 | PALETTE[i]);
        }

        // shape options of the tab
        section(g, rx, optLabelY(), rw, "Form & Details");
        for (int i = 0; i < OPTS[tab].length; i++) {
            Opt o = OPTS[tab][i];
            int[] b = optBox(i), v = optVal(i);
            boolean hv = in(b, mouseX, mouseY);
            box(g, b, o.name(), hv, false);
            InventoryTheme.uiBox(g, v[0], v[1] + 1, v[2], v[3] - 2, 0xFF15151C,
                    hv ? OpcoreTheme.accent() : OpcoreTheme.settingsBorder());
            g.method_51433(this.field_22793, "<", v[0] + 8, v[1] + 5, 0xFFA0A0A8, false);
            g.method_51433(this.field_22793, ">", v[0] + v[2] - 13, v[1] + 5, 0xFFA0A0A8, false);
            // Numbers and on/off values are shown as centered text; the other labeled options get
            // a 44x12 icon.
            if (o.labels() == null || o.labels() == L_ONOFF) {
                String val = optValue(o);
                g.method_51433(this.field_22793, val, v[0] + (v[2] - this.field_22793.method_1727(val)) / 2, v[1] + 5, -1, false);
            } else {
                drawIcon(g, o.idx(), OpcoreConfig.shp()[o.idx()], v[0] + (v[2] - 44) / 2, v[1] + 2, 44, 12);
            }
        }

        // templates + save/reset
        g.method_51433(this.field_22793, "Vorlage:", px + 10, bottomY() + 5, 0xFFA0A0A8, false);
        String[] tn = {"Arcade", "Cyber", "Steam", "Akzent"};
        for (int i = 0; i < 4; i++) box(g, tmpl(i), tn[i], in(tmpl(i), mouseX, mouseY), false);
        box(g, reset(), "Zurücksetzen", in(reset(), mouseX, mouseY), false);
        box(g, save(), "Speichern", in(save(), mouseX, mouseY), false);
        if (System.currentTimeMillis() < msgUntil)
            g.method_51433(this.field_22793, msg, px + 10, bottomY() - 11, OpcoreTheme.accent(), false);

        // Widgets are drawn after the panel so they sit on top, and the dialog comes afterward to
        // cover everything.
        super.method_25394(g, mouseX, mouseY, delta);

        if (naming) {
            g.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
            int[] d = dlg();
            UiPanel.draw(g, d[0], d[1], d[0] + d[2], d[1] + d[3]);
            g.method_51433(this.field_22793, "Design speichern als:", d[0] + 20, d[1] + 10, OpcoreTheme.accent(), false);
            nameBox.method_25394(g, mouseX, mouseY, delta);
            box(g, dlgOk(), "Speichern", in(dlgOk(), mouseX, mouseY), false);
            box(g, dlgNo(), "Abbrechen", in(dlgNo(), mouseX, mouseY), false);
        }
    }

    @Override
    public void method_25419() {
        // Commits pending edits before saving, so the saved config and the theme agree, then
        // returns to the parent screen.
        commit();
        OpcoreConfig.save();
        this.field_22787.method_1507(parent);
    }
}
