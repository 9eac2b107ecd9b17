/*
 * Shows the player's market orders grouped per item in two stacked panels: sell offers on top, buy
 * orders below, each filled from MarketOrders.groups and priced against PriceCache. The drawing
 * method recomputes the layout on every call, clamps each panel's scroll offset and records each
 * clickable row in hits and hitGroups. The click handler then reads those lists to open a
 * MarketOrderDetailScreen for the clicked group. Scrolling changes only the offset of the panel
 * under the mouse, and closing calls MarketOrders.stop.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;
import de.renvivex.opcore.PriceCache;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Marktplatz → „Deine Aufträge": alle Verkaufsangebote und Kaufaufträge,
 * gruppiert. Jede Zeile zeigt Auftragszahl, erfüllte Menge / Menge,
 * durchschnittlichen Preis, aktuellen Marktpreis und Gesamtwert.
 * Mit „Original-Fenster" wird das ursprüngliche Marktplatz-Fenster gezeigt.
 */
@Environment(EnvType.CLIENT)
public class MarketOrdersScreen extends class_437 {

    /**
     * Height of one list row; with HEAD_H it sets how many rows fit in a panel.
     */
    private static final int ROW_H = 20;
    private static final int HEAD_H = 14;

    /**
     * Passed to MarketOrders.showOriginal by the "Original-Fenster" button; setOrig can replace it
     * after construction.
     */
    private class_437 orig;
    // Schalter fuer abgebrochene Auftraege (Standard: an, bleibt bei Fensterwechseln erhalten)
    private static boolean showCancelled = true;
    /**
     * Only floored at 0 by the scroll handler; the upper bound is applied when the panel is next
     * drawn.
     */
    private final int[] scroll = new int[2]; // 0 = Verkaufsangebote, 1 = Kaufauftraege
    private final int[] panelTop = new int[2];
    private final int[] panelH = new int[2];
    private int left, right;
    private class_4185 cancelledBtn;

    /**
     * Parallel to hitGroups: entry i of hits is the rectangle {x1, y1, x2, y2} for group i of
     * hitGroups. Both lists are rebuilt on each drawing call and read by the click handler.
     */
    private final List<int[]> hits = new ArrayList<>();
    private final List<MarketOrders.Group> hitGroups = new ArrayList<>();

    public MarketOrdersScreen(class_437 orig) {
        super(class_2561.method_43470("Deine Aufträge"));
        this.orig = orig;
    }

    void setOrig(class_437 orig) { this.orig = orig; }

    @Override
    protected void method_25426() {
        // Dieses Fenster ist jetzt vorn
        MarketOrders.front = this;
        // The three bottom buttons sit 24 px above the bottom edge at cx-150, cx-46 and cx+88, so
        // they do not overlap.
        int cx = this.field_22789 / 2;
        int by = this.field_22790 - 24;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Original-Fenster"),
                b -> MarketOrders.showOriginal(orig)).method_46434(cx - 150, by, 100, 20).method_46431());
        // Schalter: abgebrochene Auftraege ein-/ausblenden
        cancelledBtn = class_4185.method_46430(cancelLabel(),
                b -> { showCancelled = !showCancelled; b.method_25355(cancelLabel()); })
                .method_46434(cx - 46, by, 130, 20).method_46431();
        // Its action flips the static showCancelled flag and relabels the button, so the setting
        // carries over to the next instance of this screen.
        method_37063(cancelledBtn);
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Schließen"), b -> method_25419())
                .method_46434(cx + 88, by, 68, 20).method_46431());
    }

    private static class_2561 cancelLabel() {
        return class_2561.method_43470(showCancelled ? "Abgebrochene: sichtbar" : "Abgebrochene: versteckt");
    }

    /** Aktueller Marktpreis (pro Einheit) aus dem PriceCache: ein
     *  Verkaufsangebot bekommt den aktuellen Kaufpreis, ein Kaufauftrag den
     *  aktuellen Verkaufspreis. null = nicht gepreist. Schreibt eine Diag-Zeile,
     *  damit klar wird, warum evtl. ein Wert fehlt. */
    private static Double currentPrice(MarketOrders.Group gr, boolean sell) {
        // Any Throwable from the cache or the log yields null, which the row shows as "–".
        try {
            // Locale.ROOT keeps upper-casing independent of the user's locale, so the lookup key
            // is the same on every system.
            String key = gr.material.toUpperCase(Locale.ROOT);
            PriceCache.Price p = PriceCache.get(key);
            Diag.log("orders-price", 12, "Aktuell-Spalte: Material=" + gr.material
                + " Schluessel=" + key
                + " Preis-Eintrag=" + (p == null ? "keiner" : "buy=" + p.buy() + " sell=" + p.sell())
                + " Preisliste=" + PriceCache.size() + " Eintraege");
            if (p == null) return null;
            return sell ? p.buy() : p.sell(); // Verkaufsangebot → Kaufpreis; Kaufauftrag → Verkaufspreis
        } catch (Throwable t) { return null; }
    }

    /**
     * German grouping uses dots, so 1234567 is shown as "1.234.567".
     */
    private static String num(long v) { return NumberFormat.getIntegerInstance(Locale.GERMAN).format(v); }

    private void layout() {
        // Content is at most 680 px wide, centred, with at least 8 px margin on each side.
        left = Math.max(8, this.field_22789 / 2 - 340);
        right = Math.min(this.field_22789 - 8, this.field_22789 / 2 + 340);
        int gap = 8;
        // Space between the 34 px title area and the 34 px bottom bar. Example: height 400 gives
        // avail 332, so each = 166-4 = 162; the top panel spans 34..196 and the bottom panel
        // 204..366.
        int avail = this.field_22790 - 34 - 34;
        int each = Math.max(60, avail / 2 - gap / 2);
        panelTop[0] = 34;
        panelH[0] = each;
        panelTop[1] = 34 + each + gap;
        panelH[1] = each;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // schnelleres Abfragen, solange das Fenster offen ist
        MarketOrders.fastPoll();
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xF5000000)); // abgedunkelter Hintergrund
        layout();
        int cx = this.field_22789 / 2;

        UiPanel.draw(g, left, 2, right, 31);
        class_2561 title = class_2561.method_43470("Marktplatz – Deine Aufträge")
                .method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(this.field_22793, title, cx - field_22793.method_27525(title) / 2, 8, 0xFFFFFFFF, true);

        String status = MarketOrders.loading()
                ? "Lade … (" + MarketOrders.progress() + ", " + MarketOrders.orders().size() + " Aufträge)"
                : MarketOrders.orders().size() + " Aufträge";
        g.method_51433(this.field_22793, status + (MarketOrders.claiming() ? "  – hole ab …" : "  – Klick auf ein Item: Details"),
                cx - field_22793.method_1727(status) / 2 - 60, 20, 0xFF888888, false);

        // Cleared first so that only the rows drawn in this pass can be clicked.
        hits.clear();
        hitGroups.clear();
        List<class_2561> tip = null;
        int tipX = 0, tipY = 0;

        // p = 0 is the sell panel and p = 1 the buy panel, matching the indices of scroll,
        // panelTop and panelH.
        for (int p = 0; p < 2; p++) {
            boolean sell = (p == 0);
            List<MarketOrders.Group> groups = MarketOrders.groups(sell, showCancelled);
            int y0 = panelTop[p], h = panelH[p];
            UiPanel.draw(g, left, y0, right, y0 + h);
            UiPanel.header(g, left, y0, right, y0 + HEAD_H);
            String head = (sell ? "Verkaufsangebote" : "Kaufaufträge") + " (" + groups.size() + ")";
            g.method_51433(this.field_22793, head, left + 4, y0 + 3, sell ? 0xFF55FF55 : 0xFFFFAA00, true);

            // Columns are right-aligned edges counted from the right. Example: right = 680 gives
            // Gesamt 674, Aktuell 590, Ø Preis 514, Erfüllt 438, and the Aufträge anchor 318.
            int colTotal = right - 6, colNow = colTotal - 84, colPrice = colNow - 76;
            int colFilled = colPrice - 76, colOrders = colFilled - 120;
            drawRight(g, "Gesamt", colTotal, y0 + 3, 0xFF888888);
            drawRight(g, "Ø Preis", colPrice, y0 + 3, 0xFF888888);
            drawRight(g, "Aktuell", colNow, y0 + 3, 0xFF888888);
            drawRight(g, "Erfüllt / Menge", colFilled, y0 + 3, 0xFF888888);
            drawCenter(g, "Aufträge", colOrders - 24, y0 + 3, 0xFF888888);

            int listTop = y0 + HEAD_H;
            // Example: h = 162 gives (162-14)/20 = 7 rows; with 10 groups maxScroll is 3, and any
            // larger stored offset is clamped down to 3 here.
            int visible = Math.max(1, (h - HEAD_H) / ROW_H);
            int maxScroll = Math.max(0, groups.size() - visible);
            scroll[p] = Math.max(0, Math.min(maxScroll, scroll[p]));
            g.method_44379(left, listTop, right, y0 + h);
            for (int i = 0; i < visible && scroll[p] + i < groups.size(); i++) {
                MarketOrders.Group gr = groups.get(scroll[p] + i);
                int ry = listTop + i * ROW_H;
                // When the panel is shorter than one row, visible is still 1, and a row that would
                // overflow is drawn but not made clickable.
                if (ry + ROW_H <= y0 + h) {
                    hits.add(new int[]{left, ry, right, ry + ROW_H});
                    hitGroups.add(gr);
                }
                boolean hov = mouseX >= left && mouseX < right && mouseY >= ry && mouseY < ry + ROW_H;
                if (hov) Ui.row(g, left, ry, right, ry + ROW_H, 1);
                else if (i % 2 == 0) Ui.row(g, left, ry, right, ry + ROW_H, 0);
                g.method_51427(gr.stack, left + 3, ry + 2);
                // Leaves 170 px instead of 50 when the "abholbar" label is drawn between the name
                // and the order count.
                int nameW = Math.max(40, colOrders - (left) - (gr.claimable > 0 ? 170 : 50));
                String name = field_22793.method_27523(gr.name, nameW);
                g.method_51433(this.field_22793, name, left + 24, ry + 6, 0xFFFFFFFF, false);
                if (gr.claimable > 0) {
                    drawRight(g, "✔ " + gr.claimable + " abholbar", colOrders - 40, ry + 6, 0xFF55FF55);
                }
                drawCenter(g, String.valueOf(gr.orders), colOrders - 24, ry + 6, 0xFFBBBBBB);
                drawRight(g, num(gr.filled) + " / " + num(gr.amount), colFilled, ry + 6, 0xFFBBBBBB);
                drawRight(g, OpcoreTooltip.money(gr.avgPrice()), colPrice, ry + 6, 0xFF55FFFF);
                // Looked up again for every visible row on every drawing call, and each lookup
                // writes a Diag line.
                Double now = currentPrice(gr, sell);
                drawRight(g, now == null ? "–" : OpcoreTooltip.money(now), colNow, ry + 6, now == null ? 0xFF777777 : 0xFFFFFFFF);
                drawRight(g, OpcoreTooltip.money(gr.value), colTotal, ry + 6, 0xFFFFFF55);

                // Hover-Tooltip: Preis + Status + Einsammeln
                if (hov && mouseY >= listTop && mouseY < y0 + h) {
                    tip = new ArrayList<>();
                    tip.add(class_2561.method_43470(gr.name).method_27692(class_124.field_1068));
                    tip.add(class_2561.method_43470(sell ? "Verkaufsangebote" : "Kaufaufträge").method_27692(class_124.field_1080));
                    tip.add(class_2561.method_43470("Aufträge: " + gr.orders).method_27692(class_124.field_1075));
                    tip.add(class_2561.method_43470("Menge: " + num(gr.amount) + "  (erfüllt " + num(gr.filled) + ")").method_27692(class_124.field_1075));
                    tip.add(class_2561.method_43470("Ø Preis pro Item: " + OpcoreTooltip.money(gr.avgPrice())).method_27692(class_124.field_1075));
                    if (now != null) tip.add(class_2561.method_43470((sell ? "Aktueller Kaufpreis: " : "Aktueller Verkaufspreis: ") + OpcoreTooltip.money(now)).method_27692(class_124.field_1068));
                    tip.add(class_2561.method_43470("Gesamtwert: " + OpcoreTooltip.money(gr.value)).method_27692(class_124.field_1054));
                    if (gr.collectable > 0)
                        tip.add(class_2561.method_43470("Einsammelbar: " + num(gr.collectable) + "x").method_27692(class_124.field_1060));
                    StringBuilder st = new StringBuilder();
                    // Joins the status map as "key countx" pairs, e.g. two entries give "offen 2x,
                    // erfüllt 1x", in the map's iteration order.
                    gr.status.forEach((k, v) -> st.append(st.length() == 0 ? "" : ", ").append(k).append(" ").append(v).append("x"));
                    tip.add(class_2561.method_43470("Status: " + st).method_27692(class_124.field_1080));
                    tipX = mouseX; tipY = mouseY;
                }
            }
            g.method_44380();
            if (groups.isEmpty())
                Ui.emptyState(g, this.field_22793, (left + right) / 2, listTop + 30,
                        MarketOrders.loading() ? "Lade …" : "Keine Einträge",
                        MarketOrders.loading() ? "" : "Hier ist gerade nichts offen.");
            if (maxScroll > 0) {              // schmale Scrollleiste rechts
                // The thumb length is proportional to visible/total, with a 12 px minimum.
                // Example: 148 px track, 7 of 10 rows gives barH 103; at scroll 3 of 3, barY =
                // listTop + 45, the bottom of the track.
                int barH = Math.max(12, (h - HEAD_H) * visible / groups.size());
                int barY = listTop + (h - HEAD_H - barH) * scroll[p] / maxScroll;
                Ui.scrollbar(g, right - 5, listTop, h - HEAD_H, 4, barY, barH, false);
            }
        }

        // Leiste über den Unterknöpfen
        UiPanel.draw(g, left, this.field_22790 - 28, right, this.field_22790 + 1);

        // super runs after the panels, and the tooltip is drawn after super, so the tooltip comes
        // last in this method.
        super.method_25394(g, mouseX, mouseY, delta);
        if (tip != null) g.method_51434(this.field_22793, tip, tipX, tipY);
    }

    /** Text mit Schatten, zentriert um centerX. */
    private void drawCenter(class_332 g, String s, int centerX, int y, int color) {
        g.method_25303(this.field_22793, s, centerX - field_22793.method_1727(s) / 2, y, color);
    }

    /**
     * Text ends at rightX because its measured width is subtracted from rightX.
     */
    private void drawRight(class_332 g, String s, int rightX, int y, int color) {
        g.method_51433(this.field_22793, s, rightX - field_22793.method_1727(s), y, color, false);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (super.method_25402(event, doubleClick)) return true;   // Buttons zuerst (Schliessen etc.)
        // Only button 0 opens details; any other button is reported as not handled.
        if (event.method_74245() != 0) return false;
        for (int i = 0; i < hits.size(); i++) {
            int[] r = hits.get(i);
            // Half-open test against the rectangles from the last drawing call; index i selects
            // the matching group in hitGroups.
            if (event.comp_4798() >= r[0] && event.comp_4798() < r[2] && event.comp_4799() >= r[1] && event.comp_4799() < r[3]) {
                // Detailfenster fuer diese Gruppe, mit diesem Fenster als Ruecksprungziel
                class_310.method_1551().method_1507(new MarketOrderDetailScreen(this, hitGroups.get(i)));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Recomputed here so that the panel bounds match the current window size even before a
        // drawing call.
        layout();
        for (int p = 0; p < 2; p++) {
            if (mouseX >= left && mouseX < right
                    && mouseY >= panelTop[p] && mouseY < panelTop[p] + panelH[p]) {
                // Moves two rows per event no matter how large scrollY is; a positive scrollY
                // scrolls toward the top of the list.
                scroll[p] = Math.max(0, scroll[p] - (int) Math.signum(scrollY) * 2);
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void method_25419() {
        MarketOrders.stop();   // Polls beenden
        class_310 mc = class_310.method_1551();
        // When mc.field_1724 is null, method_1507(null) is used instead.
        if (mc.field_1724 != null) mc.field_1724.method_7346();
        else mc.method_1507(null);
    }

    @Override
    public boolean method_25421() { return false; }
}
