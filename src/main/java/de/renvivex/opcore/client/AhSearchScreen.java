package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.OpcoreTooltip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.lwjgl.glfw.GLFW;

/**
 * Own-item Auction-House search.
 * The player picks the items to hunt; the screen only reads the auction list. NO
 * bid/buy buttons and NO scripted bidding/buying.
 */
@Environment(EnvType.CLIENT)
public class AhSearchScreen extends class_437 {

    private final class_437 anvil;
    private class_342 box;
    private TabSuggest suggest;
    private String keep = "";

    private List<AhApi.Entry> results = new ArrayList<>();
    private List<String> known = new ArrayList<>();
    private int page = 0;
    // (live refresh is change-aware: refresh/re-search ONLY when the source list actually changed, see tick)
    private Object lastSrc = null;
    private static int sortMode = 0;
    private static final String[] SORTS = {"Preis pro Stück", "Endet bald", "Höchstes Gebot", "Niedrigstes Gebot",
            "Höchster Sofortkauf", "Niedrigster Sofortkauf", "Meiste Gebote"};

    // results per page depend on the view mode: list rowsPerPage rows, grid 9 x gridRows (fill the window, no empty wasted space)
    private int pageSize() { return gridView ? COLS * gridRows : rowsPerPage; }
    private String lastQuery = null;
    private int lastCount = -1;
    private int rowsPerPage = 7;        // list view: rows that fit (set in init)
    private static boolean gridView = true; // grid of item slots (default) vs detail list
    private static final int COLS = 9, CELL = 20;
    private int gridRows = 5;           // rows that fit, so the grid fills the window
    private int histX, histW;           // right recent-search panel metrics
    private boolean histVisible = false;

    private static final int ROW_H = 24;
    // centered, two-line header: status sits BELOW the search box.
    // All vertical positions are CENTERED in the window (oy) — no fixed top, no wasted space above/below.
    private int listTop = 64 + 22;     // recomputed in init (centered control block)
    private int oy = 4;                 // top of the control block, centered
    private int panelBottom = 200;
    private int pagY = 80 + 100;        // pagination row y

    public AhSearchScreen(class_437 anvil) {
        super(class_2561.method_43470("AH-Suche"));
        this.anvil = anvil;
        AhApi.refresh(false);
    }

    @Override
    protected void method_25426() {
        // Re-init recreates the box, for example after the layout toggle or a resize. The typed
        // text is carried over through keep.
        if (box != null) keep = box.method_1882();
        int cx = field_22789 / 2;
        // fill the window vertically, control block CENTERED
        rowsPerPage = Math.max(3, Math.min(10, (field_22790 - 86 - 70) / ROW_H));
        // Same space in 20 px grid cells, kept between 2 and 6 rows. A height of 240 gives 84 / 20
        // = 4 rows.
        gridRows = Math.max(2, Math.min(6, (field_22790 - 86 - 70) / CELL));
        // vertical clearance = layout clearance + room for a maxed-out result list, then the block is CENTERED between the clearances
        int left = cx - 124, listH0 = (gridView ? gridRows * CELL : rowsPerPage * ROW_H);
        int clearTop = 82, clearBottom = 46, block = clearTop + listH0 + clearBottom;
        // 82 px above the list and 46 px below it are reserved, and the whole block is centered.
        // The top is never closer than 2 px to the window edge.
        oy = Math.max(2, (field_22790 - block) / 2);
        listTop = oy + clearTop;
        int bw = 248;
        box = new UiEditBox(field_22793, left, oy + 20, bw, 18, class_2561.method_43470("Suche"));
        box.method_1880(50);
        suggest = new TabSuggest(box);
        box.method_47404(class_2561.method_43470("Item suchen (auch Teilwörter)"));
        box.method_1852(keep);
        // Any edit goes back to the first page and starts a new search.
        box.method_1863(t -> { page = 0; update(); });
        method_37063(box);
        method_48265(box);

        // centered control row directly under the status line (oy + 42); NO Bieten/Kaufen buttons.
        method_37063(class_4185.method_46430(class_2561.method_43470(SORTS[sortMode]), b -> { // Sortierung
            sortMode = (sortMode + 1) % SORTS.length;
            page = 0; update();
            // The sort mode is static, so the chosen order and its label carry over to the next
            // time the screen is opened.
            b.method_25355(class_2561.method_43470(SORTS[sortMode]));
        }).method_46434(left, oy + 42, 110, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(gridView ? "Raster" : "Liste"), b -> { // layout toggle (grid = slots)
            // Toggling the view changes the page size and all list geometry, so the whole screen
            // is rebuilt.
            gridView = !gridView; page = 0; method_41843();
        }).method_46434(cx - 10, oy + 42, 44, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("⟳"), b -> AhApi.refresh(true)) // force re-crawl
                .method_46434(cx + 38, oy + 42, 20, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b -> method_25419())
                .method_46434(cx + 62, oy + 42, 62, 16).method_46431());

        // pagination ◀ ▶ directly under the list
        int listH = gridView ? gridRows * CELL : rowsPerPage * ROW_H;
        pagY = listTop + listH + 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("◀"), b -> { if (page > 0) page--; })
                .method_46434(cx - 124, pagY, 26, 16).method_46431());
        // Only advance while the next page would still start inside the results.
        method_37063(class_4185.method_46430(class_2561.method_43470("▶"), b -> { if ((page + 1) * pageSize() < results.size()) page++; })
                .method_46434(cx + 98, pagY, 26, 16).method_46431());

        // centered navigation row
        int navY = pagY + 20;
        method_37063(class_4185.method_46430(class_2561.method_43470("Item Benachrichtigung"),
                b -> field_22787.method_1507(new AhWatchScreen(this)))
                .method_46434(cx - 124, navY, 122, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Normales Such-Fenster"),
                b -> SearchGui.useAnvil(anvil))
                .method_46434(cx + 2, navY, 122, 16).method_46431());
        panelBottom = navY + 16 + 6;

        // Verlauf panel: only clicking fills the box, the user decides to search. ONLY when the screen is wide enough
        // beside the main panel; on small windows it is hidden.
        histX = cx + 130 + 8;
        // The history panel uses whatever width is left to the right of the 260 px main panel, at
        // most 120 px. Below 70 px it is not shown at all.
        histW = Math.min(120, field_22789 - histX - 6);
        histVisible = histW >= 70;
        if (histVisible) {
            // recent entries start under the title and run up to the panel bottom
            int maxRows = Math.max(1, Math.min(10, (panelBottom - (oy + 22) - 6) / 18));
            List<String> hist = SearchGui.recent();
            for (int i = 0; i < hist.size() && i < maxRows; i++) {
                // Each button captures its own query, and clicking it only fills the box. The
                // box's change listener then starts the search.
                String q = hist.get(i);
                method_37063(class_4185.method_46430(class_2561.method_43470(field_22793.method_27523(q, histW - 12)),
                        b -> box.method_1852(q))
                        .method_46434(histX, oy + 22 + i * 18, histW, 16).method_46431());
            }
            if (!hist.isEmpty()) { // clear history button
                method_37063(class_4185.method_46430(class_2561.method_43470("✖").method_27692(class_124.field_1061),
                        b -> { SearchGui.clearRecent(); method_41843(); })
                        .method_46434(histX + histW - 14, oy + 5, 14, 12).method_46431());
            }
        }
        update();
    }

    // background thread: filtering runs here, so the game loop never stalls even with thousands of items while typing.
    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(r -> {
                Thread th = new Thread(r, "OPCore-AH-Suche"); th.setDaemon(true); return th;
            });
    // generation: only ever apply the NEWEST search (drops the old one mid-search when the player keeps typing).
    private final AtomicInteger gen = new AtomicInteger();
    /**
     * It is volatile because the worker's failure path clears it while the render thread reads it.
     */
    private volatile boolean searching = false;

    private void update() {
        String q = box == null ? "" : box.method_1882();
        int mode = sortMode;
        // Each call claims a new generation number. The worker checks it at every stage and gives
        // up as soon as a newer call has started, so only the latest query's results ever reach
        // the screen.
        final int myGen = gen.incrementAndGet();
        // Record the size and instance of the list being searched, so tick does not start the same
        // search again until the source changes.
        lastQuery = q; lastCount = AhApi.entries().size(); lastSrc = AhApi.entries();
        searching = true;
        WORKER.execute(() -> {
            try {
                // A search still queued behind an older one on the single worker thread is dropped
                // here without sleeping.
                if (gen.get() != myGen) return;             // superseded while waiting
                // The 60 ms pause lets rapid keystrokes replace each other before any scanning
                // starts. An interrupt only cuts the pause short; the generation checks still
                // decide.
                try { Thread.sleep(60); } catch (InterruptedException ignored) { } // debounce while typing
                if (gen.get() != myGen) return;
                // cancellable scan so a newer keystroke stops chewing the (possibly thousands-long) list immediately.
                var r = AhApi.search(q, () -> gen.get() != myGen);
                if (gen.get() != myGen) return;             // superseded while searching
                sort(r, mode);
                if (gen.get() != myGen) return;
                // Results are handed to the client thread, because render and the click handler
                // read results, known and page there.
                class_310.method_1551().execute(() -> {
                    if (gen.get() != myGen) return;         // a newer search already started
                    // Catalog suggestions are only looked up when the auction search found
                    // nothing; otherwise known is emptied.
                    results = r; known = r.isEmpty() ? knownFor(q) : new ArrayList<>();
                    int ps = Math.max(1, pageSize());
                    // Clamp page to the last page that still has entries. For example, 23 results
                    // with 9 per page gives a last page index of 22 / 9 = 2. With no results, (0 -
                    // 1) / 9 is 0 in Java, so page becomes 0.
                    page = Math.max(0, Math.min(page, Math.max(0, (results.size() - 1) / ps)));
                    searching = false;
                });
            } catch (Throwable t) { Opcore.LOGGER.warn("[OPCore] AH-Suche: {}", t.toString()); searching = false; }
        });
    }

    /** When the query has no auction, lists up to 4 matching catalog items together with the last entry of their
     *  category chain. */
    private static List<String> knownFor(String q) {
        List<String> out = new ArrayList<>();
        try {
            for (ItemCatalog.Item i : ItemCatalog.list("", q)) {
                // A null or empty category chain adds no suffix.
                List<String> ch = AhApi.chain(i.category());
                out.add(i.name() + (ch == null || ch.isEmpty() ? "" : " (" + ch.get(ch.size() - 1) + ")"));
                if (out.size() >= 4) break;
            }
        } catch (Throwable ignored) { }
        return out;
    }

    /**
     * Sorts in place on the worker thread, before the list is published to the screen. The mode is
     * taken from update's snapshot, not the live static field.
     */
    private static void sort(List<AhApi.Entry> r, int mode) {
        switch (mode) {
            // Entries with endMs 0 count as having no end time and sort last.
            case 1 -> r.sort(Comparator.comparingLong(e -> e.endMs() == 0 ? Long.MAX_VALUE : e.endMs()));
            case 2 -> r.sort(Comparator.comparingDouble(AhApi.Entry::currentBidOrStart).reversed()); // Höchstes Gebot
            case 3 -> r.sort(Comparator.comparingDouble(AhApi.Entry::currentBidOrStart)); // Niedrigstes Gebot
            // Entries with a buyout above 0 come first. Entries without one go to the end in both
            // buyout orders, whatever direction the buyout sort uses.
            case 4 -> r.sort(Comparator.comparingInt((AhApi.Entry e) -> e.buyout() > 0 ? 0 : 1)
                    .thenComparing(Comparator.comparingDouble(AhApi.Entry::buyout).reversed())); // Höchster Sofortkauf
            case 5 -> r.sort(Comparator.comparingInt((AhApi.Entry e) -> e.buyout() > 0 ? 0 : 1)
                    .thenComparingDouble(AhApi.Entry::buyout));     // Niedrigster Sofortkauf (z.B. 1-Coin-Angebote oben)
            case 6 -> r.sort(Comparator.comparingInt(AhApi.Entry::bidCount).reversed()); // Meiste Gebote
            default -> r.sort(Comparator.comparingDouble(AhApi.Entry::perUnit));
        }
    }

    // Auto-refresh while open: re-run the search whenever the source list changed (other size or other instance).
    @Override
    public void method_25393() {
        if (box == null) return;
        int sz = AhApi.entries().size();
        // A new instance of the same size also counts as a change, so a refreshed list with an
        // equal count still triggers a new search.
        if (lastCount != sz || lastSrc != AhApi.entries()) update();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xF5000000));
        int cx = field_22789 / 2;
        UiPanel.draw(g, cx - 130, oy, cx + 130, panelBottom);
        if (histVisible) UiPanel.draw(g, histX - 4, oy, histX + histW + 4, panelBottom); // Verlauf panel

        // Title — centered
        class_2561 titleText = class_2561.method_43470("Auktionshaus-Suche").method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(field_22793, titleText, cx - field_22793.method_27525(titleText) / 2, oy + 6, -1, true);
        if (histVisible) {
            class_2561 ht = class_2561.method_43470("Verlauf").method_27695(class_124.field_1075, class_124.field_1067);
            g.method_51439(field_22793, ht, histX, oy + 6, -1, true);
            if (SearchGui.recent().isEmpty()) g.method_51433(field_22793, "(leer)", histX, oy + 26, 0xFF666666, false);
        }

        // Status line BELOW the search box (cx - 124)
        String status;
        if (AhApi.loading() && AhApi.entries().isEmpty()) status = "Lade Auktionen…";
        else if (AhApi.error() != null && AhApi.entries().isEmpty()) status = "Fehler beim Laden: " + AhApi.error();
        else {
            long age = AhApi.ageSeconds();
            status = AhApi.entries().size() + " Auktionen"
                    + (age >= 0 ? " (Stand vor " + age + " s)" : "")
                    + (AhApi.loading() ? " – aktualisiere…" : "");
        }
        g.method_51433(field_22793, status, cx - 124, oy + 61, 0xFF888888, false);

        // empty/no-result hints (list starts below the buttons)
        String q = box.method_1882().trim();
        int y = listTop;
        if (q.isEmpty()) {
            int listH0 = gridView ? gridRows * CELL : rowsPerPage * ROW_H;
            int mid = listTop + listH0 / 2;
            class_2561 t1 = class_2561.method_43470("Nach Items suchen").method_27695(class_124.field_1068, class_124.field_1067);
            g.method_51439(field_22793, t1, cx - field_22793.method_27525(t1) / 2, mid - 12, -1, true);
            String t2 = "z. B. „bohr“ oder „diamant“ – auch Teilwörter";
            g.method_51433(field_22793, t2, cx - field_22793.method_1727(t2) / 2, mid + 2, 0xFF9AA0B4, false);
        } else if (results.isEmpty() && !AhApi.entries().isEmpty()) {
            // typed nothing matched: show a clear "no result" hint (colour depends on whether it's still filtering)
            g.method_51433(field_22793, searching ? "Suche …" : "Keine Auktion gefunden.", cx - 124, listTop - 11,
                    searching ? 0xFFAAAAAA : 0xFFFF6666, false);
            if (!searching && !known.isEmpty()) {
                g.method_51433(field_22793, "Bekannt, aber gerade keine Auktion:", cx - 124, listTop + 4, 0xFFAAAAAA, false);
                for (int k = 0; k < known.size(); k++) {
                    g.method_51433(field_22793, field_22793.method_27523(known.get(k), 240), cx - 120,
                            listTop + 16 + k * 11, 0xFFFFCC55, false);
                }
            }
        }

        int from = page * pageSize();
        if (gridView) {
            int gx = cx - (COLS * CELL) / 2;          // centered grid of item slots
            AhApi.Entry hover = null; int hx = 0, hy = 0;
            for (int i = 0; i < pageSize(); i++) {
                int col = i % COLS, row = i / COLS;
                int sx = gx + col * CELL, sy = y + row * CELL;
                // Empty cell frames are only drawn when there are results, so an empty search
                // shows no grid.
                if (!results.isEmpty()) InventoryTheme.hubCell(g, sx, sy, CELL - 2); // themed item box
                if (from + i >= results.size()) continue;
                AhApi.Entry e = results.get(from + i);
                drawIcon(g, e, sx + 1, sy + 1);
                if (mouseX >= sx && mouseX < sx + CELL - 2 && mouseY >= sy && mouseY < sy + CELL - 2) {
                    hover = e; hx = mouseX; hy = mouseY; g.method_25294(sx, sy, sx + CELL - 2, sy + CELL - 2, 0x66FFFFFF);
                }
            }
            // The tooltip is drawn after the loop so that cells drawn later do not cover it.
            if (hover != null) g.method_51434(field_22793, tip(hover), hx, hy);
        } else for (int i = 0; i < rowsPerPage && from + i < results.size(); i++) {
            AhApi.Entry e = results.get(from + i);
            int ry = y + i * ROW_H;
            boolean hov = mouseX >= cx - 126 && mouseX < cx + 126 && mouseY >= ry - 2 && mouseY < ry + ROW_H - 4;
            Ui.row(g, cx - 126, ry - 2, cx + 126, ry + ROW_H - 4, hov ? 1 : 3);
            drawIcon(g, e, cx - 122, ry);
            String name = field_22793.method_27523(e.name() + (e.amount() > 1 ? " x" + e.amount() : ""), 112);
            g.method_51433(field_22793, name, cx - 102, ry, -1, true);
            String price = e.priceLabel() + ": " + OpcoreTooltip.money(e.shownPrice())
                    + (e.amount() > 1 ? " (" + OpcoreTooltip.money(e.perUnit()) + "/St.)" : "");
            g.method_51433(field_22793, field_22793.method_27523(price, 112), cx - 102, ry + 10, 0xFF55FF55, false);
            String right = NameResolver.display(e.seller());
            g.method_51433(field_22793, field_22793.method_27523(right, 52), cx + 120 - Math.min(52, field_22793.method_1727(right)), ry, 0xFFAAAAAA, false);
            String left = timeLeft(e.endMs());
            g.method_51433(field_22793, left, cx + 120 - field_22793.method_1727(left), ry + 10, 0xFFFFCC55, false);
        }

        // Ceiling division with at least one page. For example, 23 results at 9 per page gives 3
        // pages.
        int pages = Math.max(1, (results.size() + pageSize() - 1) / pageSize());
        String pg = "Seite " + (page + 1) + " / " + pages + "  (" + results.size() + " Treffer)";
        g.method_51433(field_22793, pg, cx - field_22793.method_1727(pg) / 2, pagY + 4, 0xFFCCCCCC, false);

        // Widgets are drawn after the list so buttons sit on top. The suggestion popup comes last
        // so it covers everything.
        super.method_25394(g, mouseX, mouseY, delta);
        if (suggest != null) suggest.render(g, field_22793);
    }

    private void drawIcon(class_332 g, AhApi.Entry e, int x, int y) {
        // prefer the cached icon, fall back to the vanilla item for the material
        IconCache.Icon icon = IconCache.get(e.icon());
        if (icon != null) {
            IconCache.draw(g, icon, x, y);
            if (e.amount() > 1) {
                String n = String.valueOf(e.amount());
                g.method_51433(field_22793, n, x + 17 - field_22793.method_1727(n), y + 9, -1, true);
            }
        } else {
            // The stack count is clamped to 1..64, so a zero or oversized amount still gives a
            // valid stack.
            class_1799 st = new class_1799(item(e.material()), Math.max(1, Math.min(64, e.amount())));
            g.method_51427(st, x, y);
            g.method_51431(field_22793, st, x, y);          // stack count for grouped items
        }
    }

    // Hover-Tooltip unter dem Item (Menge, Stückpreis, Gebot, Sofortkauf, Bieter, Verkäufer, Laufzeit)
    private List<class_2561> tip(AhApi.Entry e) {
        List<class_2561> tip = new ArrayList<>();
        tip.add(class_2561.method_43470(e.name()).method_27692(class_124.field_1068));
        tip.add(class_2561.method_43470(e.priceLabel() + ": " + OpcoreTooltip.money(e.shownPrice()))
                .method_27692(class_124.field_1060));
        if (e.bidCount() > 0) tip.add(class_2561.method_43470("Gebote: " + e.bidCount()).method_27692(class_124.field_1054));
        if (e.buyout() > 0 && !e.priceLabel().equals("Sofortkauf"))
            tip.add(class_2561.method_43470("Sofortkauf: " + OpcoreTooltip.money(e.buyout())).method_27692(class_124.field_1060));
        if (e.amount() > 1) tip.add(class_2561.method_43470("Menge: " + e.amount() + "  (" + OpcoreTooltip.money(e.perUnit()) + " pro Stück)")
                .method_27692(class_124.field_1080));
        if (e.bid() > 0) {
            tip.add(class_2561.method_43470("Aktuelles Gebot: " + OpcoreTooltip.money(e.bid())).method_27692(class_124.field_1054));
            tip.add(class_2561.method_43470("Geboten von: " + NameResolver.display(e.bidder())).method_27692(class_124.field_1054));
        } else {
            tip.add(class_2561.method_43470("Noch kein Gebot – Startgebot: " + OpcoreTooltip.money(e.start())).method_27692(class_124.field_1054));
        }
        tip.add(class_2561.method_43470("Verkäufer: " + NameResolver.display(e.seller())).method_27692(class_124.field_1075));
        String tl = timeLeft(e.endMs());
        if (!tl.isEmpty()) tip.add(class_2561.method_43470("Endet in: " + tl).method_27692(class_124.field_1065));
        return tip;
    }

    private static String timeLeft(long endMs) {
        // With endMs 0 there is no end time and the empty string is returned. Otherwise, for
        // example, 3725 s gives "1h 2m" and 125 s gives "2m 5s".
        long s = (endMs - System.currentTimeMillis()) / 1000;
        if (endMs == 0) return "";
        if (s <= 0) return "endet";
        long h = s / 3600, m = (s % 3600) / 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + (s % 60) + "s";
        return s + "s";
    }

    private static class_1792 item(String material) {
        class_2960 id = class_2960.method_60656(material);
        // An unknown material id falls back to a fixed default item rather than leaving the icon
        // empty.
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8077);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // first give the autocomplete popup the click (click a suggestion)
        if (suggest != null && suggest.onClick(event.comp_4798(), event.comp_4799(), event.method_74245())) return true;
        if (super.method_25402(event, doubleClick)) return true;
        // Only the primary button selects a result.
        if (event.method_74245() != 0) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        int cx = field_22789 / 2;
        int from = page * pageSize();
        AhApi.Entry hit = null;
        // This hit test repeats the geometry used in render. Both must change together, or clicks
        // will land on the wrong entry.
        if (gridView) {
            int gx = cx - (COLS * CELL) / 2;
            for (int i = 0; i < pageSize(); i++) {
                int sx = gx + (i % COLS) * CELL, sy = listTop + (i / COLS) * CELL;
                if (mx >= sx && mx < sx + CELL - 2 && my >= sy && my < sy + CELL - 2 && from + i < results.size()) { hit = results.get(from + i); break; }
            }
        } else for (int i = 0; i < rowsPerPage && from + i < results.size(); i++) {
            int ry = listTop + i * ROW_H;
            if (mx >= cx - 126 && mx < cx + 126 && my >= ry - 2 && my < ry + ROW_H - 4) { hit = results.get(from + i); break; }
        }
        if (hit == null) return false;
        // The query is stored in history before the navigator takes over.
        remember();
        AhNavigator.start(hit); // hand the clicked auction to the navigator
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() == GLFW.GLFW_KEY_TAB && suggest != null && suggest.onTab(event.method_74239())) return true;
        // Enter only records the query and rebuilds the screen, so the history panel shows the new
        // entry. The search itself already runs on every edit.
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) { remember(); method_41843(); return true; }
        return super.method_25404(event);
    }

    /** RECENT searches (= Verlauf clicks, no auto-feed): a query of at least 2 chars is added to the history. */
    private void remember() {
        String q = box.method_1882().trim();
        // Single characters are never stored in the history.
        if (q.length() >= 2) SearchGui.addRecent(q);
    }

    @Override
    public void method_25419() {
        remember();
        // leave the AH feature: fully close the menu + backend UI on Esc/close
        class_310 mc = class_310.method_1551();
        // Without a player the screen is simply cleared.
        if (mc.field_1724 != null) mc.field_1724.method_7346();
        else mc.method_1507(null);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean method_25421() { return false; }
}
