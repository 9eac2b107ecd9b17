/*
 * A popup that collects a name, one category and a set of citybuild numbers for an SW-list entry,
 * then passes them to SwList.put. It gives SwList.put the entry being edited, or null when adding.
 * The constructor seeds the category and the checkbox array, and method_25426 rebuilds the name
 * box and buttons around a centred panel. Clicks change the category or flip a chip, and rendering
 * draws the same boxes from the shared layout helpers. Saving with a non-empty name, or
 * cancelling, returns to the parent screen.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Add / edit popup for one SW-list entry: name, category, citybuild checkboxes (toggleable). */
@Environment(EnvType.CLIENT)
public class SwEditScreen extends class_437 {

    private final class_437 parent;
    private final SwList.Entry editing; // null = add mode
    private int cat;
    /**
     * Indexed by citybuild number 1..SwList.CBS; the chips never read slot 0, so each number is
     * used directly as its index.
     */
    private final boolean[] sel = new boolean[SwList.CBS + 1];
    private class_342 nameBox;
    private int px, py, pw, ph;

    public SwEditScreen(class_437 parent, SwList.Entry editing, int startCat) {
        super(class_2561.method_43470(editing == null ? "SW hinzufügen" : "SW bearbeiten"));
        this.parent = parent;
        this.editing = editing;
        // A start category outside 0..CATS.length - 1, including any negative value, falls back to
        // 0.
        this.cat = startCat >= 0 && startCat < SwList.CATS.length ? startCat : 0; // default category
        // Pre-ticks the chips for the citybuilds the entry already has.
        if (editing != null) for (int c : editing.cbs) sel[c] = true;
    }

    @Override
    protected void method_25426() {
        pw = Math.min(400, field_22789 - 16);
        ph = Math.min(196, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;

        // Keeps the typed text when the widgets are rebuilt; otherwise the box starts with the
        // entry's name, or empty in add mode.
        String keep = nameBox != null ? nameBox.method_1882() : (editing != null ? editing.name : "");
        nameBox = new UiEditBox(field_22793, px + 10, py + 44, pw - 20, 18, class_2561.method_43470("Name"));
        nameBox.method_1880(32);
        nameBox.method_47404(class_2561.method_43470("z. B. ABC oder /sw ABC"));
        nameBox.method_1852(keep);
        method_37063(nameBox);
        method_48265(nameBox);

        Nav.add(this::method_37063, px, py, pw, null);
        method_37063(class_4185.method_46430(class_2561.method_43470("Speichern"), b -> save())
                .method_46434(px + 10, py + ph - 28, 110, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Abbrechen"), b -> method_25419())
                .method_46434(px + pw - 10 - 110, py + ph - 28, 110, 20).method_46431());
    }

    private void save() {
        // The input is normalised so that "/sw ABC", "sw ABC" and "ABC" all store "ABC": a leading
        // slash is stripped first, then a case-insensitive "sw " prefix.
        String n = nameBox.method_1882().trim();
        if (n.startsWith("/")) n = n.substring(1).trim();
        if (n.length() >= 3 && n.regionMatches(true, 0, "sw ", 0, 3)) n = n.substring(3).trim();
        // An empty name leaves the popup open without storing anything.
        if (n.isEmpty()) return;
        SwList.put(editing, n, cat, sel);
        field_22787.method_1507(parent);
    }

    // --- layout pieces ---
    private int[] catBox(int i) {
        // Splits the inner width into n equal boxes with 4-pixel gaps; e.g. pw 400 with 3
        // categories gives (380 - 8) / 3 = 124 per box.
        int n = SwList.CATS.length, w = (pw - 20 - 4 * (n - 1)) / n;
        return new int[] { px + 10 + i * (w + 4), py + 80, w, 18 };
    }
    /**
     * Chip i is 1-based and (pw - 40) / CBS wide with a 4-pixel gap, so chip 1 starts at px + 10;
     * e.g. pw 400 with 4 chips gives a width of 90.
     */
    private int[] chip(int i) { int w = (pw - 20 - 20) / SwList.CBS; return new int[] { px + 10 + (i - 1) * (w + 4), py + 118, w, 18 }; }

    private static boolean in(int[] b, double x, double y) { return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]; }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (super.method_25402(event, doubleClick)) return true;
        if (event.method_74245() != 0) return false;
        // A category click makes that category the only selected one, while a chip click toggles
        // just that citybuild.
        for (int i = 0; i < SwList.CATS.length; i++) if (in(catBox(i), event.comp_4798(), event.comp_4799())) { cat = i; return true; }
        for (int i = 1; i <= SwList.CBS; i++) if (in(chip(i), event.comp_4798(), event.comp_4799())) { sel[i] = !sel[i]; return true; }
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    private void box(class_332 g, int[] b, String text, boolean hov, boolean selected) {
        // A selected box gets a stronger accent tint (0.28) than a hovered one (0.20); idle boxes
        // use the plain card colour.
        int fill = !hov && !selected ? OpcoreTheme.settingsCard()
                : OpcoreTheme.mix(InventoryTheme.uiBar(), OpcoreTheme.accent(), selected ? 0.28f : 0.20f);
        InventoryTheme.uiBox(g, b[0], b[1], b[2], b[3], fill,
                selected ? OpcoreTheme.accent() : OpcoreTheme.settingsBorder());
        // Centres the text in the box, taking 9 pixels as the text height.
        g.method_51433(field_22793, text, b[0] + (b[2] - field_22793.method_1727(text)) / 2, b[1] + (b[3] - 9) / 2 + 1,
                selected ? OpcoreTheme.accent() : 0xFFFFFFFF, false);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51439(field_22793, field_22785, px + 10, py + 9, OpcoreTheme.accent(), false);

        g.method_51433(field_22793, "SW Name", px + 10, py + 33, 0xFFA0A0A8, false);

        g.method_51433(field_22793, "Kategorie", px + 10, py + 69, 0xFFA0A0A8, false);
        for (int i = 0; i < SwList.CATS.length; i++)
            box(g, catBox(i), SwList.CATS[i], in(catBox(i), mouseX, mouseY), cat == i);

        g.method_51433(field_22793, "Citybuilds (leer = aktueller Server)", px + 10, py + 107, 0xFFA0A0A8, false);
        for (int i = 1; i <= SwList.CBS; i++)
            box(g, chip(i), "CB" + i, in(chip(i), mouseX, mouseY), sel[i]);

        super.method_25394(g, mouseX, mouseY, delta);
    }

    /**
     * Cancelling hands nothing to SwList, so any changes made in the popup are discarded.
     */
    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
