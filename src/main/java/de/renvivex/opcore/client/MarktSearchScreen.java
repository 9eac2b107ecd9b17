/*
 * Builds a client screen that filters cached market rows live as the query changes, then shows
 * them with prices as a paged grid or list; clicking a hit closes the screen and starts navigation
 * to that item. Init sizes the panel from the window height, creates the search box and buttons,
 * then calls rebuildRows and update. rebuildRows turns the MarktApi item map into Row records, and
 * update filters and ranks those rows into results. Render and the click handler page through
 * results using the same geometry. The tick compares the MarktApi map by identity to detect a new
 * data batch, and sort mode and view mode are static, so they carry over to later instances.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Marktplatz-Suche: Live-Suche über die Marktdaten mit Preisen direkt an jedem
 * Treffer. Klick auf einen Treffer schließt das Fenster und navigiert
 * automatisch dorthin.
 */
@Environment(EnvType.CLIENT)
public class MarktSearchScreen extends class_437 {

    /**
     * Screen handed to SearchGui.useAnvil by the "Normales Such-Fenster" button; this class only
     * stores it and passes it on.
     */
    private final class_437 anvil;
    private class_342 box;
    /**
     * Gets the first look at clicks and Tab presses, and is rendered after all widgets so its
     * popup lies on top.
     */
    private TabSuggest suggest;

    /**
     * One cached entry per market item; name is the resolved display name, and item is the
     * class_1802.field_8077 placeholder when the id is not in the registry.
     */
    @Environment(EnvType.CLIENT)
    private record Row(String id, String name, class_1792 item, MarktApi.Item api,
                       String hay /* lowercase name+id for searching */) {}

    /**
     * Query text carried across re-inits so that a resize or rebuild keeps what was typed; init
     * reads it from the old box before replacing the box.
     */
    private String keep = "";
    private List<Row> all = new ArrayList<>();     // cached rows, rebuilt on data change
    /**
     * Filtered and ranked rows for the current query; empty whenever the query is blank, and the
     * source for both drawing and click hit tests.
     */
    private List<Row> results = new ArrayList<>();
    /**
     * Map instance the rows were built from; the tick compares it with != rather than equals, so
     * only a new map instance triggers a rebuild.
     */
    private Object lastSrc = null;
    /**
     * Zero-based page index, clamped in update and bounded by the arrow buttons.
     */
    private int page = 0;
    private static int sortMode = 0; // 0 Name, 1 Kauf hoch, 2 Verkauf niedrig, 3 Liquiditaet
    private static final String[] SORTS = {"Name A\u2013Z", "H\u00f6chster Kauf", "Niedrigster Verkauf", "Meiste Auftr\u00e4ge"};
    private static boolean gridView = true;

    // Betrachtungs-Modus: Raster oder Liste.
    private static final int COLS = 9;
    /**
     * Grid slot pitch; hover and hit boxes use CELL - 2, so the last 2px of each cell is a gap
     * that neither highlights nor clicks.
     */
    private static final int CELL = 20;
    private static final int ROW_H = 24;                          // list row
    /**
     * Both row counts are recomputed from the window height in every init.
     */
    private int gridRows = 5;
    private int rowsPerPage = 7;
    private int listTop = 86;                                    // computed in init
    private int oy = 4;                                           // panel top, set in init
    /**
     * Recomputed in init once the list height is known; panelBottom also limits how many history
     * entries fit.
     */
    private int panelBottom = 200, pagY = 180;
    /**
     * histVisible is false when fewer than 70px remain to the right of the hub panel.
     */
    private int histX, histW; private boolean histVisible = false;

    /**
     * Starts loading with refresh(false) as soon as the screen is created, whereas the refresh
     * button passes true.
     */
    public MarktSearchScreen(class_437 anvil) {
        super(class_2561.method_43470("Markt-Suche"));
        this.anvil = anvil; // back target = the normal anvil search
        MarktApi.refresh(false);
    }

    /**
     * Items per page: 9 x gridRows (18 to 54) in grid mode, otherwise rowsPerPage (3 to 10).
     */
    private int pageSize() { return gridView ? COLS * gridRows : rowsPerPage; }

    @Override
    protected void method_25426() {
        // Re-init on resize: keep the typed query.
        if (box != null) keep = box.method_1882();

        int cx = this.field_22789 / 2;
        // Betrachtungs-Modus: passe Zeilenzahl der gewaehlten Ansicht an die Hoehe an.
        rowsPerPage = Math.max(3, Math.min(10, (this.field_22790 - 86 - 70) / ROW_H));
        gridRows = Math.max(2, Math.min(6, (this.field_22790 - 86 - 70) / CELL));
        // Mittig zentriert in beide Richtungen (Panel-Hoehe haengt von der Ansicht ab).
        int L = cx - 124;
        // Example: 6 grid rows give panelH = 82 + 120 + 46 = 248, so on a 300px window oy = 26 and
        // listTop = 108.
        int listH0 = gridView ? gridRows * CELL : rowsPerPage * ROW_H;
        int panelH = 82 + listH0 + 46; // body(to pagY+16) + 20px button row + bottom pad
        oy = Math.max(2, (this.field_22790 - panelH) / 2);
        listTop = oy + 82;

        // The box spans cx - 124 to cx + 124, the same width as the bottom buttons.
        box = new UiEditBox(this.field_22793, L, oy + 20, 248, 18, class_2561.method_43470("Suche"));
        box.method_1880(50);
        suggest = new TabSuggest(box, true);
        box.method_47404(class_2561.method_43470("Item suchen (auch Teilw\u00f6rter)"));
        // The text is restored before the change listener is installed, so restoring it does not
        // trigger update; init calls update itself at the end.
        box.method_1852(keep);
        // Every edit resets to the first page and refilters the cached rows; no data is reloaded
        // per keystroke.
        box.method_1863(s -> { page = 0; update(); });
        method_37063(box);
        method_48265(box);

        // Row: Sortierung · Anzeige (Raster/Liste) · Aktualisieren · Schließen.
        method_37063(class_4185.method_46430(class_2561.method_43470(SORTS[sortMode]), b -> {
            // Cycles through 0 to 3 and relabels the button in place, without a re-init.
            sortMode = (sortMode + 1) % SORTS.length;
            page = 0; update(); b.method_25355(class_2561.method_43470(SORTS[sortMode]));
        }).method_46434(L, oy + 42, 110, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(gridView ? "Raster" : "Liste"), b -> {
            // A view change alters the panel height and the page size, so the whole layout is
            // rebuilt rather than just relabelled.
            gridView = !gridView; page = 0; method_41843();
        }).method_46434(cx - 10, oy + 42, 44, 16).method_46431());
        // Only requests a reload; the new map is picked up by the identity check in the tick.
        method_37063(class_4185.method_46430(class_2561.method_43470("\u27f3"), b -> MarktApi.refresh(true))
            .method_46434(cx + 38, oy + 42, 20, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Schlie\u00dfen"), b -> method_25419())
            .method_46434(cx + 62, oy + 42, 62, 16).method_46431());

        int listH = gridView ? gridRows * CELL : rowsPerPage * ROW_H;
        pagY = listTop + listH + 4;
        // The arrows only move the page and never call update. Next is allowed only while the next
        // page starts inside results: with 50 results and 45 per page, page 1 is reachable but
        // page 2 is not.
        method_37063(class_4185.method_46430(class_2561.method_43470("\u25c0"), b -> { if (page > 0) page--; })
            .method_46434(cx - 124, pagY, 26, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("\u25b6"), b -> { if ((page + 1) * pageSize() < results.size()) page++; })
            .method_46434(cx + 98, pagY, 26, 16).method_46431());

        // Bottom row: switch to the normal search window, or rebuild the item index.
        int by = pagY + 20;
        // Hands the stored screen to SearchGui; this screen does no close of its own here.
        method_37063(class_4185.method_46430(class_2561.method_43470("Normales Such-Fenster"),
            b -> SearchGui.useAnvil(anvil)).method_46434(cx - 124, by, 248, 16).method_46431());
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Index komplett aufbauen (1\u20132 min)"),
            b -> { class_310 mc0 = class_310.method_1551();
                   // Same close call as method_25419 when field_1724 is set, made before
                   // MarktIndex.start runs.
                   if (mc0.field_1724 != null) mc0.field_1724.method_7346();
                   MarktIndex.start(); })
            .method_46434(cx - 124, by + 20, 248, 16).method_46431());
        // Two 16px button rows 20px apart plus 6px padding set the panel bottom.
        panelBottom = by + 16 + 20 + 6;

        // Search history panel to the right of the hub (or none if no room).
        histX = cx + 130 + 8;
        // Example: on a 400px-wide window, cx = 200 gives histX = 338 and histW = min(120, 56) =
        // 56, which is below 70, so no history column appears.
        histW = Math.min(120, this.field_22789 - histX - 6);
        histVisible = histW >= 70;
        if (histVisible) {
            int ry = oy + 22;
            // Up to 10 entries 18px apart, limited to what fits above panelBottom, with at least
            // one slot.
            int maxRows = Math.max(1, Math.min(10, (panelBottom - ry - 6) / 18));
            List<String> hist = SearchGui.recent();
            for (int i = 0; i < hist.size() && i < maxRows; i++) {
                final String q = hist.get(i);
                // A click only sets the box text; the box's change listener then resets the page
                // and refilters.
                class_4185 b = class_4185.method_46430(class_2561.method_43470(field_22793.method_27523(q, histW - 12)),
                    btn -> box.method_1852(q)).method_46434(histX, ry + i * 18, histW, 16).method_46431();
                method_37063(b);
            }
            if (!hist.isEmpty()) {
                // Clearing re-inits the screen so the entry buttons disappear.
                method_37063(class_4185.method_46430(class_2561.method_43470("\u2716").method_27692(class_124.field_1061),
                    b -> { SearchGui.clearRecent(); method_41843(); })
                    .method_46434(histX + histW - 14, oy + 5, 14, 12).method_46431());
            }
        }

        // Rows are rebuilt from the current data on every init, then filtered for the restored
        // query.
        rebuildRows();
        update();
    }

    /**
     * Example: "Oak_Planks" becomes "oak planks", so id parts split into words that can be matched
     * by prefix.
     */
    private static String clean(String s) { return s.toLowerCase(Locale.ROOT).replace('_', ' '); }

    /** Build the per-item cached rows once (search text lowercased for matching). */
    private void rebuildRows() {
        // Records the map instance this build reflects, for the identity check in the tick.
        lastSrc = MarktApi.items();
        List<Row> out = new ArrayList<>();
        for (Map.Entry<String, MarktApi.Item> e : MarktApi.items().entrySet()) {
            String id = e.getKey();
            class_1792 item = class_7923.field_41178
                .method_17966(class_2960.method_60656(id)).orElse(class_1802.field_8077);
            // Display name: index name first, then the German name, then the id or the item's own name.
            MarktIndex.Entry ix = MarktIndex.get(id);
            String de = (item == class_1802.field_8077) ? null : TabSuggest.germanNameOf(item);
            // Falls through the index name, then the German name, then the id or the item's own
            // name. Example: an unregistered id "foo_bar" with no index entry is shown as "foo
            // bar".
            String name = (ix != null && ix.n != null && !ix.n.isBlank()) ? ix.n
                : (de != null ? de : (item == class_1802.field_8077 ? id.replace('_', ' ')
                    : new class_1799(item).method_7964().getString()));
            out.add(new Row(id, name, item, e.getValue(), clean(name) + " " + clean(id)));
        }
        all = out;
    }

    /** True if any word in words starts with prefix p. */
    private static boolean wordPrefix(String[] words, String p) {
        // Plain startsWith, so an empty prefix matches any word.
        for (String w : words) if (w.startsWith(p)) return true;
        return false;
    }

    /** Filter the cached rows by the current query and sort. Called per keystroke. */
    private void update() {
        // A blank query yields empty results, so nothing is listed until something is typed.
        String q = box == null ? "" : clean(box.method_1882().trim());
        List<Row> r = new ArrayList<>();
        if (!q.isEmpty()) {
            String[] parts = q.split("\\s+");
            // Bucket: 0 exact name, 1 name starts with the query, 2 last word is a
            // name word (e.g. "holz" -> Holz, Holzplanken), 3 other matches (ids incl.).
            List<List<Row>> tiers = List.of(
                new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>());
            for (Row row : all) {
                String name = clean(row.name);
                // Splits on runs of anything that is neither a letter nor a digit:
                // "eichenholz-planken" gives eichenholz and planken.
                String[] nw = name.split("[^\\p{L}\\p{N}]+");
                String[] iw = clean(row.id).split("[^\\p{L}\\p{N}]+");
                // Trefferregel: jedes Wortteil muss Präfix eines Namenswortes ODER eines
                // Item-ID-Teils sein; Treffer mitten in einem Wort zählen nicht.
                boolean ok = true; int tier = 3;
                // Example: the query "holz pla" matches the name "holz planken" because each part
                // starts a word; "holz" alone does not match "eichenholz".
                for (String p : parts) if (!wordPrefix(nw, p) && !wordPrefix(iw, p)) { ok = false; break; }
                if (ok) {
                    boolean inName = true;
                    for (String p : parts) if (!wordPrefix(nw, p)) { inName = false; break; }
                    // Example tiers: "holz" vs name "holz" is tier 0; "holz pla" vs "holz planken"
                    // is tier 1; "holz" vs "dunkles holz" is tier 2; "oak" vs an id-only match
                    // "oak_planks" is tier 3; a query equal to the cleaned id is tier 1 only when
                    // the name rules fail.
                    if (name.equals(q)) tier = 0;
                    else if (inName && name.startsWith(q)) tier = 1;
                    else if (inName && Arrays.asList(nw).contains(parts[parts.length - 1])) tier = 2;
                    else if (clean(row.id).equals(q)) tier = 1;
                    tiers.get(tier).add(row);
                }
            }
            // tiers.get(3) is only shown if no better bucket matched at all.
            int last = (tiers.get(0).isEmpty() && tiers.get(1).isEmpty() && tiers.get(2).isEmpty()) ? 3 : 2;
            // Sorting happens within each tier, so no sort mode lets a lower tier outrank a higher
            // one.
            for (int t = 0; t <= last; t++) { sort(tiers.get(t)); r.addAll(tiers.get(t)); }
        }
        results = r;
        // Clamps page to the last page: 46 results at 45 per page give a maximum of 45 / 45 = 1,
        // and 0 results give 0.
        page = Math.max(0, Math.min(page, Math.max(0, (results.size() - 1) / Math.max(1, pageSize()))));
    }

    private static void sort(List<Row> r) {
        switch (sortMode) {
            // Descending by api.b.
            case 1 -> r.sort(Comparator.<Row>comparingDouble(x -> x.api.b).reversed());
            // Rows with api.s > 0 come first in ascending order; zero or negative values go last
            // instead of leading.
            case 2 -> r.sort(Comparator.<Row>comparingInt(x -> x.api.s > 0 ? 0 : 1)
                .thenComparingDouble(x -> x.api.s));
            // Descending by the sum api.bo + api.so.
            case 3 -> r.sort(Comparator.<Row>comparingInt(x -> x.api.bo + x.api.so).reversed());
            // Covers mode 0 and any other value: case-insensitive by display name.
            default -> r.sort(Comparator.comparing(x -> x.name.toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Skipped until init has created the box, so rows are never built before layout.
     */
    @Override public void method_25393() {
        // Re-derive rows if a fresh data batch landed (only then — not every keystroke).
        if (box != null && lastSrc != MarktApi.items()) { rebuildRows(); update(); }
    }

    /**
     * Non-positive values show as a dash instead of an amount.
     */
    private static String price(double p) { return p > 0 ? OpcoreTooltip.money(p) : "\u2013"; }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xF5000000));
        int cx = this.field_22789 / 2;

        // Panel around the hub body + history.
        UiPanel.draw(g, cx - 130, oy, cx + 130, panelBottom);
        if (histVisible) UiPanel.draw(g, histX - 4, oy, histX + histW + 4, panelBottom);

        class_2561 ttl = class_2561.method_43470("Marktplatz-Suche")
            .method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(field_22793, ttl, cx - field_22793.method_27525(ttl) / 2, oy + 6, 0xFFFFFFFF, true);
        if (histVisible) {
            class_2561 ht = class_2561.method_43470("Verlauf").method_27695(class_124.field_1075, class_124.field_1067);
            g.method_51439(field_22793, ht, histX, oy + 6, 0xFFFFFFFF, true);
            if (SearchGui.recent().isEmpty())
                g.method_51433(field_22793, "(leer)", histX, oy + 26, 0xFF666666, false);
        }

        String status;
        // Loading and error texts replace the count only while there is no data yet. Otherwise the
        // age is shown: 125 s gives "2 min", 4000 s gives "1 h", and a negative age shows none.
        if (MarktApi.loading() && MarktApi.items().isEmpty()) status = "Lade Marktdaten\u2026";
        else if (MarktApi.error() != null && MarktApi.items().isEmpty()) status = "Fehler beim Laden: " + MarktApi.error();
        else {
            long age = MarktApi.ageSeconds();
            String when;
            if (age < 0) when = "";
            else if (age < 3600) when = " (Stand vor " + (age / 60) + " min)";
            else when = " (Stand vor " + (age / 3600) + " h)";
            status = MarktApi.items().size() + " Items" + when + (MarktApi.loading() ? " \u2013 aktualisiere\u2026" : "");
        }
        g.method_51433(field_22793, status, cx - 124, oy + 61, 0xFF888888, false);

        String q = box.method_1882().trim();
        int y = listTop;
        if (q.isEmpty()) {
            // Inhaltsbereich mittig zwischen Titel und Pagination-Zeile.
            int mid = listTop + (gridView ? gridRows * CELL : rowsPerPage * ROW_H) / 2;
            class_2561 t1 = class_2561.method_43470("Nach Items suchen").method_27695(class_124.field_1068, class_124.field_1067);
            g.method_51439(field_22793, t1, cx - field_22793.method_27525(t1) / 2, mid - 12, 0xFFFFFFFF, true);
            String t2 = "Klick auf ein Item \u00f6ffnet direkt das Kauffenster";
            g.method_51433(field_22793, t2, cx - field_22793.method_1727(t2) / 2, mid + 2, 0xFF9AA0B4, false);
        } else if (results.isEmpty() && !MarktApi.items().isEmpty()) {
            // Shown only when data exists; while data is still loading, the status line accounts
            // for the empty list.
            g.method_51433(field_22793, "Kein Item gefunden.", cx - 124, listTop - 11, 0xFFFF6666, false);
        }

        int from = page * pageSize();
        if (gridView) {
            int gx = cx - (COLS * CELL) / 2;
            Row hover = null; int hx = 0, hy = 0;
            // Once any result exists, every slot on the page gets a background, including slots
            // past the last result, which draw nothing else.
            for (int i = 0; i < pageSize(); i++) {
                int cc = i % COLS, rr = i / COLS;
                int sx = gx + cc * CELL, sy = y + rr * CELL;
                if (!results.isEmpty()) InventoryTheme.hubCell(g, sx, sy, 18);
                if (from + i >= results.size()) continue;
                Row e = results.get(from + i);
                g.method_51427(new class_1799(e.item), sx + 1, sy + 1);
                // Same box as the click test in method_25402; the tooltip is drawn after the loop
                // so it lies above all slots.
                if (mx >= sx && mx < sx + CELL - 2 && my >= sy && my < sy + CELL - 2) {
                    hover = e; hx = mx; hy = my;
                    g.method_25294(sx, sy, sx + CELL - 2, sy + CELL - 2, 0x66FFFFFF);
                }
            }
            if (hover != null) {
                List<class_2561> tip = new ArrayList<>();
                tip.add(class_2561.method_43470(hover.name).method_27692(class_124.field_1068));
                tip.add(class_2561.method_43470("Kauf: " + price(hover.api.b) + "  (" + hover.api.bo + " Auftr\u00e4ge)").method_27692(class_124.field_1060));
                tip.add(class_2561.method_43470("Verkauf: " + price(hover.api.s) + "  (" + hover.api.so + " Auftr\u00e4ge)").method_27692(class_124.field_1061));
                // Extra line only when api.c is non-empty.
                if (hover.api.c != null && !hover.api.c.isEmpty())
                    tip.add(class_2561.method_43470(hover.api.c).method_27692(class_124.field_1075));
                tip.add(class_2561.method_43470("Klick: Kauffenster \u00f6ffnen").method_27692(class_124.field_1063));
                g.method_51434(this.field_22793, tip, hx, hy);
            }
        } else {
            for (int i = 0; i < rowsPerPage && from + i < results.size(); i++) {
                Row e = results.get(from + i);
                int ry = y + i * ROW_H;
                // The row box spans ry - 2 to ry + 20, matching the list hit test in method_25402.
                boolean hover = mx >= cx - 126 && mx < cx + 126 && my >= ry - 2 && my < ry + ROW_H - 4;
                Ui.row(g, cx - 126, ry - 2, cx + 126, ry + ROW_H - 4, hover ? 1 : 3);
                g.method_51427(new class_1799(e.item), cx - 122, ry);
                // The name is cut to 220px so it cannot run into the sell price.
                g.method_51433(field_22793, field_22793.method_27523(e.name, 220), cx - 102, ry, 0xFFFFFFFF, true);
                g.method_51433(field_22793, "Kauf " + price(e.api.b), cx - 102, ry + 10, 0xFF55FF55, false);
                String v = "Verkauf " + price(e.api.s);
                g.method_51433(field_22793, v, cx + 120 - field_22793.method_1727(v), ry + 10, 0xFFFF7777, false);
            }
        }

        // Always at least one page, so an empty result reads "Seite 1 / 1".
        int pages = Math.max(1, (results.size() + pageSize() - 1) / pageSize());
        String pg = "Seite " + (page + 1) + " / " + pages + "  (" + results.size() + " Treffer)";
        g.method_51433(field_22793, pg, cx - field_22793.method_1727(pg) / 2, pagY + 4, 0xFFCCCCCC, false);
        // Widgets are drawn over the list, and the suggestion popup over everything.
        super.method_25394(g, mx, my, pt);
        if (suggest != null) suggest.render(g, this.field_22793);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean dbl) {
        // Order matters: the suggestion popup, then widgets, then list hits; only button 0 can
        // select a row.
        if (suggest != null && suggest.onClick(event.comp_4798(), event.comp_4799(), event.method_74245())) return true;
        if (super.method_25402(event, dbl)) return true; // widgets first
        if (event.method_74245() != 0) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        int cx = this.field_22789 / 2; int from = page * pageSize();
        Row hit = null;
        if (gridView) {
            int gx = cx - (COLS * CELL) / 2;
            // This geometry duplicates the render code and must change together with it.
            for (int i = 0; i < pageSize(); i++) {
                int cc = i % COLS, rr = i / COLS;
                int sx = gx + cc * CELL, sy = listTop + rr * CELL;
                if (mx >= sx && mx < sx + CELL - 2 && my >= sy && my < sy + CELL - 2 && from + i < results.size()) { hit = results.get(from + i); break; }
            }
        } else {
            for (int i = 0; i < rowsPerPage && from + i < results.size(); i++) {
                int ry = listTop + i * ROW_H;
                if (mx >= cx - 126 && mx < cx + 126 && my >= ry - 2 && my < ry + ROW_H - 4) { hit = results.get(from + i); break; }
            }
        }
        if (hit == null) return false;
        // The query enters the history before navigation, as it does on close.
        remember();
        // Close the hub, then navigate to the clicked item.
        class_310 mc = class_310.method_1551();
        // Falls back to method_1507(null) when field_1724 is null.
        if (mc.field_1724 != null) mc.field_1724.method_7346(); else mc.method_1507(null);
        MarktNavigator.start(hit.id, hit.name);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Tab (258) autocompletes; Enter (257 / numpad 335) stores the query in the history and rebuilds the screen.
        if (event.comp_4795() == 258 && suggest != null && suggest.onTab(event.method_74239())) return true;
        if (event.comp_4795() == 257
                || event.comp_4795() == 335) {
            remember();
            method_41843();
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Queries shorter than 2 characters after trimming are not stored, so history is filled only
     * by Enter, by clicking a hit and by closing.
     */
    private void remember() {
        String q = box.method_1882().trim();
        if (q.length() >= 2) SearchGui.addRecent(q);
    }

    @Override public void method_25419() {
        // Closing also saves the query, then takes the same close path as a hit click.
        remember();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7346(); else mc.method_1507(null);
    }
    @Override public boolean method_25421() { return false; }
}
