/*
 * Shows the sale history of one item. A background thread fetches sales from a web endpoint, keeps
 * only rows whose name matches the item ignoring case, and publishes them, sorted by time, into
 * the volatile list all together with a status text. Each frame, the render method filters that
 * list by the chosen time range and draws one of three views: a newest-first table, a fallback
 * table when fewer than two sales remain, or a chart. The chart has summary figures, a smoothed
 * price curve, a median line, per-day volume bars and a hover tooltip. Panel bounds are set in
 * method_25426 before rendering, and the range and list toggle are static, so they carry over to
 * the next chart screen.
 */
package de.renvivex.opcore.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.renvivex.opcore.OpcoreTooltip;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Preis-Verlauf eines Items als Diagramm (monotone Kurve, Verlaufs-
 * flaeche, gestrichelter Median, Tageswerte-Balken, Hover-Marker).
 * Mit „Liste"-Umschalter zeigt derselbe Bereich die Verkaeufe als Tabelle,
 * neueste zuerst.
 */
@Environment(EnvType.CLIENT)
public class AhChartScreen extends class_437 {
    private static final String URL = "https://auction.example/sales";

    /**
     * One sale: price is the total for the whole stack, and ms is the sale time in epoch
     * milliseconds, taken from sold_ms.
     */
    @Environment(EnvType.CLIENT)
    private record Pt(int amount, String seller, String buyer, double price, long ms) {
        /**
         * Per-piece price; an amount of 0 or less counts as 1, so a price of 500 with amount 0
         * yields 500 instead of a division by zero.
         */
        double unit() { return price / Math.max(1, amount); }
    }

    /**
     * One client is shared by all instances with a 10 s connect timeout, while each request
     * separately allows 12 s overall.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.").withZone(ZoneId.systemDefault());
    /**
     * Static, so the table/chart choice is shared by every instance and survives closing the
     * screen.
     */
    private static boolean showList = false;
    /**
     * Also static; it indexes RANGES and selects the cutoff used in visible().
     */
    private static int range = 1; // 0=7T, 1=30T, 2=alles
    private static final String[] RANGES = {"7 Tage", "30 Tage", "Alles"};
    private static final long DAYMS = 86_400_000L;

    /**
     * Screen to return to when this one is closed.
     */
    private final class_437 parent;
    private final String item;
    /**
     * Replaced as a whole by the loader thread and never modified in place; readers copy the
     * reference to a local first so one frame sees a single consistent list.
     */
    private volatile List<Pt> all = new ArrayList<>();
    private volatile String status = "Lade ...";
    /**
     * Panel bounds in screen pixels, computed in method_25426 and read by every render call.
     */
    private int px1, py1, px2, py2;

    public AhChartScreen(class_437 parent, String item) {
        super(class_2561.method_43470(item));
        this.parent = parent;
        this.item = item;
        // Loading starts as soon as the screen is constructed, so the first frames show the status
        // text "Lade ...".
        load();
    }

    private void load() {
        Thread t = new Thread(() -> {
            try {
                HttpRequest rq = HttpRequest.newBuilder(URI.create(URL + "?limit=300&q="
                        + URLEncoder.encode(item, StandardCharsets.UTF_8)))
                        .timeout(Duration.ofSeconds(12)).header("User-Agent", "OPCore").GET().build();
                HttpResponse<String> rs = HTTP.send(rq, HttpResponse.BodyHandlers.ofString());
                // A non-200 answer becomes an exception, so the status reads for example "Fehler:
                // HTTP 404" and all stays empty.
                if (rs.statusCode() != 200) throw new RuntimeException("HTTP " + rs.statusCode());
                JsonArray arr = JsonParser.parseString(rs.body()).getAsJsonArray();
                List<Pt> out = new ArrayList<>();
                for (JsonElement e : arr) {
                    JsonObject o = e.getAsJsonObject();
                    String nm = str(o, "name");
                    // The query can return rows for other names, so only exact name matches
                    // (ignoring case) are kept.
                    if (!nm.equalsIgnoreCase(item)) continue;
                    out.add(new Pt((int) num(o, "amount"), str(o, "seller"), str(o, "buyer"),
                            num(o, "price"), (long) num(o, "sold_ms")));
                }
                // Ascending time order is relied on later: the first and last elements are the
                // oldest and newest sale, and reversing gives newest first.
                out.sort(Comparator.comparingLong(Pt::ms));
                // The list is published before the status, so once the count text appears the data
                // is already visible to the render thread.
                all = out;
                status = out.isEmpty() ? "Keine Verk\u00e4ufe gefunden." : out.size() + " Verk\u00e4ufe";
            } catch (Throwable ex) {
                status = "Fehler: " + ex.getMessage();
            }
        }, "OPCore-AH-Chart");
        // Daemon, so a hanging request does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Missing or JSON-null fields become an empty string, so the name comparison and name display
     * never see null.
     */
    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    /**
     * Missing, null or non-numeric fields all yield 0; a sale with price 0 is later dropped by
     * visible(), and amount 0 is treated as 1 by unit().
     */
    private static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); } catch (Exception ex) { return 0; }
    }

    @Override
    protected void method_25426() {
        // The panel is at most 440x250 and shrinks to keep a 10 px side margin and an 8 px top and
        // bottom margin on small windows.
        int w = Math.min(440, this.field_22789 - 20);
        int h = Math.min(250, this.field_22790 - 16);
        int cx = this.field_22789 / 2;
        px1 = cx - w / 2; px2 = cx + w / 2;
        py1 = (this.field_22790 - h) / 2; py2 = py1 + h;
        // The button row sits 24 px above the panel's bottom edge, below the inner area that ends
        // at py2 - 30.
        int by = py2 - 24;
        for (int i = 0; i < 3; i++) {
            // A copy of the loop index is captured so each button sets its own range (0, 1 or 2).
            final int idx = i;
            method_37063(class_4185.method_46430(class_2561.method_43470(RANGES[i]), b -> range = idx)
                    .method_46434(px1 + 10 + i * 62, by, 58, 16).method_46431());
        }
        // The toggle is built once, so its click handler relabels itself to name the view it would
        // switch to next.
        method_37063(class_4185.method_46430(class_2561.method_43470(showList ? "Diagramm" : "Liste"), b -> {
            showList = !showList;
            b.method_25355(class_2561.method_43470(showList ? "Diagramm" : "Liste"));
        }).method_46434(px2 - 148, by, 68, 16).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zur\u00fcck"), b -> method_25419())
                .method_46434(px2 - 74, by, 64, 16).method_46431());
    }

    /**
     * Filters the latest list by time range and positive price, keeping the ascending order.
     */
    private List<Pt> visible() {
        List<Pt> src = all;
        List<Pt> out = new ArrayList<>();
        // For range 0 the cutoff is now - 7 * 86,400,000 = now - 604,800,000 ms; range 2 uses 0
        // and keeps everything.
        long from = range == 2 ? 0 : System.currentTimeMillis() - (range == 0 ? 7 : 30) * DAYMS;
        for (Pt p : src) if (p.ms() >= from && p.price() > 0) out.add(p);
        return out;
    }

    /** Tabellen-Ansicht im selben Innenbereich. */
    private void drawList(class_332 g, List<Pt> rows, int left, int top, int right, int bottom,
                          boolean van, int txt, int dim, int lab) {
        // Columns are placed at fixed fractions of the width; for a width of 400 the amount,
        // price, seller and buyer columns start at 96, 128, 208 and 304 px from left.
        int tw = right - left;
        int cD = left + 6;
        int cA = left + tw * 24 / 100;
        int cP = left + tw * 32 / 100;
        int cS = left + tw * 52 / 100;
        int cB = left + tw * 76 / 100;
        g.method_51433(this.field_22793, "Datum / Zeit", cD, top, lab, false);
        g.method_51433(this.field_22793, "Menge", cA, top, lab, false);
        g.method_51433(this.field_22793, "Preis", cP, top, lab, false);
        g.method_51433(this.field_22793, "Verk\u00e4ufer", cS, top, lab, false);
        g.method_51433(this.field_22793, "K\u00e4ufer", cB, top, lab, false);
        g.method_25294(left, top + 10, right, top + 11, van ? 0x55000000 : 0x55FFFFFF);
        int y = top + 14;
        // Rows are 13 px high, so only as many as fit above bottom are drawn, with at least one
        // row even when space is short.
        int max = Math.max(1, (bottom - y) / 13);
        for (int i = 0; i < rows.size() && i < max; i++) {
            Pt p = rows.get(i);
            // Every second row gets a faint band for readability, in a colour matching the theme.
            if ((i & 1) == 1) g.method_25294(left, y - 2, right, y + 11, van ? 0x14000000 : 0x1AFFFFFF);
            g.method_51433(this.field_22793, FMT.format(Instant.ofEpochMilli(p.ms())), cD, y, dim, false);
            g.method_51433(this.field_22793, p.amount() + "x", cA, y, txt, false);
            // Price and names are cut to their column width minus 4 px so long text never runs
            // into the next column.
            g.method_51433(this.field_22793, this.field_22793.method_27523(money(p.price()),
                    cS - cP - 4), cP, y, van ? 0xFF1E7A1E : 0xFF55FF55, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(NameResolver.display(p.seller()),
                    cB - cS - 4), cS, y, txt, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(NameResolver.display(p.buyer()),
                    right - cB - 4), cB, y, txt, false);
            y += 13;
        }
    }

    // ─── Grafik-Helfer ───────────────────────────────

    private static Color al(Color c, int alpha) {
        // Same colour with a replaced alpha channel, used for translucent fills and the curve
        // halo.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /**
     * MONOTONE kubische Hermite-Kurve (Fritsch–Carlson): kruemmt exakt durch
     * alle Punkte, ueberschwingt aber nie – man sieht jeden Punkt auf der
     * Linie und nichts 'floppt' ueber das Ziel hinaus.
     */
    private static java.awt.geom.Path2D.Double smooth(double[] x, double[] y) {
        int n = x.length;
        java.awt.geom.Path2D.Double p = new java.awt.geom.Path2D.Double();
        // Requires at least one point; a single point gives a path that only moves to it.
        p.moveTo(x[0], y[0]);
        if (n == 1) return p;
        // d holds the slope of each segment, and m holds the tangent at each point.
        double[] d = new double[n - 1];
        double[] m = new double[n];
        for (int i = 0; i < n - 1; i++)
            d[i] = (y[i + 1] - y[i]) / Math.max(1e-6, x[i + 1] - x[i]);
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        // An interior tangent is 0 where the slope changes sign or is flat, so a local peak stays
        // a flat peak; for d = [2, -1] the middle tangent is 0.
        for (int i = 1; i < n - 1; i++)
            m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
        for (int i = 0; i < n - 1; i++) {
            // A flat segment forces both end tangents to 0 so the curve cannot bulge above or
            // below two equal prices.
            if (d[i] == 0) { m[i] = 0; m[i + 1] = 0; continue; }
            double a = m[i] / d[i], b = m[i + 1] / d[i];
            double s = a * a + b * b;
            // When the tangent ratios lie outside the radius-3 circle they are scaled onto it; for
            // a = b = 3, s = 18 and t ≈ 0.707, so both tangents become about 2.12 times the slope.
            if (s > 9) {
                double t = 3 / Math.sqrt(s);
                m[i] = t * a * d[i];
                m[i + 1] = t * b * d[i];
            }
        }
        for (int i = 0; i < n - 1; i++) {
            double h = x[i + 1] - x[i];
            // Converts each Hermite segment to a cubic Bézier, with control points one third of
            // the interval along the tangents at each end.
            p.curveTo(x[i] + h / 3, y[i] + m[i] * h / 3,
                      x[i + 1] - h / 3, y[i + 1] - m[i + 1] * h / 3,
                      x[i + 1], y[i + 1]);
        }
        return p;
    }

    /** Zeichnet die statische Diagramm-Flaeche in Plot-Koordinaten. */
    private static void paintPlot(Graphics2D g, int pw, int plotH, int volTop, int volH,
            double[] x, double[] y, double med, int[] cnt, int maxC, boolean van) {
        // Everything is drawn in plot coordinates with origin at the top-left of the price area;
        // the volume strip starts at volTop below it.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        int n = x.length;
        Color line = van ? new Color(0x1E7A1E) : new Color(0x3DFFA0);

        // Gitter
        g.setColor(van ? new Color(0, 0, 0, 45) : new Color(255, 255, 255, 34));
        g.setStroke(new BasicStroke(0.6f));
        for (int i = 0; i <= 3; i++) {
            // Four horizontal grid lines at 0, 1/3, 2/3 and all of plotH, matching the four Y-axis
            // labels drawn by the caller.
            double yy = plotH - plotH * i / 3.0;
            g.draw(new Line2D.Double(0, yy, pw, yy));
        }
        // Median gestrichelt
        g.setColor(van ? new Color(0xAA7700) : new Color(255, 204, 85, 190));
        g.setStroke(new BasicStroke(0.9f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                10f, new float[]{3f, 3f}, 0f));
        g.draw(new Line2D.Double(0, med, pw, med));

        // The same path is used for the filled area and the two strokes, so the fill edge lines up
        // exactly with the line.
        java.awt.geom.Path2D.Double curve = smooth(x, y);

        // Verlaufs-Flaeche
        java.awt.geom.Path2D.Double area = new java.awt.geom.Path2D.Double(curve);
        // Closes the curve down to the plot bottom at the first and last x, so the gradient fills
        // only below the curve.
        area.lineTo(x[n - 1], plotH);
        area.lineTo(x[0], plotH);
        area.closePath();
        // The gradient fades from the line colour at the top to fully transparent at plotH.
        g.setPaint(new GradientPaint(0, 0, al(line, van ? 70 : 95), 0, plotH, al(line, 0)));
        g.fill(area);

        // Linie: dicke weiche Lichthalo + scharfe Linie
        g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // A wide translucent stroke is drawn first and the thin opaque line on top of it, giving a
        // soft glow.
        g.setColor(al(line, van ? 30 : 48));
        g.draw(curve);
        g.setStroke(new BasicStroke(1.7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(line);
        g.draw(curve);

        // Datenpunkte direkt auf der Kurve (bei wenigen Punkten)
        if (n <= 60) for (int i = 0; i < n; i++) {
            // Point markers are drawn only for 60 points or fewer, where they stay readable.
            java.awt.geom.Ellipse2D.Double dot = new java.awt.geom.Ellipse2D.Double(x[i] - 2.3, y[i] - 2.3, 4.6, 4.6);
            g.setColor(van ? new Color(0xF0F0F0) : new Color(0x0B0B1E));
            g.fill(dot);
            g.setStroke(new BasicStroke(1.1f));
            g.setColor(line);
            g.draw(dot);
        }

        // Tageswerte-Balken
        int days = cnt.length;
        // Bars share the full width equally; each is inset by 1 px and is at least 2 px wide.
        double bw = (double) pw / days;
        g.setColor(van ? new Color(0, 0, 0, 40) : new Color(255, 255, 255, 30));
        g.setStroke(new BasicStroke(0.6f));
        g.draw(new Line2D.Double(0, volTop + volH + 0.5, pw, volTop + volH + 0.5));
        for (int i = 0; i < days; i++) {
            if (cnt[i] == 0) continue;
            // Height is proportional to the busiest day with a 2.5 px minimum; 3 sales when maxC
            // is 6 and volH is 26 give 13 px.
            double h = Math.max(2.5, (double) cnt[i] * volH / maxC);
            double w = Math.max(2.0, bw - 2);
            double bx = i * bw + 1, by = volTop + volH - h;
            g.setPaint(van
                    ? new GradientPaint(0, (float) by, new Color(0x8A8A8A), 0, (float) (by + h), new Color(0x5C5C5C))
                    : new GradientPaint(0, (float) by, new Color(0x6FC3FF), 0, (float) (by + h), new Color(0x2F6FE0)));
            g.fill(new RoundRectangle2D.Double(bx, by, w, h, 2.5, 2.5));
        }
    }

    private static String money(double v) {
        // All amounts use one shared money format, so chips, axis, table and tooltip look the
        // same.
        return OpcoreTooltip.money(v);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Dims the whole window before the panel is drawn.
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xaa000000));

        // The theme decides both the frame style and every text colour used below.
        boolean van = InventoryTheme.useVanilla();
        int txt = van ? 0xFF404040 : 0xFFFFFFFF;
        int dim = van ? 0xFF555555 : 0xFF999999;
        int lab = van ? 0xFF303030 : 0xFFCCDDEE;

        String title = "Preisverlauf: " + item;
        class_1799 ic = AhHistoryScreen.icon(item, "");
        // An empty icon stack takes no room, so the title then starts at the panel edge.
        int icoW = ic.method_7960() ? 0 : 18;
        // The title tab is as wide as the text plus padding and icon, capped at the panel width
        // minus 20.
        int tw = Math.min(px2 - px1 - 20, this.field_22793.method_1727(title) + 14 + icoW);
        if (van) {
            InvShortcuts.drawBox(g, px1, py1, px2 - px1, py2 - py1, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(title, px2 - px1 - 16 - icoW),
                    px1 + 8 + icoW, py1 + 6, 0xFF404040, false);
            if (!ic.method_7960()) g.method_51427(ic, px1 + 6, py1 + 1);
        } else {
            InventoryTheme.hubPanel(g, px1, py1, px2, py2, 18, tw);
            g.method_51433(this.field_22793, this.field_22793.method_27523(title, tw - 8 - icoW),
                    px1 + InventoryTheme.hubTextDx() + icoW, py1 + InventoryTheme.hubTextDy(),
                    0xFFFFFFFF, InventoryTheme.hubTitleShadow());
            if (!ic.method_7960()) g.method_51427(ic, px1 + InventoryTheme.hubTextDx() - 2, py1 + 1);
        }

        // Inner content area shared by the list view, the fallback table and the chart.
        int left = px1 + 10, right = px2 - 10;
        int top = py1 + 24, bottom = py2 - 30;
        Ui.row(g, left, top, right, bottom, 3);

        List<Pt> pts = visible();

        // List mode shows the same filtered sales as the chart, reversed to newest first.
        if (showList && !pts.isEmpty()) {
            List<Pt> rows = new ArrayList<>(pts);
            Collections.reverse(rows);
            g.method_51433(this.field_22793, rows.size() + " Verk\u00e4ufe im Zeitraum (neueste zuerst)",
                    left + 6, top + 4, lab, false);
            drawList(g, rows, left, top + 18, right, bottom, van, txt, dim, lab);
            // The parent render is called on every return path so the buttons are always drawn.
            super.method_25394(g, mx, my, delta);
            return;
        }

        // A chart needs at least two points, so zero or one sale in range shows a table instead.
        if (pts.size() < 2) {
            // Zeitraum leer → Fallback: neueste Verkaeufe insgesamt statt Sackgasse.
            List<Pt> src = all;
            // The fallback applies only when the range is empty but sales exist at all; then the
            // full history is listed.
            boolean fallback = pts.isEmpty() && !src.isEmpty();
            List<Pt> rows = new ArrayList<>(fallback ? src : pts);
            Collections.reverse(rows);
            if (rows.isEmpty()) {
                // With no data at all, the loading, error or "no sales" status is shown instead.
                g.method_51433(this.field_22793, status, left + 6, top + 8, dim, false);
            } else {
                String msg = fallback
                        ? "Keine Verk\u00e4ufe in diesem Zeitraum \u2013 letzte Verk\u00e4ufe insgesamt:"
                        : "Nur " + rows.size() + " Verkauf in diesem Zeitraum \u2013 zu wenig f\u00fcr ein Diagramm:";
                g.method_51433(this.field_22793, msg, left + 6, top + 4, lab, false);
                drawList(g, rows, left, top + 18, right, bottom, van, txt, dim, lab);
            }
            super.method_25394(g, mx, my, delta);
            return;
        }

        // ── kleine Kennzahlen-Zeile oben ────────────────────────────────
        double min = Double.MAX_VALUE, max = 0, sum = 0;
        for (Pt p : pts) { min = Math.min(min, p.unit()); max = Math.max(max, p.unit()); sum += p.unit(); }
        double avg = sum / pts.size();
        List<Double> sorted = new ArrayList<>();
        for (Pt p : pts) sorted.add(p.unit());
        Collections.sort(sorted);
        // The element at size/2 is taken, so for an even count the upper middle value is used: of
        // 10, 20, 30, 40 it picks 30.
        double median = sorted.get(sorted.size() / 2);
        // Because the list is ascending, the last element is the newest sale.
        double lastU = pts.get(pts.size() - 1).unit();

        String[][] chips = {
                {"Min", money(min)}, {"\u00d8", money(avg)}, {"Median", money(median)},
                {"Max", money(max)}, {"Zuletzt", money(lastU)}
        };
        int[] chipC = {
                van ? 0xFF2B5C8A : 0xFF7FC8FF, van ? 0xFF303030 : 0xFFFFFFFF,
                van ? 0xFF8A5A00 : 0xFFFFCC55, van ? 0xFF8A2B2B : 0xFFFF8F8F,
                van ? 0xFF1E7A1E : 0xFF55FF99
        };
        int cx2 = left + 6;
        // Each label and value pair is placed left to right by measured text width, with 4 px
        // inside a pair and 12 px between pairs.
        for (int i = 0; i < chips.length; i++) {
            g.method_51433(this.field_22793, chips[i][0], cx2, top + 4, dim, false);
            cx2 += this.field_22793.method_1727(chips[i][0]) + 4;
            g.method_51433(this.field_22793, chips[i][1], cx2, top + 4, chipC[i], false);
            cx2 += this.field_22793.method_1727(chips[i][1]) + 12;
        }
        String sub = pts.size() + " Verk\u00e4ufe, Preise pro St\u00fcck";
        g.method_51433(this.field_22793, sub, left + 4, top + 14, dim, false);

        // ── Diagramm-Bereich ──────────────────────────────────────────────────
        int volH = Math.min(26, (bottom - top) / 5);
        // 54 px are left of the plot for the Y-axis price labels.
        int x0 = left + 54, x1 = right - 8;          // Platz fuer Y-Achse
        int y0 = top + 28, y1 = bottom - volH - 16;  // Preis-Flaeche
        // Padding is 8 % of the price range, but at least 1 % of the maximum; prices 100 to 200
        // give lo 92 and hi 208, and a constant 50 gives 49.5 to 50.5, so hi - lo is never 0.
        double pad = Math.max((max - min) * 0.08, max * 0.01);
        double lo = Math.max(0, min - pad), hi = max + pad;
        long t0 = pts.get(0).ms(), t1 = pts.get(pts.size() - 1).ms();
        // If all sales share one timestamp the span is 1 ms, so every x starts at 0 and is then
        // pushed apart below.
        double span = Math.max(1, t1 - t0);
        int n = pts.size();
        int plotH = y1 - y0, pw = x1 - x0;
        int vy0 = y1 + 14, vy1 = vy0 + volH, ph = vy1 - y0;

        // Punkte in PLOT-Koordinaten (0-basiert) fuer die statische Flaeche
        double[] lx = new double[n], ly = new double[n];
        for (int i = 0; i < n; i++) {
            lx[i] = (pts.get(i).ms() - t0) / span * pw;
            // smooth needs strictly increasing x, so equal or earlier positions are moved 0.6 px
            // right of the previous point.
            if (i > 0 && lx[i] <= lx[i - 1]) lx[i] = lx[i - 1] + 0.6; // strikt monoton
            // Larger prices map to smaller y; a unit price of 150 with lo 92, hi 208 and plotH 100
            // lands at y = 50.
            ly[i] = plotH - (pts.get(i).unit() - lo) / (hi - lo) * plotH;
        }
        double lyMed = plotH - (median - lo) / (hi - lo) * plotH;

        // One bar per calendar span of 24 h from the first sale, capped at 60; a 2.5-day span
        // gives 3 bars.
        int days = (int) Math.min(60, Math.max(1, (t1 - t0) / DAYMS + 1));
        int[] cnt = new int[days];
        int maxC = 1;
        for (Pt p : pts) {
            // Sales beyond the 60th day are counted in the last bar instead of overflowing the
            // array.
            int di = (int) Math.min(days - 1, (p.ms() - t0) / DAYMS);
            cnt[di]++; maxC = Math.max(maxC, cnt[di]);
        }

        // Statische Flaeche ueber InventoryTheme.paintGraphic, Schluessel aus den Eingabedaten
        int fMaxC = maxC;
        // The key combines item, range, point count, newest time, plot size, theme, last price in
        // hundredths and rounded upper bound, so it differs whenever these inputs differ.
        String key = "ahchart|" + item + "|" + range + "|" + n + "|" + t1 + "|" + pw + "x" + ph
                + "|" + van + "|" + Math.round(lastU * 100.0) + "|" + Math.round(hi);
        // The callback gets a Graphics2D with its origin at (x0, y0) and a pw by ph area that
        // spans the price area, the gap and the volume strip.
        InventoryTheme.paintGraphic(g, key, x0, y0, pw, ph, (g2, scale) ->
                paintPlot(g2, pw, plotH, plotH + 14, volH, lx, ly, lyMed, cnt, fMaxC, van));

        // Y-Achse
        for (int i = 0; i <= 3; i++) {
            // Labels mirror the grid lines, from lo at the bottom to hi at the top, right-aligned
            // 4 px left of the plot.
            int gy = y1 - plotH * i / 3;
            String l = money(lo + (hi - lo) * i / 3.0);
            g.method_51433(this.field_22793, l, x0 - 4 - this.field_22793.method_1727(l), gy - 4, dim, false);
        }

        // Hover (muss live gezeichnet werden)
        int hover = -1, best = 12;
        // Picks the point horizontally closest to the mouse within 12 px, only while the mouse is
        // between the plot top and the volume strip's bottom; on ties the later point wins.
        for (int i = 0; i < n; i++) {
            int dx = (int) Math.abs(mx - (x0 + lx[i]));
            if (my >= y0 - 4 && my <= vy1 && dx <= best) { best = dx; hover = i; }
        }
        if (hover >= 0) {
            // Screen position of the hovered point: the plot offset plus its plot coordinates,
            // rounded to whole pixels.
            int hx = (int) Math.round(x0 + lx[hover]);
            int hy = (int) Math.round(y0 + ly[hover]);
            g.method_25294(hx, y0, hx + 1, y1, van ? 0x66000000 : 0x55FFFFFF);
            Ui.dot(g, hx, hy, 4, 0xFFCC55);
        }

        // Beschriftungen
        g.method_51433(this.field_22793, "Verk\u00e4ufe pro Tag", x0 - 50, vy0 + volH / 2 - 4, dim, false);
        // Only the first and last sale dates are labelled, at the left and right ends of the time
        // axis.
        g.method_51433(this.field_22793, DAY.format(Instant.ofEpochMilli(t0)), x0, y1 + 3, dim, false);
        String dr = DAY.format(Instant.ofEpochMilli(t1));
        g.method_51433(this.field_22793, dr, x1 - this.field_22793.method_1727(dr), y1 + 3, dim, false);

        if (hover >= 0) {
            Pt p = pts.get(hover);
            // The tooltip shows an amount prefix only for stacks larger than one, then per-piece
            // and total price, seller to buyer, and the full time.
            g.method_51434(this.field_22793, List.of(
                    class_2561.method_43470((p.amount() > 1 ? p.amount() + "x " : "") + item),
                    class_2561.method_43470(money(p.unit()) + " pro St\u00fcck  (gesamt " + money(p.price()) + ")"),
                    class_2561.method_43470(NameResolver.display(p.seller()) + " \u2192 " + NameResolver.display(p.buyer())),
                    class_2561.method_43470(FMT.format(Instant.ofEpochMilli(p.ms())))), mx, my);
        }
        super.method_25394(g, mx, my, delta);
    }

    /**
     * Closing returns to the screen that opened this one.
     */
    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }
}
