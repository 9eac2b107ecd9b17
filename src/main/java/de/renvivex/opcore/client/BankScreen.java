/*
 * Shows the bank statement window that replaces a bank container screen: init builds the search
 * box, account selector, type and period filter buttons and action buttons, and rebuild turns
 * BankPanel.all() into the filtered, day-grouped view list plus the totals for the four tiles.
 * Every filter change, search edit, account switch or history clear resets or clamps scroll and
 * calls rebuild, and type, period or account changes also re-run init so highlights and labels
 * follow. Filter type, period, search text and scroll position live in static fields, so they
 * survive closing and reopening. While BankSync reports a status, the tick hook rebuilds whenever
 * the stored entry count changes.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

/**
 * Kontoauszüge als Fenster: Saldo-Kacheln, Filter nach Art, Zeitraum und Suche,
 * Einträge tageweise gruppiert. Datenbasis bleibt der Server-Bankbericht.
 */
@Environment(EnvType.CLIENT)
public class BankScreen extends class_437 {
    /**
     * Half the panel width; the panel spans cx-190 to cx+190 and content uses an 8 px inset,
     * giving a content width w of 364.
     */
    private static final int HALF = 190;
    private static final int ROW_H = 12;

    /**
     * Exposes the wrapped container screen so BankSync can check that the bank menu is still
     * behind this window.
     */
    class_437 parentScreen() { return parent; }
    /** Tageskopf (e == null, mit Tagessumme) oder einzelne Eintragszeile. */
    @Environment(EnvType.CLIENT)
    private record Row(String day, double daySum, BankPanel.Entry e) {}

    /**
     * The static type field indexes TYPES and period indexes PERIODS, where period -1 means no
     * time limit.
     */
    private static final String[] TYPES = {"Alle", "Einnahmen", "Ausgaben"};
    private static final String[] PERIODS = {"Heute", "7 Tage", "30 Tage"};

    private final net.minecraft.class_437 parent;
    private boolean confirmClear = false;
    /**
     * Starts from the position saved when the last BankScreen was removed; rebuild clamps it to
     * the new list length.
     */
    private int scroll = keepScroll;
    private int listTop, listRows;
    private boolean dropOpen = false;

    /**
     * Bounds of the account button, shared by render and mouse handling for the dropdown and its
     * hit tests.
     */
    private int acctX, acctY, acctW;

    private static final int DROP_H = 14;
    private List<Row> view = new ArrayList<>();
    /**
     * Totals of the filtered entries: positive amounts add to sumIn, everything else to sumOut, so
     * sumOut is zero or negative.
     */
    private double sumIn, sumOut;
    private int count;

    public BankScreen(net.minecraft.class_437 parent) {
        super(net.minecraft.class_2561.method_43470("Kontoauszüge"));
        this.parent = parent;
        // Lets BankSync reset its progress and possibly start the background page sync before the
        // first tick reaches this window.
        BankSync.onWindowOpen();
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int left = cx - HALF + 8;
        int right = cx + HALF - 8;
        int w = right - left;

        // Suche — bleibt über Aktualisierungen hinweg erhalten
        String keep = search == null ? searchText : search.method_1882();
        search = new UiEditBox(this.field_22793, left, 26, w, 18, net.minecraft.class_2561.method_43470("Suche"));
        search.method_1880(40);
        search.method_47404(net.minecraft.class_2561.method_43470("Suchen (Beschreibung, Spielername, z. B. Marktkauf)"));
        search.method_1852(keep);
        // Each edit stores the text statically, jumps back to the top and refilters.
        search.method_1863(s -> { searchText = s; scroll = 0; rebuild(); });
        this.method_37063(search);
        this.method_48265(search);

        // Konto wählen — Name immer sichtbar, Pfeil erst bei mehreren Konten
        acctW = 150;
        // Right-aligned to the content edge: acctX = cx + 190 - 8 - 150.
        acctX = cx + HALF - 8 - acctW;
        acctY = 6;
        boolean multi = BankPanel.accounts().size() > 1;
        // The button's own action is empty; opening the dropdown is handled in method_25402 by
        // hit-testing these bounds before the button sees the click.
        this.method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470(
                "Konto: " + BankPanel.account() + (multi ? " ▾" : "")), b -> {})
            .method_46434(acctX, acctY, acctW, 16).method_46431());

        // Art-Filter und Zeitraum
        int by = 48;
        // Six equal slots share one row, three types then three periods with 6 px gaps; with w =
        // 364, bw = (364-30)/6 = 55 and the row uses 360 px.
        int bw = (w - 30) / 6;
        for (int i = 0; i < TYPES.length; i++) {
            final int t = i;
            net.minecraft.class_4185 b = net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470(TYPES[i]), x -> { type = t; scroll = 0; rebuild(); reinit(); })
                .method_46434(left + i * (bw + 6), by, bw, 16).method_46431();
            // Ui.mark is applied only here, so a filter change must re-run init (reinit) for the
            // highlight to follow.
            if (i == type) Ui.mark(b);
            this.method_37063(b);
        }
        // Clicking the already active period sets it back to -1, which removes the time limit.
        for (int i = 0; i < PERIODS.length; i++) {
            final int p = i;
            net.minecraft.class_4185 b = net.minecraft.class_4185
                .method_46430(net.minecraft.class_2561.method_43470(PERIODS[i]), x -> { period = (period == p) ? -1 : p; scroll = 0; rebuild(); reinit(); })
                .method_46434(left + (3 + i) * (bw + 6), by, bw, 16).method_46431();
            if (i == period) Ui.mark(b);
            this.method_37063(b);
        }

        listTop = 108;
        // Rows that fit between listTop and 40 px above the bottom, at least 4; a height of 300
        // gives (300-108-40)/12 = 12.
        listRows = Math.max(4, (this.field_22790 - listTop - 40) / ROW_H);

        // Aktionen
        this.method_37063(net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470("Server-Menü"), b -> BankSync.showVanilla(parent))
            .method_46434(cx - 110, this.field_22790 - 26, 130, 18).method_46431());
        // Two-step clear: the first click only switches to the confirm label, the second clears
        // BankPanel and refilters. confirmClear also picks the label when init runs again, so a
        // pending confirmation survives a re-init.
        clearBtn = net.minecraft.class_4185
            .method_46430(net.minecraft.class_2561.method_43470(confirmClear ? "Wirklich löschen?" : "Verlauf löschen"), b -> {
                if (!confirmClear) {
                    confirmClear = true;
                    b.method_25355(net.minecraft.class_2561.method_43470("Wirklich löschen?"));
                } else {
                    BankPanel.clear();
                    confirmClear = false;
                    b.method_25355(net.minecraft.class_2561.method_43470("Verlauf löschen"));
                    rebuild();
                }
            })
            .method_46434(cx + 26, this.field_22790 - 26, 84, 18).method_46431();
        this.method_37063(clearBtn);

        // Fills view and totals for the first frame and clamps the restored scroll position.
        rebuild();
    }

    /** Buttons nach Filterwechsel neu setzen ohne das Eingabefeld zu verlieren. */
    private void reinit() { this.method_41843(); }

    /**
     * Static so search, scroll and filters persist across window instances.
     */
    private static String searchText = "";
    private static int keepScroll = 0;
    

    private static int type = 0;     // 0 alle, 1 Einnahmen, 2 Ausgaben
    private static int period = -1;  // -1 alle Zeit, sonst Index in PERIODS

    private net.minecraft.class_342 search;
    private net.minecraft.class_4185 clearBtn;

    /** YYYYMMDD als fortlaufende Zahl für Zeitraum-Vergleiche. */
    private static int sortKey(java.time.LocalDate d) {
        // Month and day each fit in two decimal digits, so numeric order equals date order and the
        // value compares directly with the first eight characters of Entry.sort.
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private void rebuild() {
        List<BankPanel.Entry> all = BankPanel.all();
        // Reads the box directly, trimmed and lowercased; an empty query skips the text filter.
        String q = search == null ? "" : search.method_1882().trim().toLowerCase();
        java.time.LocalDate today = java.time.LocalDate.now();
        // Lower bound as a yyyymmdd number: today minus 6 covers 7 days including today, minus 29
        // covers 30, and with no period the bound 0 admits every entry.
        int minDay = switch (period) {
            case 0 -> sortKey(today);
            case 1 -> sortKey(today.minusDays(6));
            case 2 -> sortKey(today.minusDays(29));
            default -> 0;
        };
        List<BankPanel.Entry> filtered = new ArrayList<>();
        sumIn = 0; sumOut = 0;
        for (BankPanel.Entry e : all) {
            // Zero amounts are dropped by both Einnahmen and Ausgaben and only appear under Alle.
            if (type == 1 && e.amount() <= 0) continue;
            if (type == 2 && e.amount() >= 0) continue;
            // The query must be a substring of description and extra joined by a space.
            if (!q.isEmpty() && !(e.desc() + " " + e.extra()).toLowerCase().contains(q)) continue;
            // Relies on sort starting with an eight-digit day key; a shorter or non-numeric prefix
            // makes parsing throw.
            int day = Integer.parseInt(e.sort().substring(0, 8));
            if (day < minDay) continue;
            filtered.add(e);
            if (e.amount() > 0) sumIn += e.amount(); else sumOut += e.amount();
        }
        count = filtered.size();
        // Tageszwischensummen vorab, damit der Tageskopf die Summe zeigt
        java.util.Map<String, Double> daySum = new java.util.LinkedHashMap<>();
        // Sums per day over the filtered entries only, so header totals follow the active filters.
        for (BankPanel.Entry e : filtered) daySum.merge(e.day(), e.amount(), Double::sum);
        view = new ArrayList<>();
        String last = null;
        for (BankPanel.Entry e : filtered) {
            // A header is added whenever the day differs from the previous entry, so a day forms
            // one group only if BankPanel.all() lists its entries together; each header shows that
            // day's whole filtered sum.
            if (!e.day().equals(last)) {
                view.add(new Row(e.day(), daySum.get(e.day()), null));
                last = e.day();
            }
            view.add(new Row(e.day(), 0, e));
        }
        // Clamps scroll to 0..view.size()-listRows; with 30 rows and 12 visible the maximum is 18.
        scroll = Math.max(0, Math.min(Math.max(0, view.size() - listRows), scroll));
    }

    private static String signed(double v) {
        // The sign is written explicitly and money formats the absolute value; zero gets no sign.
        return (v > 0 ? "+" : v < 0 ? "-" : "") + OpcoreTooltip.money(Math.abs(v));
    }

    /**
     * Draws a 24 px tile with a grey label on top and the value below, truncated to the tile width
     * minus 8.
     */
    private void chip(net.minecraft.class_332 ctx, int x, int y, int w, String label, String value, int color) {
        Ui.row(ctx, x, y, x + w, y + 24, 3);
        ctx.method_51433(this.field_22793, label, x + 5, y + 3, 0xFF8A8A92, false);
        ctx.method_51433(this.field_22793, this.field_22793.method_27523(value, w - 8), x + 5, y + 13, color, false);
    }

    @Override
    public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xAA000000));
        int cx = this.field_22789 / 2;
        UiPanel.draw(ctx, cx - HALF, 4, cx + HALF, this.field_22790 - 4);
        ctx.method_51439(this.field_22793,
            net.minecraft.class_2561.method_43470("Kontoauszüge")
                .method_27695(net.minecraft.class_124.field_1075, net.minecraft.class_124.field_1067),
            cx - HALF + 12, 11, -1, true);

        int left = cx - HALF + 8;
        int right = cx + HALF - 8;
        int w = right - left;

        // Übersichtskacheln
        int cw = (w - 15) / 4, cy = 72;
        chip(ctx, left, cy, cw, "Einnahmen", "+" + OpcoreTooltip.money(sumIn), 0xFF55FF55);
        chip(ctx, left + (cw + 5), cy, cw, "Ausgaben", "-" + OpcoreTooltip.money(Math.abs(sumOut)), 0xFFFF5555);
        // sumOut is never positive, so adding gives the net balance.
        double net = sumIn + sumOut;
        chip(ctx, left + 2 * (cw + 5), cy, cw, "Saldo", signed(net), net >= 0 ? 0xFF55FF55 : 0xFFFF5555);
        chip(ctx, left + 3 * (cw + 5), cy, cw, "Einträge", String.valueOf(count), 0xFFFFFFFF);

        // Liste tageweise
        Ui.row(ctx, left, listTop - 1, right, listTop + listRows * ROW_H + 1, 3);
        int amtW = 92;
        // Draws only the window of view starting at scroll, stopping early when fewer rows remain.
        for (int i = 0; i < listRows && scroll + i < view.size(); i++) {
            Row r = view.get(scroll + i);
            int ry = listTop + i * ROW_H;
            // Rows without an entry are day headers.
            if (r.e() == null) {
                // Tageskopf
                Ui.row(ctx, left, ry, right, ry + ROW_H, 2);
                ctx.method_51433(this.field_22793, r.day(), left + 5,
                    ry + (ROW_H - this.field_22793.field_2000) / 2 + 1, 0xFFFFFFFF, false);
                String sum = "Tag: " + signed(r.daySum());
                ctx.method_51433(this.field_22793, sum,
                    right - 8 - this.field_22793.method_1727(sum),
                    ry + (ROW_H - this.field_22793.field_2000) / 2 + 1,
                    r.daySum() >= 0 ? 0xFF88DD88 : 0xFFDD8888, false);
                continue;
            }
            boolean hov = mouseX >= left && mouseX < right && mouseY >= ry && mouseY < ry + ROW_H;
            Ui.row(ctx, left, ry, right, ry + ROW_H, hov ? 1 : 0);
            int ty = ry + (ROW_H - this.field_22793.field_2000) / 2 + 1;
            ctx.method_51433(this.field_22793, r.e().time(), left + 8, ty, 0xFF8A8A92, false);
            // The description is truncated to w - 92 - 56 = 216 px, leaving room for time and
            // amount; an empty one shows a dash.
            String d = this.field_22793.method_27523(r.e().desc().isEmpty() ? "–" : r.e().desc(), w - amtW - 56);
            // The text column starts after the width of a time string plus 8 px gaps on both
            // sides.
            int dx = left + 8 + this.field_22793.method_1727("00:00") + 8;
            ctx.method_51433(this.field_22793, d, dx, ty, -1, false);
            // Pixels between the end of the description and the amount, each padded by 8; extra
            // text is drawn only when more than 30 px remain.
            int free = (right - 10) - this.field_22793.method_1727(signed(r.e().amount())) - 8 - (dx + this.field_22793.method_1727(d) + 8);
            if (!r.e().extra().isEmpty() && free > 30)
                ctx.method_51433(this.field_22793,
                    this.field_22793.method_27523(r.e().extra(), free),
                    dx + this.field_22793.method_1727(d) + 8, ty, 0xFF8A8A92, false);
            String amount = signed(r.e().amount());
            ctx.method_51433(this.field_22793, amount, right - 10 - this.field_22793.method_1727(amount), ty,
                r.e().amount() >= 0 ? 0xFF55FF55 : 0xFFFF5555, false);
        }
        if (view.isEmpty()) {
            // Distinguishes an empty history from filters that match nothing.
            boolean none = BankPanel.all().isEmpty();
            Ui.emptyState(ctx, this.field_22793, cx, listTop + 40,
                none ? "Noch nichts gespeichert"
                     : "Keine Treffer",
                none ? "Öffne /bank → Kontoauszüge und blättere durch die Seiten."
                     : "Filter oder Suche anpassen.");
        }
        // Thumb height is proportional to the visible rows, at least 10 px, and its offset follows
        // scroll over the scrollable range; with 12 of 36 rows visible, h = 144, barH = 48, and
        // scroll 12 of 24 puts it 48 px below listTop.
        if (view.size() > listRows) { int h = listRows*ROW_H;
            int barH = Math.max(10, h * listRows / view.size());
            int barY = listTop + (h - barH) * scroll / Math.max(1, view.size() - listRows);
            Ui.scrollbar(ctx, right - 4, listTop, h, 3, barY, barH, false);
        }
        // Statuszeile
        String status = BankSync.status();
        ctx.method_51433(this.field_22793,
            this.field_22793.method_27523(status.isEmpty() ? "Gespeichert in config/opcore-bank.json" : status, w),
            left, this.field_22790 - 38, 0xFF6A6A72, false);

        // Widgets draw over the list, and the dropdown is drawn after them so it overlays the
        // buttons below the account selector.
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Konto-Auswahlliste als Aufklappmenü unter dem Select
        if (dropOpen) {
            List<String> l = BankPanel.accounts();
            int dy = acctY + 18;
            // One 14 px row per account plus 2 px padding at top and bottom.
            int dh = l.size() * DROP_H + 4;
            InventoryTheme.uiBox(ctx, acctX, dy, acctW, dh, 0xFF14141A, InventoryTheme.uiBorder());
            for (int i = 0; i < l.size(); i++) {
                int ry = dy + 2 + i * DROP_H;
                boolean hov = mouseX >= acctX && mouseX < acctX + acctW
                    && mouseY >= ry && mouseY < ry + DROP_H;
                // The viewed account gets the strongest highlight, which takes precedence over
                // hover.
                boolean cur = l.get(i).equals(BankPanel.account());
                if (cur) Ui.row(ctx, acctX + 2, ry, acctX + acctW - 2, ry + DROP_H, 2);
                else if (hov) Ui.row(ctx, acctX + 2, ry, acctX + acctW - 2, ry + DROP_H, 1);
                ctx.method_51433(this.field_22793,
                    this.field_22793.method_27523(l.get(i), acctW - 12),
                    acctX + 6, ry + (DROP_H - this.field_22793.field_2000) / 2 + 1,
                    cur ? 0xFF55FFFF : -1, false);
            }
        }
    }

    /**
     * Time of the last dropdown toggle, used to debounce clicks on the account button.
     */
    private long lastToggle = 0;

    @Override
    public boolean method_25402(net.minecraft.class_11909 event, boolean doubleClick) {
        // A click on the account button is consumed here before super, so the button never handles
        // it; with a single account it changes nothing.
        if (event.comp_4798() >= acctX && event.comp_4798() < acctX + acctW
            && event.comp_4799() >= acctY && event.comp_4799() < acctY + 16) {
            // Klicks innerhalb von 250 ms nach dem letzten Umschalten ignorieren
            long now = System.currentTimeMillis();
            if (now - lastToggle > 250 && BankPanel.accounts().size() > 1) {
                dropOpen = !dropOpen;
                lastToggle = now;
            }
            return true;
        }
        if (dropOpen) {
            double mx = event.comp_4798(), my = event.comp_4799();
            List<String> l = BankPanel.accounts();
            int dy = acctY + 18;
            if (mx >= acctX && mx < acctX + acctW && my >= dy + 2 && my < dy + 2 + l.size() * DROP_H) {
                // Row index comes from the offset below the list top; a click 20 px below dy + 2
                // selects index 1. Re-running init then relabels the account button.
                BankPanel.setViewing(l.get((int) ((my - dy - 2) / DROP_H)));
                dropOpen = false;
                scroll = 0;
                this.method_41843();
                return true;
            }
            // Any other click closes the dropdown and still reaches the widgets.
            dropOpen = false;
        }
        return super.method_25402(event, doubleClick);
    }


    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Each wheel step moves three rows opposite to the sign of sy, clamped the same way as in
        // rebuild.
        scroll = Math.max(0, Math.min(Math.max(0, view.size() - listRows), scroll - (int) Math.signum(sy) * 3));
        return true;
    }

    private int lastCount = -1;

    @Override
    public void method_25393() {
        // status stays non-empty while syncing and after a sync finishes, so entries merged by
        // BankSync appear as soon as their count changes.
        if (!BankSync.status().isEmpty() && this.field_22787 != null) {
            int n = BankPanel.all().size();
            if (n != lastCount) { lastCount = n; rebuild(); }
        }
    }

    /**
     * Saves the scroll position statically so the next BankScreen instance starts there.
     */
    @Override
    public void method_25432() { keepScroll = scroll; }

    /**
     * With the window enabled, closing is forwarded to the wrapped container screen; otherwise the
     * vanilla menu is shown again.
     */
    @Override
    public void method_25419() {
        if (OpcoreConfig.bankWindowEnabled) parent.method_25419();
        else BankSync.showVanilla(parent);
    }
}
