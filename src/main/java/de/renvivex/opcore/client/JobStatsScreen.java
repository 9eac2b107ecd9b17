/*
 * Shows a centered panel of bar charts built from per-job statistics in JobStats, for a chosen
 * period (today, 7 days, 30 days, 12 months or all time) and a chosen metric (money, XP, time,
 * treasures). Clicks in method_25402 only change the static selection fields and the set of hidden
 * jobs. method_25394 recomputes the sums, the axis scale and every bar from that state on each
 * frame. The per-job view draws one bar per job over the whole range, while the history view
 * splits the range into day, month or year buckets and stacks each job's share. The geometry
 * helpers are shared by input and drawing, so hit boxes always match the drawn tabs and legend.
 */
package de.renvivex.opcore.client;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Menue mit zeitraumabhaengigen Balkendiagrammen. */
@Environment(EnvType.CLIENT)
public class JobStatsScreen extends class_437 {
    /**
     * The indices of these labels are the values of period, metric and view, and the switch
     * statements below depend on that order.
     */
    private static final String[] PERIODS = {"Heute", "7 Tage", "Monat", "Jahr", "Gesamt"};
    private static final String[] METRICS = {"Geld", "XP", "Zeit", "Schätze"};
    private static final String[] VIEWS = {"Pro Job", "Verlauf"};

    /**
     * These selections and HIDDEN are static, so they persist across every instance of this
     * screen; the default period is index 1, "7 Tage".
     */
    private static int period = 1;
    private static int metric = 0;
    private static int view = 0;
    /**
     * Holds job names from JobStats.JOBS whose bars, legend entries and summary totals are
     * excluded or greyed out.
     */
    private static final Set<String> HIDDEN = new HashSet<>();

    /**
     * Reopened by method_25419 when this screen is closed.
     */
    private final class_437 parent;

    /**
     * The panel rectangle, computed in method_25426; every geometry helper is relative to it.
     */
    private int px, py, pw, ph;

    /**
     * label is the short axis text, full is the tooltip title, and from/to bound the JobStats.sum
     * query (the same day for daily buckets, first to last day for monthly ones, Jan 1 to Dec 31
     * for yearly ones).
     */
    @Environment(EnvType.CLIENT)
    private record Bucket(String label, String full, LocalDate from, LocalDate to) {}

    public JobStatsScreen(class_437 parent) {
        super(class_2561.method_43470("Job-Statistik"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 500x330 and keeps at least 8 px on each side of a smaller window,
        // then is centered.
        pw = Math.min(500, field_22789 - 16);
        ph = Math.min(330, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        // Nav receives a callback that registers widgets through method_37063, so its widgets take
        // part in the superclass click handling first.
        Nav.add(w -> method_37063(w), px, py, pw, null);
        // Places the back button 10 px from the right edge and 28 px above the bottom; the summary
        // line is clipped so it stays left of it.
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + pw - 10 - 80, py + ph - 28, 80, 20).method_46431());
    }

    // ---------- Zeitgrenzen ----------

    private static LocalDate today() {
        return LocalDate.now();
    }

    /**
     * The start of the range always ends at today: "7 Tage" is today plus 6 earlier days, and
     * "Monat" is a rolling 30 days rather than a calendar month.
     */
    private LocalDate rangeFrom() {
        LocalDate t = today();

        return switch (period) {
            case 0 -> t;
            case 1 -> t.minusDays(6);
            case 2 -> t.minusDays(29);
            // Starts at the first of the month eleven months back, so the current month plus 11
            // earlier ones gives 12 monthly buckets.
            case 3 -> t.withDayOfMonth(1).minusMonths(11);
            // "Gesamt" starts at whatever JobStats.firstDay reports.
            default -> JobStats.firstDay();
        };
    }

    /** Zeitachsen-Buckets fuer die aktuelle Einstellung (Heute bekommt keine). */
    private List<Bucket> buckets() {
        List<Bucket> l = new ArrayList<>();
        LocalDate t = today();

        // Period 0 falls through both branches and returns an empty list, which is consistent with
        // render forcing the per-job view for "Heute".
        if (period == 1 || period == 2) {
            int n = period == 1 ? 7 : 30;

            for (int i = n - 1; i >= 0; i--) {
                LocalDate d = t.minusDays(i);
                // German short weekday names can end in a dot, which is removed so the axis labels
                // stay narrow.
                String wd = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.GERMAN).replace(".", "");
                String label = period == 1 ? wd : String.valueOf(d.getDayOfMonth());

                // The 7-day view labels bars by weekday and the 30-day view by day of month; the
                // tooltip title carries both the weekday and the full date.
                l.add(new Bucket(label, wd + " " + String.format("%02d.%02d.%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()), d, d));
            }
        } else if (period == 3 || period == 4) {
            // For "Gesamt" the first day is snapped to its month's first day so month arithmetic
            // and plusMonths line up.
            LocalDate first = period == 3 ? t.withDayOfMonth(1).minusMonths(11) : JobStats.firstDay().withDayOfMonth(1);
            // Counts months inclusively: a start in January and a today in March two years later
            // gives 24 + 3 - 1 + 1 = 27.
            int months = (t.getYear() - first.getYear()) * 12 + t.getMonthValue() - first.getMonthValue() + 1;

            // More than 24 months of all-time data switches to one bucket per calendar year, which
            // keeps the bar count small.
            if (period == 4 && months > 24) {
                for (int y = first.getYear(); y <= t.getYear(); y++) {
                    l.add(new Bucket(String.valueOf(y), String.valueOf(y), LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)));
                }
            } else {
                for (int i = 0; i < months; i++) {
                    LocalDate m = first.plusMonths(i);
                    String name = m.getMonth().getDisplayName(TextStyle.SHORT, Locale.GERMAN).replace(".", "");
                    String full = m.getMonth().getDisplayName(TextStyle.FULL, Locale.GERMAN) + " " + m.getYear();

                    // The year view uses short month names, while the all-time view uses "MM/YY"
                    // so repeated month names stay distinguishable.
                    l.add(new Bucket(period == 3 ? name : String.format("%02d/%02d", m.getMonthValue(), m.getYear() % 100),
                            full, m, m.withDayOfMonth(m.lengthOfMonth())));
                }
            }
        }
        return l;
    }

    private static double val(double[] v) {
        // Any metric value other than 0, 1 or 2 selects the treasure column.
        return metric == 0 ? v[JobStats.MONEY] : metric == 1 ? v[JobStats.XP]
                : metric == 2 ? v[JobStats.MS] : v[JobStats.TREASURES];
    }

    private static String num(double d) {
        return String.format(Locale.GERMAN, "%,.0f", d);
    }

    private static String compact(double d) {
        double a = Math.abs(d);
        // Chooses the largest fitting suffix; 1234567 becomes trim(1.234567) + " Mio" = "1,2 Mio".
        return a >= 1_000_000_000 ? trim(d / 1_000_000_000) + " Mrd" : a >= 1_000_000 ? trim(d / 1_000_000) + " Mio" : a >= 1_000 ? trim(d / 1_000) + " k" : trim(d);
    }

    private static String trim(double d) {
        String s = String.format(Locale.GERMAN, "%.1f", d);
        // The German locale formats with a comma, so a whole number such as "3,0" is cut to "3".
        return s.endsWith(",0") ? s.substring(0, s.length() - 2) : s;
    }

    private static String time(double ms) {
        long m = Math.round(ms / 60000.0);
        // Rounds to whole minutes first; 5400000 ms is 90 min and prints as "1:30 h", while 59 min
        // stays "59 min".
        return m >= 60 ? (m / 60) + ":" + String.format("%02d", m % 60) + " h" : m + " min";
    }

    private static String fmt(double v) {
        // For treasures, a value that rounds to 1 takes the singular noun.
        return metric == 0
                ? num(v) + " $"
                : metric == 1 ? num(v) + " XP" : metric == 2 ? time(v) : num(v) + (Math.round(v) == 1 ? " Schatz" : " Schätze");
    }

    private static String fmtShort(double v) {
        // Bar labels use this shorter form: time keeps the h:mm format, treasures stay exact, and
        // money and XP are compacted.
        return metric == 2 ? time(v) : metric == 3 ? num(v) : compact(v);
    }

    private static double nice(double max) {
        if (max <= 0) {
            return 1;
        }

        // Scales max into [1,10) by its power of ten; for 370, e = 100 and f = 3.7, which rounds
        // up to 5, giving an axis top of 500.
        double e = Math.pow(10, Math.floor(Math.log10(max)));
        double f = max / e;
        // Rounding up to 1, 2, 2.5, 5 or 10 makes the quarter gridlines fall on readable values.
        double nf = f <= 1 ? 1 : f <= 2 ? 2 : f <= 2.5 ? 2.5 : f <= 5 ? 5 : 10;

        return nf * e;
    }

    // ---------- Geometrie ----------

    private int plotLeft() {
        // Leaves 46 px left of the plot for the right-aligned axis labels drawn at pl - 4.
        return px + 10 + 46;
    }

    private int plotRight() {
        return px + pw - 14;
    }

    private int plotTop() {
        // Starts 20 px below the metric tabs (py + 54 + 16), which leaves room for value labels
        // above the tallest bars.
        return py + 90;
    }

    private int legendTop() {
        return py + ph - 80;
    }

    private int plotBottom() {
        // The 16 px gap above the legend holds the job or bucket names drawn at pb + 4.
        return legendTop() - 16;
    }

    private int[] periodBox(int i) {
        int n = PERIODS.length;
        // Splits pw - 20 into n equal tabs with 4 px gaps; for pw = 500 each of the 5 tabs is (480
        // - 16) / 5 = 92 px wide.
        int w = (pw - 20 - (n - 1) * 4) / n;

        return new int[] {px + 10 + i * (w + 4), py + 32, w, 16};
    }

    private int[] metricBox(int i) {
        return new int[] {px + 10 + i * 64, py + 54, 60, 16};
    }

    private int[] viewBox(int i) {
        // Right-aligns the view tabs: index 0 starts at px + pw - 146 and index 1 ends exactly at
        // px + pw - 10.
        return new int[] {px + pw - 10 - (VIEWS.length - i) * 70 + 4, py + 54, 66, 16};
    }

    // [x,y,w,h,jobIndex]
    private List<int[]> legend() {
        List<int[]> l = new ArrayList<>();
        int x = px + 10;
        int y = legendTop();
        int max = px + pw - 10;

        for (int i = 0; i < JobStats.JOBS.length; i++) {
            // Each entry is a 14 px swatch area plus the name plus 10 px padding; an entry that
            // would pass the right margin wraps to a new row 13 px lower.
            int w = 14 + field_22793.method_1727(JobStats.JOBS[i]) + 10;

            if (x + w > max) {
                x = px + 10;
                y += 13;
            }

            l.add(new int[] {x, y, w, 12, i});
            x += w + 4;
        }

        return l;
    }

    private static boolean in(int[] b, double x, double y) {
        // The rectangle is half-open, so adjacent boxes never both match one point.
        return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    // ---------- Input ----------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Registered widgets get the click first, so the back and Nav buttons win over any
        // overlapping chart area.
        if (super.method_25402(event, doubleClick)) {
            return true;
        }

        // Only events whose method_74245 value is 0 reach the tabs and legend.
        if (event.method_74245() != 0) {
            return false;
        }

        double mx = event.comp_4798();
        double my = event.comp_4799();

        // Every click handler only changes state; the next frame redraws from it.
        for (int i = 0; i < PERIODS.length; i++) {
            if (in(periodBox(i), mx, my)) {
                period = i;
                return true;
            }
        }

        for (int i = 0; i < METRICS.length; i++) {
            if (in(metricBox(i), mx, my)) {
                metric = i;
                return true;
            }
        }

        // The view tabs are neither drawn nor clickable for "Heute", matching the rendering
        // condition.
        if (period != 0) {
            for (int i = 0; i < VIEWS.length; i++) {
                if (in(viewBox(i), mx, my)) {
                    view = i;
                    return true;
                }
            }
        }

        for (int[] b : legend()) {
            if (in(b, mx, my)) {
                String job = JobStats.JOBS[b[4]];
                // Toggles the job: a successful remove unhides it, and otherwise it is added.
                if (!HIDDEN.remove(job)) {
                    HIDDEN.add(job);
                }

                return true;
            }
        }

        return false;
    }

    // ---------- Rendering ----------

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Darkens the whole window behind the panel with a color adjusted by
        // OpcoreConfig.dimColor.
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    private void tab(class_332 g, int[] b, String text, boolean selected, int mx, int my) {
        Ui.button(g, field_22793, b[0], b[1], b[2], b[3], class_2561.method_43470(text), in(b, mx, my), true, selected, false);
    }

    private static int argb(int rgb) {
        return 0xFF000000 | rgb;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(field_22793, "Job-Statistik", px + 10, py + 9, OpcoreTheme.accent(), false);

        for (int i = 0; i < PERIODS.length; i++) {
            tab(g, periodBox(i), PERIODS[i], period == i, mouseX, mouseY);
        }

        for (int i = 0; i < METRICS.length; i++) {
            tab(g, metricBox(i), METRICS[i], metric == i, mouseX, mouseY);
        }

        // A single day has no buckets, so for "Heute" the history view is unavailable even if view
        // is 1.
        boolean verlaufOk = period != 0;
        if (verlaufOk) {
            for (int i = 0; i < VIEWS.length; i++) {
                tab(g, viewBox(i), VIEWS[i], view == i, mouseX, mouseY);
            }
        }

        // The per-job view needs only the range totals; the buckets, and one JobStats.sum call per
        // bucket, are only computed for the history view.
        boolean perJob = view == 0 || !verlaufOk;
        LocalDate from = rangeFrom();
        LocalDate to = today();

        double[][] total = JobStats.sum(from, to);

        List<Bucket> bks = perJob ? List.of() : buckets();
        List<double[][]> bsum = new ArrayList<>();

        for (Bucket b : bks) {
            bsum.add(JobStats.sum(b.from(), b.to()));
        }

        double max = 0;

        // Per-job max uses raw values, so an all-negative or zero set leaves max at 0 and shows
        // the empty state; the stacked max clamps each job at 0 because negative segments are not
        // drawn.
        if (perJob) {
            for (int i = 0; i < total.length; i++) {
                if (!HIDDEN.contains(JobStats.JOBS[i])) {
                    max = Math.max(max, val(total[i]));
                }
            }
        } else {
            for (double[][] s : bsum) {
                double st = 0;
                for (int i = 0; i < s.length; i++) {
                    if (!HIDDEN.contains(JobStats.JOBS[i])) {
                        st += Math.max(0, val(s[i]));
                    }
                }

                max = Math.max(max, st);
            }
        }

        double unit = 1;
        String unitName = "";
        if (metric == 2) {
            // Time values are in milliseconds, so the axis switches to hours once the largest bar
            // reaches 3600000 ms, otherwise it uses minutes.
            unit = max >= 3_600_000 ? 3_600_000 : 60_000;
            unitName = unit == 3_600_000 ? " h" : " min";
        }

        // Treasures round up to a multiple of 4 with a minimum of 4, so the quarter gridlines are
        // whole counts; a max of 9 gives ceil(2.25) * 4 = 12. Other metrics use nice() in the
        // chosen unit.
        double top = metric == 3 ? Math.max(4, Math.ceil(max / 4.0) * 4.0) : nice(max / unit) * unit;
        int pl = plotLeft();
        int pr = plotRight();
        int pt = plotTop();
        int pb = plotBottom();
        int plotH = pb - pt;

        // Draws five gridlines, from the solid baseline (i = 0) up to top, each labeled with a
        // quarter of top.
        for (int i = 0; i <= 4; i++) {
            int y = pb - plotH * i / 4;
            g.method_25294(pl, y, pr, y + 1, i == 0 ? 0xFFA0A0A8 : 0x30FFFFFF);

            double v = top * i / 4.0;
            // Time labels are divided by the unit chosen above, so a gridline reads "1,5 h" rather
            // than raw milliseconds.
            String lbl = metric == 2 ? trim(v / unit) + unitName : compact(v);

            g.method_51433(field_22793, lbl, pl - 4 - field_22793.method_1727(lbl), y - 4, 0xFFA0A0A8, false);
        }

        List<class_2561> tip = null;

        if (max <= 0) {
            Ui.emptyState(g, field_22793, (pl + pr) / 2, (pt + pb) / 2, "Noch keine Daten", "in diesem Zeitraum.");
        } else if (perJob) {
            int n = JobStats.JOBS.length;
            int pitch = (pr - pl) / n;
            // Each job gets an equal column, with a bar 60% of its width and at least 6 px wide.
            int bw = Math.max(6, pitch * 6 / 10);

            for (int i = 0; i < n; i++) {
                String job = JobStats.JOBS[i];
                int cx = pl + i * pitch + pitch / 2;
                int x0 = cx - bw / 2;
                boolean hid = HIDDEN.contains(job);
                double v = hid ? 0 : val(total[i]);
                // A hidden job draws no bar, but its greyed name keeps its column so positions do
                // not shift.
                int h = (int) Math.round(v / top * plotH);

                if (v > 0) {
                    // Any positive value shows at least a 2 px bar, even when it rounds to 0
                    // against a large top.
                    h = Math.max(h, 2);
                }

                int col = argb(JobStats.color(i));

                if (h > 0) {
                    Ui.bar(g, x0, pb - h, bw, h, col);
                    String lbl = fmtShort(v);
                    g.method_51433(field_22793, lbl, cx - field_22793.method_1727(lbl) / 2, pb - h - 11, 0xFFFFFFFF, false);
                }

                String name = field_22793.method_27523(job, pitch - 2);
                g.method_51433(field_22793, name, cx - field_22793.method_1727(name) / 2, pb + 4, hid ? 0xFF606068 : 0xFFD0D0D8, false);

                // The hover zone is the full column, extended 12 px above the plot and 14 px below
                // it to cover the name label.
                if (!hid && mouseX >= pl + i * pitch && mouseX < pl + (i + 1) * pitch && mouseY >= pt - 12 && mouseY <= pb + 14) {
                    tip = new ArrayList<>();
                    int c = JobStats.color(i);
                    tip.add(class_2561.method_43470(job).method_27694(st -> st.method_36139(c).method_10982(true)));

                    // "Heute" shows only its label; other periods append the exact from-to dates.
                    String range = PERIODS[period] + (period == 0 ? "" : " (" + rangeText(from, to) + ")");
                    tip.add(class_2561.method_43470(range).method_27692(class_124.field_1080));
                    addDetail(tip, total[i]);
                }
            }
        } else {
            int n = bks.size();
            // With many buckets the pitch is clamped to at least 1 px and bars to at least 2 px.
            int pitch = Math.max(1, (pr - pl) / n);
            int bw = Math.max(2, pitch * 7 / 10);
            int labelStep = 1;
            int lw = 0;

            for (Bucket b : bks) {
                lw = Math.max(lw, field_22793.method_1727(b.label()));
            }

            // Widens the label step until labels spaced labelStep buckets apart fit with 4 px
            // free; with a pitch of 10 and 23 px labels, the step becomes 3.
            while (labelStep * pitch < lw + 4) {
                labelStep++;
            }

            for (int k = 0; k < n; k++) {
                int cx = pl + k * pitch + pitch / 2;
                int x0 = cx - bw / 2;
                double[][] s = bsum.get(k);
                double acc = 0;

                for (int i = 0; i < s.length; i++) {
                    if (HIDDEN.contains(JobStats.JOBS[i])) {
                        continue;
                    }

                    double v = val(s[i]);
                    if (v <= 0) {
                        continue;
                    }

                    // Segments stack from the accumulated total, so each job's band sits above the
                    // previous visible jobs in JOBS order.
                    int y1 = pb - (int) Math.round(acc / top * plotH);
                    acc += v;
                    int y2 = pb - (int) Math.round(acc / top * plotH);
                    // Forces each visible segment to be at least 1 px tall, so small shares stay
                    // visible.
                    if (y1 - y2 < 1) {
                        y2 = y1 - 1;
                    }

                    g.method_25294(x0, y2, x0 + bw, y1, argb(JobStats.color(i)));
                }

                if (k % labelStep == 0 || (k == n - 1) && (n - 1) % labelStep == 0) {
                    String lbl = bks.get(k).label();
                    g.method_51433(field_22793, lbl, cx - field_22793.method_1727(lbl) / 2, pb + 4, 0xFFD0D0D8, false);
                }

                // Highlights the hovered bucket column and lists only the visible jobs with
                // positive values.
                if (mouseX >= pl + k * pitch && mouseX < pl + (k + 1) * pitch && mouseY >= pt - 12 && mouseY <= pb + 14) {
                    g.method_25294(pl + k * pitch, pt - 4, pl + (k + 1) * pitch, pb, 0x18FFFFFF);
                    tip = new ArrayList<>();
                    tip.add(class_2561.method_43470(bks.get(k).full()).method_27695(class_124.field_1068, class_124.field_1067));

                    boolean any = false;

                    for (int i = 0; i < s.length; i++) {
                        if (HIDDEN.contains(JobStats.JOBS[i]) || val(s[i]) <= 0) {
                            continue;
                        }

                        any = true;

                        int c = JobStats.color(i);
                        tip.add(class_2561.method_43470(JobStats.JOBS[i] + ": ").method_27694(st -> st.method_36139(c)).method_10852(
                                class_2561.method_43470(fmt(val(s[i]))).method_27692(class_124.field_1068)));
                    }

                    if (!any) {
                        tip.add(class_2561.method_43470("Nichts gefarmt").method_27692(class_124.field_1080));
                    }
                }
            }
        }

        // Uses the same legend() layout as the click handler, so toggling hits the drawn entries.
        for (int[] b : legend()) {
            int i = b[4];
            boolean hid = HIDDEN.contains(JobStats.JOBS[i]);
            boolean hover = in(b, mouseX, mouseY);

            if (hover) {
                Ui.row(g, b[0] - 3, b[1] - 1, b[0] + b[2] - 1, b[1] + b[3], 1);
            }

            Ui.swatch(g, b[0], b[1] + 2, 8, 8, hid ? 0x404048 : JobStats.color(i));
            g.method_51433(field_22793, JobStats.JOBS[i], b[0] + 12, b[1] + 2, hid ? 0xFF606068 : 0xFFFFFFFF, false);
        }

        double m = 0;
        double xp = 0;
        double ms = 0;
        double ac = 0;
        double tr = 0;

        // The footer totals skip hidden jobs and always show all five figures, whatever metric is
        // selected.
        for (int i = 0; i < total.length; i++) {
            if (!HIDDEN.contains(JobStats.JOBS[i])) {
                m += total[i][JobStats.MONEY];
                xp += total[i][JobStats.XP];
                ms += total[i][JobStats.MS];
                ac += total[i][JobStats.ACTIONS];
                tr += total[i][JobStats.TREASURES];
            }
        }

        String sum = PERIODS[period]
                + ": " + num(m)
                + " $  |  " + num(xp)
                + " XP  |  " + time(ms)
                + "  |  " + num(ac)
                + " Aktionen  |  " + num(tr)
                + " Jobschätze";

        // Clipped to pw - 110 px, so the text ends 10 px before the back button.
        g.method_51433(field_22793, field_22793.method_27523(sum, pw - 20 - 90), px + 10, py + ph - 22, 0xFFA0A0A8, false);

        // The superclass draws the registered widgets after the panel, so the buttons appear above
        // it.
        super.method_25394(g, mouseX, mouseY, delta);

        // The tooltip is drawn last, so it sits above the buttons and the legend.
        if (tip != null) {
            g.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    /**
     * Adds one gray-labeled, colored line per statistic for the per-job tooltip, independent of
     * the selected metric.
     */
    private void addDetail(List<class_2561> tip, double[] v) {
        tip.add(class_2561.method_43470("Geld: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(num(v[JobStats.MONEY]) + " $").method_27692(class_124.field_1065)));
        tip.add(class_2561.method_43470("XP: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(num(v[JobStats.XP])).method_27692(class_124.field_1075)));
        tip.add(class_2561.method_43470("Zeit: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(time(v[JobStats.MS])).method_27692(class_124.field_1068)));
        tip.add(class_2561.method_43470("Aktionen: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(num(v[JobStats.ACTIONS])).method_27692(class_124.field_1068)));
        tip.add(class_2561.method_43470("Jobschätze: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(num(v[JobStats.TREASURES])).method_27692(class_124.field_1065)));
    }

    private static String rangeText(LocalDate a, LocalDate b) {
        // Both dates are printed as day.month.year with zero-padded day and month.
        return String.format("%02d.%02d.%d bis %02d.%02d.%d", a.getDayOfMonth(), a.getMonthValue(), a.getYear(),
                b.getDayOfMonth(), b.getMonthValue(), b.getYear());
    }

    @Override
    public void method_25419() {
        // Passes parent to field_22787.method_1507 when this screen is closed.
        field_22787.method_1507(parent);
    }
}
