/*
 * Renders an auction-history screen with three tabs: a searchable list of single sales, a per-item
 * summary list whose rows open a price chart, and a balance of the current player's own sales and
 * purchases. Typing marks the search dirty, and the tick handler fires a request about 450 ms
 * after the last keystroke. Each loader runs an HTTP GET on a daemon thread, parses a JSON array
 * and hands the finished list to the client thread. Generation counters drop the results of
 * superseded requests. Static fields keep the search text and the chosen tab across openings, and
 * the layout fields set in init are shared by drawing, click hit-tests, dragging and wheel
 * scrolling.
 */
package de.renvivex.opcore.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.renvivex.opcore.OpcoreTooltip;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Zeigt den Auktionsverlauf mit Sofortkäufen (SK), eine Item-Übersicht
 * für den Preisverlauf und die eigene Bilanz.
 */
@Environment(EnvType.CLIENT)
public class AhHistoryScreen extends class_437 {

    /**
     * Sales queries append a query string to this base; the item overview appends "/items?..."
     * directly to it, so the two paths are built from the same prefix.
     */
    private static final String URL = "https://auction-history.example/sales";

    /**
     * One parsed row of the sales JSON; s and d turn missing or null fields into "" and 0, so
     * every component is always non-null.
     */
    @Environment(EnvType.CLIENT)
    private record Sale(String material, String name, int amount, String seller, String buyer,
                        double price, String kind, long soldMs) {
    }

    /**
     * Shared by all three loaders; the 10 s limit covers only connecting, while each request sets
     * its own overall timeout of 12 or 15 s.
     */
    private static final java.net.http.HttpClient HTTP = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(10)).build();

    /**
     * The zone is required because an Instant has no date fields without one; sale times are shown
     * in the machine's local time.
     */
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("dd.MM.yy HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Row height in pixels; it drives listRows, row positions, click-to-row mapping, the scrollbar
     * and dragTo, so changing it changes all of them together.
     */
    private static final int ROW_H = 18;
    /**
     * Static so the search text survives closing and reopening; it is written in init before the
     * box is replaced and in the close handler, and read back into each new box.
     */
    private static String keep = "";

    private final class_437 parent;
    private class_342 box;
    private List<Sale> sales = new ArrayList<>();
    /**
     * Volatile because worker threads write error messages here directly, not through the
     * client-thread task.
     */
    private volatile String status = "Item eingeben (mind. 2 Buchstaben).";
    /**
     * Each call to load increments this; a worker applies its result only if the counter still
     * equals the value it started with, so only the newest request wins.
     */
    private final java.util.concurrent.atomic.AtomicInteger gen = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * typedAt and dirty together form the typing debounce that the tick handler checks.
     */
    private long typedAt = 0;
    private boolean dirty = false;
    /**
     * First visible row, shared by the sales and item lists; it is reset to 0 on tab switches and
     * on new results and clamped by the wheel handler and dragTo.
     */
    private int scroll = 0;
    /**
     * Layout coordinates computed in init and reused every frame and in every mouse handler.
     */
    private int listTop, listRows, left, right, py1, py2, statusY;
    /**
     * True from a press on the sales scrollbar strip until the mouse is released.
     */
    private boolean dragging = false;
    /** Tabs: Verkaeufe-Liste, Preisverlauf-Chart, Meine Umsaetze */
    @Environment(EnvType.CLIENT)
    private enum Tab { SALES, CHART, PROFIT }
    /**
     * Static so the next screen instance opens on the tab last chosen.
     */
    private static Tab keepTab = Tab.SALES;
    private Tab tab = keepTab;
    /**
     * Filled by drawTabs each frame as {x, y, width, height}; entries stay null until the first
     * render, which is why the click handler checks for null.
     */
    private int[][] tabRect = new int[3][];
    /**
     * Loaded at most once per screen instance unless a load fails, guarded by mineLoaded.
     */
    private List<Sale> mine = new ArrayList<>();
    private volatile String mineStatus = "Lade ...";
    private boolean mineLoaded = false;
    private final List<Object[]> chartHits = new ArrayList<>();
    private static final String ZERO = "00000000-0000-0000-0000-000000000000";

    public AhHistoryScreen(class_437 parent) {
        super(class_2561.method_43470("Auktionsverlauf"));
        this.parent = parent;
    }

    /**
     * Runs on first open and again on each resize; copying the old box's text into keep first
     * means text typed before a resize is carried into the new box.
     */
    @Override
    protected void method_25426() {
        if (box != null) {
            keep = box.method_1882();
        }
        // Panel width is capped at 380 px with a 15 px margin on each side of narrow windows.
        int cx = this.field_22789 / 2;
        int w = Math.min(380, this.field_22789 - 30);
        left = cx - w / 2;
        right = cx + w / 2;
        // Rows fit into the height left after 108 px of chrome, clamped to 3..10; with a height of
        // 480, (480-108)/18 = 20 clamps to 10, giving panelH 280, py1 100, boxY 122, statusY 146
        // and listTop 170.
        listRows = Math.max(3, Math.min(10, (this.field_22790 - 8 - 100) / ROW_H));
        int panelH = 100 + listRows * ROW_H;
        // On short windows the panel is pinned 4 px from the top instead of being centered
        // off-screen.
        py1 = Math.max(4, (this.field_22790 - panelH) / 2);
        py2 = py1 + panelH;
        int boxY = py1 + 22;
        statusY = boxY + 24;
        listTop = statusY + 24;

        // The box is 70 px narrower than the panel so the 64 px back button fits beside it at the
        // right edge.
        box = new UiEditBox(this.field_22793, left, boxY, w - 70, 18, class_2561.method_43470("Item"));
        box.method_1880(50);
        box.method_47404(class_2561.method_43470("Item suchen, z.B. Netherit Schwert"));
        // The change listener is registered only afterwards, so restoring the saved text here does
        // not mark the search dirty.
        box.method_1852(keep);
        // The listener only records the time and a flag; the request itself is started later from
        // the tick handler.
        box.method_1863(s -> {
            typedAt = System.currentTimeMillis();
            dirty = true;
        });
        method_37063(box);
        method_48265(box);

        method_37063(class_4185.method_46430(class_2561.method_43470("Zur\u00fcck"), b -> method_25419())
                .method_46434(right - 64, boxY - 1, 64, 20).method_46431());
        box.field_22764 = tab != Tab.PROFIT; // Suchfeld nur in den Such-Tabs
        // Sales already held by this instance are kept across a resize, so only a fresh screen
        // with remembered text queries at once.
        if (!keep.isBlank() && sales.isEmpty()) {
            load(keep);
        }
        // The balance and item list are requested for whichever tab is restored, since no tab
        // click will trigger them.
        if (tab == Tab.PROFIT) {
            loadMine();
        }
        if (tab == Tab.CHART) {
            loadItems(keep);
        }
    }

    @Override
    public void method_25393() {
        // Each keystroke resets typedAt, so continuous typing keeps postponing; a key at t=1000 ms
        // fires on the first tick after 1450 ms with the box's current text.
        if (dirty && System.currentTimeMillis() - typedAt > 450) { // Auto-Suche nach Tippen
            dirty = false;
            load(box.method_1882());
        }
    }

    /** Laedt im Hintergrund, nur das Ergebnis der neuesten Anfrage wird uebernommen. */
    private void load(String q) {
        if (tab == Tab.CHART) {
            loadItems(q); // im Preisverlauf-Tab wird die Item-Liste gesucht
            return;
        }
        final int myGen = gen.incrementAndGet();
        final String query = q.trim();
        // Queries shorter than 2 characters after trimming clear the list without any network
        // call.
        if (query.length() < 2) {
            sales = new ArrayList<>();
            status = "Item eingeben (mind. 2 Buchstaben).";
            return;
        }
        status = "Lade ...";
        // Fetches up to 300 sales with the URL-encoded query; any non-200 reply is thrown and ends
        // up as a status like "Fehler: HTTP 503".
        Thread t = new Thread(() -> {
            try {
                java.net.http.HttpRequest rq = java.net.http.HttpRequest.newBuilder(URI.create(
                                URL + "?limit=300&q=" + URLEncoder.encode(query, StandardCharsets.UTF_8)))
                        .timeout(java.time.Duration.ofSeconds(12))
                        .header("User-Agent", "OPCore").GET().build();
                java.net.http.HttpResponse<String> rs = HTTP.send(rq,
                        java.net.http.HttpResponse.BodyHandlers.ofString());
                if (rs.statusCode() != 200) {
                    throw new RuntimeException("HTTP " + rs.statusCode());
                }
                JsonArray arr = JsonParser.parseString(rs.body()).getAsJsonArray();
                List<Sale> out = new ArrayList<>();
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    out.add(new Sale(s(o, "material"), s(o, "name"), (int) d(o, "amount"),
                            s(o, "seller"), s(o, "buyer"), d(o, "price"),
                            s(o, "kind"), (long) d(o, "sold_ms")));
                }
                // Checked once before posting to skip stale work, and again on the client thread
                // because a newer load may start between posting and running.
                if (gen.get() != myGen) {
                    return;
                }
                class_310.method_1551().execute(() -> {
                    if (gen.get() != myGen) {
                        return;
                    }
                    // The list is swapped only on the client thread, where rendering reads it, and
                    // scrolling restarts at the top.
                    sales = out;
                    scroll = 0;
                    status = out.isEmpty() ? "Keine Verk\u00e4ufe gefunden. Der Verlauf f\u00fcllt sich "
                            + "erst ab Einrichtung." : out.size() + " Verk\u00e4ufe (neueste zuerst)";
                });
            } catch (Throwable ex) {
                // Errors from superseded requests are dropped so they do not overwrite the status
                // of the current one.
                if (gen.get() == myGen) {
                    status = "Fehler: " + ex.getMessage();
                }
            }
        }, "OPCore-AH-Verlauf");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Needs the current player to build the UUID query; mineLoaded is set before the thread starts
     * so tab clicks and init calls do not start a second request while one runs.
     */
    private void loadMine() {
        if (mineLoaded || field_22787 == null || field_22787.field_1724 == null) {
            return;
        }
        mineLoaded = true;
        final String me = field_22787.field_1724.method_5667().toString();
        mineStatus = "Lade ...";
        Thread t = new Thread(() -> {
            try {
                // Asks for up to 1000 entries involving the player's UUID, with a longer 15 s
                // timeout than the search requests.
                java.net.http.HttpRequest rq = java.net.http.HttpRequest.newBuilder(URI.create(
                                URL + "?limit=1000&player=" + URLEncoder.encode(me, StandardCharsets.UTF_8)))
                        .timeout(java.time.Duration.ofSeconds(15))
                        .header("User-Agent", "OPCore").GET().build();
                java.net.http.HttpResponse<String> rs = HTTP.send(rq,
                        java.net.http.HttpResponse.BodyHandlers.ofString());
                if (rs.statusCode() != 200) {
                    throw new RuntimeException("HTTP " + rs.statusCode());
                }
                JsonArray arr = JsonParser.parseString(rs.body()).getAsJsonArray();
                List<Sale> out = new ArrayList<>();
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    out.add(new Sale(s(o, "material"), s(o, "name"), (int) d(o, "amount"),
                            s(o, "seller"), s(o, "buyer"), d(o, "price"),
                            s(o, "kind"), (long) d(o, "sold_ms")));
                }
                class_310.method_1551().execute(() -> {
                    mine = out;
                    // The player's name for the status text is read when the result arrives,
                    // falling back to "dir" without a player.
                    String nm = class_310.method_1551().field_1724 == null ? "dir"
                            : class_310.method_1551().field_1724.method_5477().getString();
                    mineStatus = out.isEmpty() ? "Noch keine Verk\u00e4ufe oder K\u00e4ufe von "
                            + nm + " im Verlauf." : "Nur deine Bilanz (" + nm + "): " + out.size() + " Eintr\u00e4ge";
                });
            } catch (Throwable ex) {
                // Clearing the flag lets the next init or click on the balance tab try again.
                mineLoaded = false;
                mineStatus = "Fehler: " + ex.getMessage();
            }
        }, "OPCore-AH-Bilanz");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Returns "" for a missing key or JSON null; other values go through Gson's getAsString.
     */
    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Missing, null or non-numeric values all yield 0; for example "amount":"abc" makes
     * getAsDouble throw, and the catch returns 0.
     */
    private static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (Exception ex) {
            return 0;
        }
    }

    /** Icon-Cache: zuerst per Item-Name, sonst das Vanilla-Material. */
    private static final java.util.Map<String, class_1799> ICONS = new java.util.HashMap<>();

    /**
     * Tries the ItemDb lookup by display name only when the client's field_1687 is set, then falls
     * back to the material id; a material "DIAMOND_SWORD" becomes "minecraft:diamond_sword" before
     * the registry lookup, while ids with a namespace are kept. Any exception leaves the empty
     * stack as the cached result.
     */
    static class_1799 icon(String name, String material) {
        String key = (name == null ? "" : name) + "|" + (material == null ? "" : material);
        class_1799 c = ICONS.get(key);
        if (c != null) {
            return c;
        }
        class_1799 res = class_1799.field_8037;
        try {
            // Voller Name zuerst, danach das Material
            if (name != null && !name.isEmpty() && class_310.method_1551().field_1687 != null) {
                class_1799 st = ItemDb.findByName(name);
                if (st != null && !st.method_7960()) {
                    res = st;
                }
            }
            if (res.method_7960() && material != null && !material.isEmpty()) {
                String id = material.toLowerCase(java.util.Locale.ROOT);
                if (!id.contains(":")) {
                    id = "minecraft:" + id;
                }
                class_2960 rl = class_2960.method_12829(id);
                if (rl != null) {
                    res = class_7923.field_41178.method_17966(rl)
                            .map(class_1799::new).orElse(class_1799.field_8037);
                }
            }
        } catch (Throwable ignored) {
        }
        // Rather than evicting single entries, the whole cache is dropped once it holds more than
        // 600 keys, then refills as rows are drawn.
        if (ICONS.size() > 600) {
            ICONS.clear(); // Cache begrenzen
        }
        ICONS.put(key, res);
        return res;
    }

    /** Anzeigename zur UUID, "?" wenn unbekannt oder leer. */
    private static String who(String id) {
        // Null, empty or all-zero ids (dashes ignored) show as "?", matching the footer legend;
        // others go to NameResolver.display.
        if (id == null || id.isEmpty() || ZERO.equals(id) || id.replace("-", "").matches("0+")) {
            return "?";
        }
        return NameResolver.display(id);
    }

    /**
     * Draws dimmed background, panel, tabs and the active tab's status line, then the tab body;
     * every branch ends with the super render so the box and back button are drawn over the panel.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xAA000000));
        boolean van = InventoryTheme.useVanilla();
        int px1 = left - 8;
        int px2 = right + 8;
        int txt = van ? 0xFF404040 : 0xFFFFFFFF;
        int dim = van ? 0xFF555555 : 0xFF999999;
        if (van) {
            InvShortcuts.drawBox(g, px1, py1, px2 - px1, py2 - py1, false);
            g.method_51439(this.field_22793, this.field_22785, px1 + 8, py1 + 6, 0xFF404040, false);
        } else {
            InventoryTheme.hubPanel(g, px1, py1, px2, py2, 18,
                    this.field_22793.method_27525(this.field_22785) + 14);
            g.method_51439(this.field_22793, this.field_22785, px1 + InventoryTheme.hubTextDx(),
                    py1 + InventoryTheme.hubTextDy(), 0xFFFFFFFF, InventoryTheme.hubTitleShadow());
        }
        // Tabs oben rechts; das Suchfeld ist in der Bilanz ausgeblendet
        drawTabs(g, mouseX, mouseY, px2, van);
        if (box != null) {
            // Re-synced every frame so the box stays hidden in the balance tab whatever path
            // changed the tab.
            box.field_22764 = tab != Tab.PROFIT;
        }
        g.method_51433(this.field_22793, tab == Tab.PROFIT ? mineStatus
                : tab == Tab.CHART ? itemStatus : status, left, statusY, dim, false);
        if (tab == Tab.CHART) {
            drawItems(g, mouseX, mouseY, van, txt, dim);
            super.method_25394(g, mouseX, mouseY, delta);
            return;
        }
        if (tab == Tab.PROFIT) {
            drawProfit(g, van, txt, dim);
            super.method_25394(g, mouseX, mouseY, delta);
            return;
        }

        // Spalten-Breiten nach Verhaeltnis
        int tw = right - left;
        int cName = left + 24;
        // Columns are fractions of the table width; with tw 380, price starts 117 px in, seller
        // 171, buyer 235, and the date is fixed 76 px from the right.
        int cPrice = left + tw * 31 / 100;
        int cSeller = left + tw * 45 / 100;
        int cBuyer = left + tw * 62 / 100;
        int cDate = right - 76;
        int accent = van ? 0xFF8B8B8B : InventoryTheme.uiAccent();
        // Tabellenkopf mit Akzent-Linie drunter
        int hy = listTop - ROW_H + 4;
        g.method_25294(left, hy - 2, right, listTop - 1, van ? 0x40000000 : 0x88000000);
        g.method_25294(left, listTop - 2, right, listTop - 1, accent);
        int hc = van ? 0xFF303030 : 0xFFCCDDEE;
        g.method_51433(this.field_22793, "Item", cName, hy + 1, hc, false);
        g.method_51433(this.field_22793, "Preis", cPrice, hy + 1, hc, false);
        g.method_51433(this.field_22793, "Verk\u00e4ufer", cSeller, hy + 1, hc, false);
        g.method_51433(this.field_22793, "K\u00e4ufer", cBuyer, hy + 1, hc, false);
        g.method_51433(this.field_22793, "Datum / Zeit", cDate, hy + 1, hc, false);
        // Hintergrund der Liste
        Ui.row(g, left, listTop - 1, right, listTop + listRows * ROW_H + 1, 3);
        // Draws at most listRows rows from scroll; striping uses the absolute index so stripes
        // move with their rows while scrolling.
        for (int i = 0; i < listRows; i++) {
            int idx = scroll + i;
            if (idx >= sales.size()) {
                break;
            }
            Sale sl = sales.get(idx);
            int ry = listTop + i * ROW_H;
            boolean hov = mouseX >= left && mouseX < right && mouseY >= ry && mouseY < ry + ROW_H;
            if (hov) {
                Ui.row(g, left, ry, right, ry + ROW_H, 1);
            } else if ((idx & 1) == 1) {
                Ui.row(g, left, ry, right, ry + ROW_H, 0);
            }
            // Centers text in the row: with ROW_H 18 and a 9 px font, (18-9)/2+1 puts it 5 px
            // below the row top.
            int ty = ry + (ROW_H - this.field_22793.field_2000) / 2 + 1;
            class_1799 ic = icon(sl.name(), sl.material());
            if (!ic.method_7960()) {
                g.method_51427(ic, left + 3, ry + 1);
            }
            // A stack count is prefixed only for amounts above 1, as in "16x Name".
            String nm = (sl.amount() > 1 ? sl.amount() + "x " : "") + sl.name();
            g.method_51433(this.field_22793, this.field_22793.method_27523(nm, cPrice - cName - 6),
                    cName, ty, txt, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(
                            OpcoreTooltip.money(sl.price()), cSeller - cPrice - 4),
                    cPrice, ty, van ? 0xFF1E7A1E : 0xFF55FF55, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(who(sl.seller()), cBuyer - cSeller - 4),
                    cSeller, ty, txt, false);
            String buyer = who(sl.buyer());
            // Instant-buy sales get an "SK" tag; the buyer name is clipped to leave room for it,
            // and the tag starts 3 px after the shorter of the full and the clipped name width.
            boolean sk = "sofort".equals(sl.kind());
            int bw = cDate - cBuyer - 4;
            if (sk) {
                int tagW = this.field_22793.method_1727("SK") + 6;
                g.method_51433(this.field_22793, this.field_22793.method_27523(buyer, bw - tagW - 2),
                        cBuyer, ty, txt, false);
                int tx = cBuyer + Math.min(this.field_22793.method_1727(buyer), bw - tagW - 2) + 3;
                g.method_25294(tx, ry + 4, tx + tagW, ry + ROW_H - 4, van ? 0x55FFAA00 : 0x66FFAA00);
                g.method_51433(this.field_22793, "SK", tx + 3, ty, van ? 0xFF7A4A00 : 0xFFFFCC55, false);
            } else {
                g.method_51433(this.field_22793, this.field_22793.method_27523(buyer, bw), cBuyer, ty, txt, false);
            }
            g.method_51433(this.field_22793, FMT.format(Instant.ofEpochMilli(sl.soldMs())), cDate, ty, dim, false);
        }
        g.method_25294(left, listTop + listRows * ROW_H + 1, right, listTop + listRows * ROW_H + 2, accent);

        // Scrollbalken rechts
        if (sales.size() > listRows) {
            int trackH = listRows * ROW_H;
            // With 10 rows and 50 sales, trackH 180 gives barH max(12, 36) = 36, and scroll 20 of
            // max 40 puts the bar 144*20/40 = 72 px below listTop.
            int barH = Math.max(12, trackH * listRows / sales.size());
            int barY = listTop + (trackH - barH) * scroll / Math.max(1, sales.size() - listRows);
            Ui.scrollbar(g, right - 5, listTop, trackH, 4, barY, barH, dragging);
        }
        g.method_51433(this.field_22793, "SK = Sofortkauf  |  ? = K\u00e4ufer unbekannt  |  Mausrad = scrollen",
                left, py2 - 13, dim, false);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    private static final String[] TAB_NAMES = {"Verk\u00e4ufe", "Preisverlauf", "Meine Bilanz"};

    /**
     * Lays the tabs out right-aligned from px2: each is its label width plus 18 px, with 4 px
     * gaps; the loop index doubles as the Tab ordinal, so TAB_NAMES must stay in the enum's order.
     */
    private void drawTabs(class_332 g, int mx, int my, int px2, boolean van) {
        int gap = 4;
        int total = gap * (TAB_NAMES.length - 1);
        for (String n : TAB_NAMES) {
            total += this.field_22793.method_1727(n) + 18;
        }
        int x = px2 - 8 - total;
        int y = py1 + 2;
        int h = 14;
        for (int i = 0; i < 3; i++) {
            int w = this.field_22793.method_1727(TAB_NAMES[i]) + 18;
            // Stored each frame for the click handler, which hit-tests against the rectangles from
            // the last render.
            tabRect[i] = new int[] {x, y, w, h};
            boolean over = mx >= x && mx < x + w && my >= y && my < y + h;
            Ui.button(g, this.field_22793, x, y, w, h,
                    class_2561.method_43470(TAB_NAMES[i]), over, true, tab.ordinal() == i, false);
            x += w + gap;
        }
    }

    /** Betrag im selben Format wie im Tooltip. */
    private static String shortMoney(double v) {
        return de.renvivex.opcore.OpcoreTooltip.money(v);
    }

    /**
     * Reads the volatile items field once into a local so a swap by a worker cannot mix two lists
     * within one frame; the scrollbar here is always drawn without drag state.
     */
    private void drawItems(class_332 g, int mx, int my, boolean van, int txt, int dim) {
        int top = listTop - ROW_H + 4;
        java.util.List<ItemRow> list = items;
        int lab = van ? 0xFF303030 : 0xFFCCDDEE;
        int accent = van ? 0xFF8B8B8B : InventoryTheme.uiAccent();
        int tw = right - left;
        int cName = left + 24;
        int cN = left + tw * 46 / 100;
        int cAvg = left + tw * 62 / 100;
        int cDate = right - 76;
        // Kopf
        g.method_25294(left, top - 2, right, listTop - 1, van ? 0x40000000 : 0x88000000);
        g.method_25294(left, listTop - 2, right, listTop - 1, accent);
        g.method_51433(this.field_22793, "Item", cName, top + 1, lab, false);
        g.method_51433(this.field_22793, "Verk\u00e4ufe", cN, top + 1, lab, false);
        g.method_51433(this.field_22793, "\u00d8 Preis / St\u00fcck", cAvg, top + 1, lab, false);
        g.method_51433(this.field_22793, "Zuletzt", cDate, top + 1, lab, false);
        Ui.row(g, left, listTop - 1, right, listTop + listRows * ROW_H + 1, 3);
        for (int i = 0; i < listRows; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) {
                break;
            }
            ItemRow it = list.get(idx);
            int ry = listTop + i * ROW_H;
            boolean hov = mx >= left && mx < right && my >= ry && my < ry + ROW_H;
            if (hov) {
                Ui.row(g, left, ry, right, ry + ROW_H, 1);
            } else if ((idx & 1) == 1) {
                Ui.row(g, left, ry, right, ry + ROW_H, 0);
            }
            int ty = ry + (ROW_H - this.field_22793.field_2000) / 2 + 1;
            class_1799 ic = icon(it.name(), it.material());
            if (!ic.method_7960()) {
                g.method_51427(ic, left + 3, ry + 1);
            }
            g.method_51433(this.field_22793, this.field_22793.method_27523(it.name(), cN - cName - 6),
                    cName, ty, txt, false);
            g.method_51433(this.field_22793, it.n() + "x", cN, ty, txt, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(
                            de.renvivex.opcore.OpcoreTooltip.money(it.avg()), cDate - cAvg - 4),
                    cAvg, ty, van ? 0xFF1E7A1E : 0xFF55FF55, false);
            g.method_51433(this.field_22793, FMT.format(Instant.ofEpochMilli(it.lastMs())), cDate, ty, dim, false);
        }
        g.method_25294(left, listTop + listRows * ROW_H + 1, right, listTop + listRows * ROW_H + 2, accent);
        if (list.size() > listRows) {
            int trackH = listRows * ROW_H;
            int barH = Math.max(12, trackH * listRows / list.size());
            int barY = listTop + (trackH - barH) * scroll / Math.max(1, list.size() - listRows);
            Ui.scrollbar(g, right - 5, listTop, trackH, 4, barY, barH, false);
        }
        g.method_51433(this.field_22793, "Item anklicken = Preisverlauf  |  alphabetisch  |  "
                        + "leer lassen = meistgehandelte Items",
                left, py2 - 13, dim, false);
    }

    /** Item-Reihe: Name, Materialkey, Anzahl Verkaeufe, Durchschnittspreis, letzter Verkauf. */
    @Environment(EnvType.CLIENT)
    private record ItemRow(String name, String material, int n, double avg, long lastMs) {
    }

    /**
     * Replaced as a whole on the client thread; itemGen is a separate counter, so item and sales
     * requests do not invalidate each other.
     */
    private volatile java.util.List<ItemRow> items = new java.util.ArrayList<>();
    private volatile String itemStatus = "Lade ...";
    private final java.util.concurrent.atomic.AtomicInteger itemGen = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Unlike load there is no minimum length: an empty query is sent as is, and the status then
     * reports most-traded items.
     */
    private void loadItems(String q) {
        final int myGen = itemGen.incrementAndGet();
        itemStatus = "Lade ...";
        final String query = q.trim();
        Thread t = new Thread(() -> {
            try {
                java.net.http.HttpRequest rq = java.net.http.HttpRequest.newBuilder(URI.create(
                                URL + "/items?limit=200&q=" + URLEncoder.encode(query, StandardCharsets.UTF_8)))
                        .timeout(java.time.Duration.ofSeconds(12))
                        .header("User-Agent", "OPCore").GET().build();
                java.net.http.HttpResponse<String> rs = HTTP.send(rq,
                        java.net.http.HttpResponse.BodyHandlers.ofString());
                if (rs.statusCode() != 200) {
                    throw new RuntimeException("HTTP " + rs.statusCode());
                }
                JsonArray arr = JsonParser.parseString(rs.body()).getAsJsonArray();
                java.util.List<ItemRow> out = new java.util.ArrayList<>();
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    out.add(new ItemRow(s(o, "name"), s(o, "material"),
                            (int) d(o, "n"), d(o, "avg"), (long) d(o, "last")));
                }
                // alphabetisch nach deutscher Sortierung
                java.text.Collator col = java.text.Collator.getInstance(java.util.Locale.GERMAN);
                // A German Collator orders names by locale rules instead of raw char codes;
                // sorting happens on the worker before the generation check.
                out.sort((x, y) -> col.compare(x.name(), y.name()));
                if (itemGen.get() != myGen) {
                    return;
                }
                class_310.method_1551().execute(() -> {
                    if (itemGen.get() != myGen) {
                        return;
                    }
                    items = out;
                    scroll = 0;
                    itemStatus = out.isEmpty() ? "Keine Items mit Verk\u00e4ufen gefunden."
                            : out.size() + (query.isEmpty() ? " meistgehandelte Items" : " Items");
                });
            } catch (Throwable ex) {
                if (itemGen.get() == myGen) {
                    itemStatus = "Fehler: " + ex.getMessage();
                }
            }
        }, "OPCore-AH-Items");
        t.setDaemon(true);
        t.start();
    }

    /**
     * "Meine Bilanz": Zusammenfassung ueber Heute / 7 Tage / 30 Tage / Gesamt
     * plus 14-Tage-Verlauf.
     */
    private void drawProfit(class_332 g, boolean van, int txt, int dim) {
        int top = listTop - ROW_H + 4;
        int bottom = listTop + listRows * ROW_H;
        Ui.row(g, left, top, right, bottom + 2, 3);
        if (field_22787 == null || field_22787.field_1724 == null) {
            return;
        }
        String me = field_22787.field_1724.method_5667().toString();
        ZoneId z = ZoneId.systemDefault();
        long now = System.currentTimeMillis();
        // Today means since local midnight, while 7 and 30 days are rolling windows back from now
        // and 0 covers all time; one sale can count in several windows.
        long today = LocalDate.now(z).atStartOfDay(z).toInstant().toEpochMilli();
        long day = 24 * 60 * 60 * 1000L;
        // Startzeit je Zeitfenster: heute, 7, 30 Tage, gesamt
        long[] from = {today, now - 7 * day, now - 30 * day, 0};
        String[] names = {"Heute", "7 Tage", "30 Tage", "Gesamt"};
        int[] sc = new int[4];
        int[] bc = new int[4];
        double[] ss = new double[4];
        double[] bs = new double[4];
        int days = 14;
        double[] daily = new double[days]; // + verdient / - ausgegeben, neuester Tag zuletzt
        String bestItem = null;
        double bestSum = 0;
        java.util.Map<String, Double> perItem = new java.util.HashMap<>();
        for (Sale sl : mine) {
            // nur Eintraege, bei denen man entweder Verkaeufer oder Kaeufer ist
            boolean sold = sl.seller().equalsIgnoreCase(me);
            boolean bought = sl.buyer().equalsIgnoreCase(me);
            if (sold == bought) {
                continue;
            }
            for (int i = 0; i < 4; i++) {
                if (sl.soldMs() >= from[i]) {
                    if (sold) {
                        sc[i]++;
                        ss[i] += sl.price();
                    } else {
                        bc[i]++;
                        bs[i] += sl.price();
                    }
                }
            }
            // Days back are measured between local midnights; a sale yesterday at 23:00 gives di 1
            // and lands in daily[12], next to today's slot 13.
            int di = (int) ((today - Instant.ofEpochMilli(sl.soldMs()).atZone(z)
                    .toLocalDate().atStartOfDay(z).toInstant().toEpochMilli()) / day);
            // Timestamps at or after today's midnight, future ones included, always go to today's
            // slot.
            if (sl.soldMs() >= today) {
                di = 0;
            }
            if (di >= 0 && di < days) {
                daily[days - 1 - di] += sold ? sl.price() : -sl.price(); // neuester Tag ganz rechts
            }
            if (sold) {
                perItem.merge(sl.name(), sl.price(), Double::sum);
            }
        }
        // Picks the item with the largest summed sale price; since bestSum starts at 0, bestItem
        // stays null when nothing was sold.
        for (java.util.Map.Entry<String, Double> e : perItem.entrySet()) {
            if (e.getValue() > bestSum) {
                bestSum = e.getValue();
                bestItem = e.getKey();
            }
        }

        // Tabelle: Zeitraum / Verkauft / Gekauft / Bilanz
        int lab = van ? 0xFF303030 : 0xFFCCDDEE;
        int cT = left + 6;
        int cS = left + (right - left) * 22 / 100;
        int cB = left + (right - left) * 50 / 100;
        int cD = left + (right - left) * 78 / 100;
        int y = top + 3;
        g.method_51433(this.field_22793, "Zeitraum", cT, y, lab, false);
        g.method_51433(this.field_22793, "Verkauft", cS, y, lab, false);
        g.method_51433(this.field_22793, "Gekauft", cB, y, lab, false);
        g.method_51433(this.field_22793, "Bilanz", cD, y, lab, false);
        g.method_25294(left, y + 10, right, y + 11, van ? 0x55000000 : 0x55FFFFFF);
        int pos = van ? 0xFF1E7A1E : 0xFF55FF55;
        int neg = van ? 0xFFAA2222 : 0xFFFF5555;
        for (int i = 0; i < 4; i++) {
            y += ROW_H - 5;
            // The balance is earned minus spent, shown as a sign plus the absolute amount.
            double bal = ss[i] - bs[i];
            g.method_51433(this.field_22793, names[i], cT, y, txt, false);
            // Anzahl vor dem Betrag, auf die Spaltenbreite gekuerzt
            g.method_51433(this.field_22793, this.field_22793.method_27523(
                    sc[i] + "x  " + shortMoney(ss[i]), cB - cS - 4), cS, y, txt, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(
                    bc[i] + "x  " + shortMoney(bs[i]), cD - cB - 4), cB, y, txt, false);
            g.method_51433(this.field_22793, (bal >= 0 ? "+" : "-") + shortMoney(Math.abs(bal)),
                    cD, y, bal >= 0 ? pos : neg, false);
        }
        // Verlauf: die letzten 14 Tage als Balken um die Null-Linie
        y += 15;
        int areaTop = y;
        int areaBottom = bottom - 12;
        // The daily chart is drawn only when at least 36 px remain below the table.
        if (areaBottom - areaTop >= 36) {
            // Starting at 1 avoids dividing by zero when every day is 0; with half 30 and a
            // maximum of 1000, a day of 250 gets round(7.5) = 8 px.
            double maxAbs = 1;
            for (double v : daily) {
                maxAbs = Math.max(maxAbs, Math.abs(v));
            }
            int mid = areaTop + (areaBottom - areaTop) / 2;
            int half = (areaBottom - areaTop) / 2 - 2;
            g.method_25294(left + 4, mid, right - 4, mid + 1, van ? 0x66000000 : 0x66FFFFFF);
            // With a table width of 380, each day gets a (380-12)/14 = 26 px slot and a 24 px bar.
            int bw = Math.max(3, (right - left - 12) / days - 2);
            for (int i = 0; i < days; i++) {
                int bx = left + 6 + i * ((right - left - 12) / days);
                int hgt = (int) Math.round(Math.abs(daily[i]) / maxAbs * half);
                if (daily[i] >= 0) {
                    // Non-zero gains are at least 1 px tall and empty days draw nothing; losses
                    // always draw at least 1 px below the line.
                    int bh0 = Math.max(daily[i] == 0 ? 0 : 1, hgt);
                    Ui.bar(g, bx, mid - bh0, bw, bh0, pos);
                } else {
                    g.method_25294(bx, mid + 1, bx + bw, mid + 1 + Math.max(1, hgt), neg);
                }
            }
            // Beschriftung der letzten 14 Tage
            g.method_51433(this.field_22793, "letzte " + days + " Tage (Bilanz pro Tag)", left + 6,
                    areaBottom + 2, dim, false);
        }
        // Fuss: Item mit der hoechsten Verkaufssumme
        String foot = (bestItem != null
                ? "Bestes Item: " + bestItem + " (" + shortMoney(bestSum) + ")  |  " : "")
                + "ohne Geb\u00fchren, nur AH-Verlauf";
        g.method_51433(this.field_22793, this.field_22793.method_27523(foot, right - left - 8),
                left + 4, py2 - 13, dim, false);
    }

    /**
     * Maps the mouse y to a scroll value based on the sales list; with 10 rows and 50 sales (max
     * 40), a pointer halfway down gives 0.5*50 - 5 = 20.
     */
    private void dragTo(double my) {
        // Mitte des Griffs soll unter dem Mauspunkt bleiben, nicht der obere Rand
        int max = Math.max(0, sales.size() - listRows);
        double f = (my - listTop) / Math.max(1, listRows * ROW_H);
        scroll = (int) Math.max(0, Math.min(max, Math.round(f * (max + listRows) - listRows / 2.0)));
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() == 0) {
            for (int i = 0; i < 3; i++) {
                int[] r = tabRect[i];
                if (r != null && event.comp_4798() >= r[0] && event.comp_4798() < r[0] + r[2]
                        && event.comp_4799() >= r[1] && event.comp_4799() < r[1] + r[3]) {
                    tab = Tab.values()[i];
                    keepTab = tab; // beim naechsten Oeffnen wieder diesen Tab zeigen
                    if (box != null) {
                        box.field_22764 = tab != Tab.PROFIT;
                    }
                    if (tab == Tab.PROFIT) {
                        loadMine();
                    }
                    if (tab == Tab.CHART) {
                        scroll = 0;
                        loadItems(box == null ? "" : box.method_1882());
                    } else if (tab == Tab.SALES) {
                        scroll = 0;
                        if (box != null && box.method_1882().trim().length() >= 2) {
                            load(box.method_1882());
                        }
                    }
                    return true;
                }
            }
        }
        if (tab == Tab.CHART && event.method_74245() == 0) {
            int idx = -1;
            // Row clicks in the item list skip the rightmost 6 px scrollbar strip; a click 40 px
            // below listTop picks row scroll + 40/18 = scroll + 2.
            if (event.comp_4798() >= left && event.comp_4798() < right - 6
                    && event.comp_4799() >= listTop && event.comp_4799() < listTop + listRows * ROW_H) {
                idx = scroll + (int) ((event.comp_4799() - listTop) / ROW_H);
            }
            java.util.List<ItemRow> list = items;
            if (idx >= 0 && idx < list.size()) {
                // Opens the chart for the clicked item's name, passing this screen as the parent
                // to return to.
                field_22787.method_1507(new AhChartScreen(this, list.get(idx).name()));
                return true;
            }
        }
        if (tab != Tab.SALES) {
            return super.method_25402(event, doubleClick);
        }
        // Dragging starts only in the sales tab when the list overflows and the press hits the
        // strip from right-7 to right+2 over the list.
        if (event.method_74245() == 0 && sales.size() > listRows
                && event.comp_4798() >= right - 7 && event.comp_4798() <= right + 2
                && event.comp_4799() >= listTop && event.comp_4799() <= listTop + listRows * ROW_H) {
            dragging = true;
            dragTo(event.comp_4799());
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (dragging) {
            dragTo(event.comp_4799());
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Any release ends a drag, even one that ended outside the strip.
        dragging = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        int sz = tab == Tab.CHART ? items.size() : sales.size();
        scroll = Math.max(0, Math.min(Math.max(0, sz - listRows),
                scroll - (int) Math.signum(sy) * 3));
        return true;
    }

    @Override
    public void method_25419() {
        // Saves the search text for the next opening before showing the parent screen.
        keep = box == null ? keep : box.method_1882();
        field_22787.method_1507(parent);
    }
}
