/*
 * Lets the player pick an item from a searchable icon grid, enter bid and buy-now price ranges,
 * and save them as an AhWatch entry, while listing and removing existing entries below. The layout
 * method computes the geometry (listTop, listRows, cols, rowY, watchTop, watchRows) that
 * rendering, clicking and scrolling reuse, so hit-testing lines up with what is drawn. update()
 * reloads results from ItemDb and clamps the grid scroll; it runs on search edits, after layout,
 * and from tick when the catalog size or ItemDb revision changes. add() validates the four price
 * fields through parsePrice before creating a watch, and icons come from IconCache or from the
 * cached stacks built by styled().
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5251;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class AhWatchScreen extends class_437 {

    /**
     * ROW_H is the height of one watch-list row and CELL the grid pitch; each cell is drawn 18
     * pixels wide, leaving a 2-pixel gap.
     */
    private static final int ROW_H = 14, CELL = 20;
    /**
     * Recomputed during layout; update(), rendering, clicking and scrolling all index results as
     * row * cols + column with it.
     */
    private int cols = 16;
    private static final int HALF = 176; // halbe Panelbreite
    private final class_437 parent;

    private class_342 search, bidMin, bidMax, buyMin, buyMax;
    private class_4185 unitBtn, addBtn;

    // Layout-y-Werte, aus init() befuellt
    private int rowY;

    /**
     * Filtered items in grid order; the cell at visible row r, column c shows index (scroll + r) *
     * cols + c.
     */
    private List<ItemCatalog.Item> results = new ArrayList<>();
    /**
     * Compared by key() when drawing, so the highlight survives a refilter; cleared after a
     * successful save.
     */
    private ItemCatalog.Item selected;                       // gewaehltes Item aus der Liste
    /**
     * Copied into Watch.perUnit on save and flipped by unitBtn.
     */
    private boolean perUnit = true;
    private int scroll = 0;                                  // Gitter-Zeilen-Scroll

    // Gitter-Geometrie aus init()
    private int listTop, listRows, watchTop, watchRows;
    /**
     * Index of the first visible watch; rendering clamps it every frame because entries can be
     * removed.
     */
    private int watchScroll = 0;
    /**
     * Validation message from add(); an empty string means nothing is shown, and it is reset on
     * each save attempt or grid selection.
     */
    private String error = "";

    /**
     * The parent screen is restored when this screen closes.
     */
    public AhWatchScreen(class_437 parent) {
        super(class_2561.method_43470("Item Benachrichtigung"));
        this.parent = parent;
        // Katalog im Hintergrund abgleichen.
        ItemCatalog.syncRemoteAsync(true);
    }

    // ==================== Layout ====================

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        int left = cx - HALF + 8, w = HALF * 2 - 16;          // 352 -> 336

        // --- Suche ---
        String keep = search == null ? "" : search.method_1882();
        search = new UiEditBox(field_22793, left, 26, w, 20, class_2561.method_43470("Suche"));
        search.method_1880(50);
        search.method_47404(class_2561.method_43470("Item aus der Datenbank suchen"));
        search.method_1852(keep);
        // Each edit jumps back to the first grid row and refilters.
        search.method_1863(s -> { scroll = 0; update(); });
        method_37063(search);
        method_48265(search);

        // --- Gitter (responsive) ---
        listTop = 52;
        // Example: a height of 400 gives (400 - 52 - 175) / 20 = 8, capped to 7; a height of 240
        // gives 0, raised to the minimum of 3.
        listRows = Math.max(3, Math.min(7, (field_22790 - listTop - 175) / CELL));
        // With w fixed at 336 this gives 336 / 20 = 16 columns.
        cols = Math.max(4, w / CELL);

        // --- Preisliste (unter dem Gitter) ---
        int by = listTop + listRows * CELL + 22;
        // With 7 grid rows, by = 52 + 140 + 22 = 214; rendering draws the row labels at rowY + 6
        // and rowY + 30.
        rowY = by;
        // The fields start 66 pixels in, leaving room for the row labels drawn in render.
        bidMin = box(left + 66, by, 80, "Gebot von");
        bidMax = box(left + 150, by, 80, "Gebot bis");
        buyMin = box(left + 66, by + 24, 80, "Sofort von");
        buyMax = box(left + 150, by + 24, 80, "Sofort bis");
        // The unit toggle spans both price rows: height 44 is two 20-pixel rows plus the 4-pixel
        // gap, width w - 236 = 100.
        unitBtn = class_4185.method_46430(unitLabel(), b -> { perUnit = !perUnit; b.method_25355(unitLabel()); })
                .method_46434(left + 236, by, w - 236, 20 * 2 + 4).method_46431();
        method_37063(unitBtn);

        // Save fills the full width on a third row at by + 48.
        addBtn = class_4185.method_46430(class_2561.method_43470("Speichern"), b -> add())
                .method_46434(left, by + 24 * 2, w, 20).method_46431();
        method_37063(addBtn);

        // --- Aktive Benachrichtigungen ---
        watchTop = by + 92;
        // The watch list starts 92 pixels below the first price row and fills down to 34 pixels
        // above the bottom, with at least one row.
        watchRows = Math.max(1, (field_22790 - watchTop - 34) / ROW_H);

        // Goes through the close method, which returns to the parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(cx - 50, field_22790 - 26, 100, 20).method_46431());
        // Refilters so results and scroll match the new cols and listRows.
        update();
    }

    /**
     * Creates a price field limited to 14 characters and registers it as a child widget.
     */
    private class_342 box(int x, int y, int w, String hint) {
        class_342 b = new UiEditBox(field_22793, x, y, w, 20, class_2561.method_43470(hint));
        b.method_1880(14);
        b.method_47404(class_2561.method_43470(hint));
        method_37063(b);
        return b;
    }

    /**
     * An upper bound of 0 means no limit and shows as infinity, e.g. (1000, 0) gives money(1000)
     * followed by "–∞".
     */
    private static String rangeText(double lo, double hi) {
        return OpcoreTooltip.money(lo) + "–" + (hi > 0 ? OpcoreTooltip.money(hi) : "∞");
    }

    private class_2561 unitLabel() { return class_2561.method_43470(perUnit ? "pro Stück" : "Gesamtpreis"); }

    // ==================== Logik ====================

    /** Filtert die Itemliste nach dem Suchtext und begrenzt den Scroll. */
    private void update() {
        results = ItemDb.reiItems(search == null ? "" : search.method_1882());
        // Highest scroll is total rows minus visible rows: 200 results over 16 columns make 13
        // rows, so with 7 visible rows the max is 6; 40 results make 3 rows and a max of 0.
        int max = Math.max(0, (results.size() + cols - 1) / cols - listRows);
        scroll = Math.max(0, Math.min(max, scroll));
    }

    /** Leerzeichen und $ tolerant: "1,5m", "10k", "300", "2b". Leerfeld => 0 (= unbegrenzt). */
    private static double parsePrice(String s) throws NumberFormatException {
        String t = s.trim().toLowerCase().replace(" ", "").replace("$", "");
        if (t.isEmpty()) return 0;
        // expand turns k/m/b suffixes into a plain number string and returns null for anything
        // else.
        String x = AmountShortcuts.expand(t);                 // 1,5k/1.5m/10k etc.
        if (x != null) t = x;
        else if (t.matches("\\d{1,3}(\\.\\d{3})+")) t = t.replace(".", ""); // 1.500
        else t = t.replace(',', '.');                         // 1,5 -> 1.5
        // After the branches only digits with one optional dot fraction pass: "1.500" becomes
        // 1500, "1,5" becomes 1.5, and "-3" or "abc" throws.
        if (!t.matches("\\d+(\\.\\d+)?")) throw new NumberFormatException(s);
        double v = Double.parseDouble(t);
        // A digit string of more than about 309 digits parses to infinity and is rejected here.
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new NumberFormatException(s);
        return v;
    }

    /** Icon aus dem Cache, sonst Item-Stack, bei Fehlern ein Ersatz-Item. */
    private void drawIcon(class_332 g, ItemCatalog.Item it, int x, int y) {
        // Any failure while drawing falls back to a fixed replacement stack, so one bad item
        // cannot break the whole grid.
        try {
            // An empty icon id skips the cache and draws the item stack.
            IconCache.Icon ic = it.icon().isEmpty() ? null : IconCache.get(it.icon());
            if (ic != null) IconCache.draw(g, ic, x, y);
            else g.method_51427(styled(it), x, y);
        } catch (Throwable t) {
            g.method_51427(new class_1799(class_1802.field_8077), x, y);
        }
    }

    /**
     * Display stacks per item key; an entry is kept for the screen's lifetime and is replaced only
     * when a real stack turns up.
     */
    private final Map<String, class_1799> stacks = new HashMap<>();
    /** Zeitpunkt des letzten Fallback-Stacks je Key; nach 3 s wird erneut nach dem
     *  echten Stack gefragt. */
    private final Map<String, Long> fallbackAt = new HashMap<>();
    /** Stack fuer die Darstellung: der echte Stack hat Vorrang, sonst der Katalog-Stack
     *  mit aufgehellter Raritaetsfarbe im Namen. */
    private class_1799 styled(ItemCatalog.Item it) {
        // A real stack, cached without a fallback time, is returned directly; a fallback younger
        // than 3000 ms is also returned. Otherwise ItemDb is asked again: a real result replaces
        // the fallback for good, and a miss restarts the timer. Example: fallback made at t=0,
        // frame at t=3100 queries ItemDb; on a miss the next query is after t=6100.
        String k = it.key();
        class_1799 have = stacks.get(k);
        Long at = fallbackAt.get(k);
        if (have != null && (at == null || System.currentTimeMillis() - at < 3000)) return have;
        class_1799 real = ItemDb.realStack(k);
        if (real != null) { stacks.put(k, real); fallbackAt.remove(k); return real; }
        if (have != null) { fallbackAt.put(k, System.currentTimeMillis()); return have; }
        class_1799 st = ItemDb.fromCatalog(it);
        Integer rgb = RarityHighlighter.colorFor(st);
        // Without a rarity color the catalog stack keeps its own name; with one the name is
        // rebuilt in the brightened color.
        if (rgb != null) { int c = rgb;
            st.method_57379(class_9334.field_49631,
                   class_2561.method_43470(it.name()).method_27694(s -> s.method_10978(false).method_27703(class_5251.method_27717(brighten(c)))));
        }
        stacks.put(k, st); fallbackAt.put(k, System.currentTimeMillis()); return st;
    }

    /** Hellt dunkle Raritaetsfarben auf, damit der Name gut lesbar bleibt. */
    private static int brighten(int rgb) {
        // Example: 0x000080 has max 128, so f is about 1.33 and blue becomes 170, giving 0x0000AA;
        // 0x5555FF has max 255 and is returned unchanged.
        int r = rgb >> 16 & 255, gr = rgb >> 8 & 255, b = rgb & 255;
        int max = Math.max(r, Math.max(gr, b));
        if (max >= 170) return rgb;                           // ohnehin hell genug
        // The max(1, ...) guard avoids dividing by zero for pure black, which stays black since
        // every channel is 0.
        float f = 170f / Math.max(1, max);
        return Math.min(255, Math.round(r * f)) << 16
             | Math.min(255, Math.round(gr * f)) << 8
             | Math.min(255, Math.round(b * f));
    }

    /** Aendern sich Katalog oder ItemDb waehrend die GUI offen ist, wird die Liste neu gefiltert. */
    private int lastCatalogSize = -1;
    @Override
    public void method_25393() {
        // Catalog size plus ItemDb revision serves as a change token; lastCatalogSize starts at -1
        // so the first tick always refilters.
        int n = ItemCatalog.size() + ItemDb.revision();
        if (n != lastCatalogSize) {
            lastCatalogSize = n;
            // search is still null before the first layout pass.
            if (search != null) update();
        }
    }

    private void add() {
        error = "";
        if (selected == null) { error = "Bitte zuerst ein Item aus der Liste wählen."; return; }
        double bMin, bMax, sMin, sMax;
        try {
            bMin = parsePrice(bidMin.method_1882());   bMax = parsePrice(bidMax.method_1882());
            sMin = parsePrice(buyMin.method_1882());   sMax = parsePrice(buyMax.method_1882());
        } catch (NumberFormatException e) {
            error = "Preis nicht lesbar (z.B. 500, 10k, 1,5m)."; return;
        }
        // A row counts as used when either of its fields has text; an empty field inside a used
        // row parses to 0, meaning unbounded.
        boolean bidOn = !bidMin.method_1882().isBlank() || !bidMax.method_1882().isBlank();
        boolean buyOn = !buyMin.method_1882().isBlank() || !buyMax.method_1882().isBlank();
        if (!bidOn && !buyOn) { error = "Mindestens eine Zeile (Gebot oder Sofortkauf) ausfüllen."; return; }
        if (bMin < 0 || bMax < 0 || sMin < 0 || sMax < 0) { error = "Preise müssen positiv sein."; return; }
        // A max of 0 means no upper limit and is not compared: min 500 with max 0 passes, min 500
        // with max 100 fails.
        if ((bidOn && bMax > 0 && bMax < bMin) || (buyOn && sMax > 0 && sMax < sMin)) {
            error = "Ein Max. Preis ist kleiner als der Min. Preis."; return;
        }
        AhWatch.Watch w = new AhWatch.Watch();
        w.name = selected.name(); w.material = selected.material();
        // An unused row is stored with min -1 and max 0; the watch list hides a row whose min is
        // negative.
        w.bidMin = bidOn ? bMin : -1; w.bidMax = bidOn ? bMax : 0;
        w.buyMin = buyOn ? sMin : -1; w.buyMax = buyOn ? sMax : 0;
        w.perUnit = perUnit; w.mode = -1;
        AhWatch.add(w);
        // Clears the selection and all four fields after a successful save.
        selected = null; bidMin.method_1852(""); bidMax.method_1852(""); buyMin.method_1852(""); buyMax.method_1852("");
    }

    // ==================== Rendering ====================

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xAA000000));
        int cx = field_22789 / 2;
        UiPanel.draw(g, cx - HALF, 4, cx + HALF, field_22790 - 4);

        class_2561 title = class_2561.method_43470("Item Benachrichtigung").method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(field_22793, title, cx - field_22793.method_27525(title) / 2, 11, 0xFFFFFFFF, true);

        int left = cx - HALF + 8, right = cx + HALF - 8;

        // --- Item-Gitter ---
        int listH = listRows * CELL;
        Ui.row(g, left, listTop - 1, right, listTop + listH + 1, 3);
        // Centers the grid: (336 - 16 * 20) / 2 leaves an 8-pixel margin on each side.
        int gx = left + (right - left - cols * CELL) / 2;
        // Hover merken, der Tooltip wird erst nach dem Gitter gezeichnet.
        ItemCatalog.Item hover = null; int hx = 0, hy = 0;
        for (int r = 0; r < listRows; r++)
            for (int c = 0; c < cols; c++) {
                int idx = (scroll + r) * cols + c;
                // This break leaves only the column loop, but every later row has larger indices
                // and stops at its first cell.
                if (idx >= results.size()) break;
                ItemCatalog.Item it = results.get(idx);
                int sx = gx + c * CELL, sy = listTop + r * CELL;
                boolean sel = selected != null && selected.key().equals(it.key());
                InventoryTheme.hubCell(g, sx, sy, CELL - 2);
                drawIcon(g, it, sx + 1, sy + 1);
                // Draws a 1-pixel outline on all four edges of the 18-pixel cell.
                if (sel) { int selColor = 0xFF55FFFF; g.method_25294(sx,sy,sx+CELL-2,sy+1,selColor); g.method_25294(sx,sy+CELL-3,sx+CELL-2,sy+CELL-2,selColor);
                           g.method_25294(sx,sy,sx+1,sy+CELL-2,selColor); g.method_25294(sx+CELL-3,sy,sx+CELL-2,sy+CELL-2,selColor); }
                // The hover area is the drawn 18-pixel cell, while the click handler uses the full
                // 20-pixel pitch.
                if (mouseX >= sx && mouseX < sx + CELL - 2 && mouseY >= sy && mouseY < sy + CELL - 2) {
                    hover = it; hx = mouseX; hy = mouseY;
                    g.method_25294(sx, sy, sx + CELL - 2, sy + CELL - 2, 0x66FFFFFF);
                }
            }
        if (results.isEmpty()) Ui.emptyState(g, field_22793, (left + right) / 2, listTop + 24,
                "Keine Items gefunden", "Anderen Begriff versuchen.");
        int totalRows = (results.size() + cols - 1) / cols;
        // Thumb size is listH * listRows / totalRows, at least 10: with listH 140, 7 visible and
        // 14 total rows it is 70, placed at listTop + 70 * scroll / 7.
        if (totalRows > listRows)
            Ui.scrollbar(g, right - 4, listTop, listH, 3, listTop + (listH - Math.max(10, listH * listRows / totalRows)) * scroll / Math.max(1, totalRows - listRows),
                         Math.max(10, listH * listRows / totalRows), false);

        // Tooltip des Items unter der Maus; bei Fehlern nur der Name.
        if (hover != null) {
            List<class_2561> tip = new ArrayList<>();
            try {
                tip.addAll(class_437.method_25408(field_22787, styled(hover)));
            } catch (Throwable t) {
                tip.add(class_2561.method_43470(hover.name()));
            }
            g.method_51434(field_22793, tip, hx, hy);
        }

        // --- gewaehltes Item + Preisliste ---
        int selY = listTop + listRows * CELL + 6;
        // The selection line sits 6 pixels below the grid, the error 10 pixels lower, both above
        // the first price row at +22.
        if (selected == null) g.method_51433(field_22793, "Kein Item gewählt", left, selY, 0xFF888888, false);
        else {
            String pre = "Gewählt: ";
            g.method_51433(field_22793, pre, left, selY, 0xFF55FF55, false);
            class_2561 nm = styled(selected).method_7964();
            g.method_51439(field_22793, nm, left + field_22793.method_1727(pre), selY, 0xFFFFFFFF, false);
        }
        if (!error.isEmpty()) g.method_51433(field_22793, error, left, selY + 10, 0xFFFF6666, false);

        g.method_51433(field_22793, "Gebot", left, rowY + 6, 0xFFFFFF55, false);
        g.method_51433(field_22793, "Sofortkauf", left, rowY + 30, 0xFF55FF55, false);

        // --- Aktive Benachrichtigungen ---
        List<AhWatch.Watch> ws = AhWatch.list();
        g.method_51433(field_22793, "Aktive Benachrichtigungen (" + ws.size() + ")", left, watchTop - 12, 0xFFAAAAAA, true);
        Ui.row(g, left, watchTop - 1, right, watchTop + watchRows * ROW_H + 1, 3);
        // Clamped here because removals can shrink the list and the scroll handler only bounds it
        // below.
        watchScroll = Math.max(0, Math.min(Math.max(0, ws.size() - watchRows), watchScroll));
        for (int i = 0; i < watchRows && watchScroll + i < ws.size(); i++) {
            AhWatch.Watch w = ws.get(watchScroll + i);
            int ry = watchTop + i * ROW_H;
            // Example: bid 1000 to 0, buy row unused, per unit gives "G " + rangeText(1000, 0) + "
            // /St."; two spaces separate the parts only when both rows are used.
            String range = (w.bidMin >= 0 ? "G " + rangeText(w.bidMin, w.bidMax) : "")
                    + (w.bidMin >= 0 && w.buyMin >= 0 ? "  " : "")
                    + (w.buyMin >= 0 ? "S " + rangeText(w.buyMin, w.buyMax) : "")
                    + (w.perUnit ? " /St." : " ges.");
            boolean hovX = mouseX >= right - 14 && mouseX < right && mouseY >= ry && mouseY < ry + ROW_H;
            // Names are trimmed to right - left - 230 = 106 pixels, keeping clear of the
            // right-aligned range and the ✖.
            g.method_51433(field_22793, field_22793.method_27523(w.name, right - left - 230), left + 4, ry + 3, 0xFFFFFFFF, false);
            g.method_51433(field_22793, range, right - 18 - field_22793.method_1727(range), ry + 3, 0xFFFFFF55, false);
            // The ✖ area, right - 14 to right, matches the one the click handler tests.
            g.method_51433(field_22793, "✖", right - 11, ry + 3, hovX ? 0xFFFF5555 : 0xFFAA3333, false);
        }
        if (ws.isEmpty()) g.method_51433(field_22793, "Noch keine – wähle oben ein Item und eine Preisspanne.", left + 4, watchTop + 3, 0xFF777777, false);

        // The superclass draws the widgets last, on top of the panel.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    // ==================== Maus ====================

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Widgets such as text fields and buttons get the click first.
        if (super.method_25402(event, doubleClick)) return true;
        double mx = event.comp_4798(), my = event.comp_4799();
        int cx = field_22789 / 2, left = cx - HALF + 8, right = cx + HALF - 8;
        // Gitter-Klick
        if (mx >= left && mx < right && my >= listTop && my < listTop + listRows * CELL) {
            // The mx >= gx test is needed because the cast truncates toward zero: mx = gx - 5
            // gives -0.25, which becomes column 0.
            int gx = left + (right - left - cols * CELL) / 2; int c = (int) ((mx - gx) / CELL), r = (int) ((my - listTop) / CELL);
            int idx = (scroll + r) * cols + c;
            if (mx >= gx && c >= 0 && c < cols && idx >= 0 && idx < results.size()) {
                selected = results.get(idx); error = ""; return true;
            }
        }
        // Watch-Entfernen (✖)
        if (mx >= right - 14 && mx < right && my >= watchTop && my < watchTop + watchRows * ROW_H) {
            int idx = watchScroll + (int) ((my - watchTop) / ROW_H);
            List<AhWatch.Watch> ws = AhWatch.list();
            if (idx < ws.size()) { AhWatch.remove(ws.get(idx)); return true; }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Positive sy lowers the offset; the pointer's side of watchTop picks which list scrolls.
        // The watch offset is bounded above only in rendering, while the grid uses the same
        // maximum as update().
        if (my >= watchTop) watchScroll = Math.max(0, watchScroll - (int) Math.signum(sy));
        else scroll = Math.max(0, Math.min(Math.max(0, (results.size() + cols - 1) / cols - listRows), scroll - (int) Math.signum(sy)));
        return true;
    }

    // ==================== Navigation ====================

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
