/*
 * Lists wiki topics with a group sidebar and a search box. method_25426 builds one button for
 * "Alle" and one per entry of WikiData.GROUPS, the search field, and one pooled button per topic.
 * layout then filters the topics by the selected group and the lowercased query, stacks the
 * matching buttons according to the scroll offset and hides the rest. The selected group is
 * static, so it persists across instances, and the search text is carried over when the screen is
 * rebuilt. Clicking a topic opens WikiDetailScreen with this screen as its parent.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class WikiScreen extends class_437 {
    /**
     * Width of the group sidebar; the result column starts 18 px to its right.
     */
    private static final int SIDE_W = 118;
    /**
     * Static, so reopening the wiki keeps the last selected group.
     */
    private static int group = 0;                 // 0 = all, else GROUPS[group-1]

    private final class_437 parent;
    /**
     * Indexed in parallel with WikiData.TOPICS; layout pairs them by position.
     */
    private final List<class_4185> topicButtons = new ArrayList<>();
    /**
     * Topics that pass the current filter; used for the hint count and the "Keine Treffer."
     * message.
     */
    private final List<WikiData.Topic> shown = new ArrayList<>();
    private class_342 search;
    private int scroll = 0, maxScroll = 0;

    /**
     * rx and rw bound the result column; listTop and listBottom bound the vertical scrolling
     * region for the topic buttons.
     */
    private int px, py, pw, ph, rx, rw, listTop, listBottom;

    public WikiScreen(class_437 parent) {
        super(class_2561.method_43470("OPCore Wiki"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        topicButtons.clear();
        pw = Math.min(430, field_22789 - 16);
        ph = Math.min(276, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        rx = px + SIDE_W + 18;
        rw = pw - SIDE_W - 18 - 10;
        listTop = py + 66;          // below header + search row
        listBottom = py + ph - 10;

        int bw = SIDE_W - 6;
        // Runs to GROUPS.length inclusive: i = 0 is "Alle" and i = k stands for GROUPS[k-1].
        for (int i = 0; i <= WikiData.GROUPS.length; i++) {
            int gi = i;
            int count = 0;
            for (WikiData.Topic t : WikiData.TOPICS)
                if (gi == 0 || WikiData.groupOf(t) == gi - 1) count++;
            String name = (i == 0 ? "Alle" : WikiData.GROUPS[i - 1]) + " (" + count + ")";
            class_2561 label = group == i ? class_2561.method_43470(name)
                    .method_27695(class_124.field_1075, class_124.field_1067) : class_2561.method_43470(name);
            // gi is a final copy of i for the lambda; a click stores it as the group, resets
            // scroll and calls method_41843.
            class_4185 b = class_4185.method_46430(label, btn -> {
                        group = gi;
                        scroll = 0;
                        method_41843();
                    })
                    .method_46434(px + 8, py + 34 + i * 22, bw, 20).method_46431();
            // The button of the selected group is made inactive and marked via Ui.mark; all other
            // group buttons stay clickable.
            b.field_22763 = group != i;
            if (group == i) Ui.mark(b);
            method_37063(b);
        }

        Nav.add(w -> method_37063(w), px, py, pw, null);

        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + 8, py + ph - 28, bw, 20).method_46431());

        // ── Suche ──
        String keep = search != null ? search.method_1882() : "";
        // The field is created anew on each set-up, so keep (the old text or "") is written back
        // into it.
        search = new UiEditBox(field_22793, rx, py + 32, rw, 18, class_2561.method_43470("Suche"));
        // Input is limited to 40 characters.
        search.method_1880(40);
        search.method_47404(class_2561.method_43470("Suchen …"));
        search.method_1852(keep);
        // Every text change jumps back to the top and filters again.
        search.method_1863(v -> { scroll = 0; layout(); });
        method_37063(search);

        // ── Treffer-Buttons (gepoolt: pro Eintrag einer, verschoben/ausgeblendet) ──
        for (WikiData.Topic t : WikiData.TOPICS) {
            // Each button captures its own topic and passes this screen as parent, so Zurück in
            // the detail view returns here.
            class_4185 b = class_4185.method_46430(class_2561.method_43470(t.title()),
                            btn -> field_22787.method_1507(new WikiDetailScreen(this, t)))
                    .method_46434(rx, listTop, rw - 10, 20).method_46431();
            // Buttons start hidden; layout decides which ones show.
            b.field_22764 = false;
            topicButtons.add(b);
            method_37063(b);
        }
        layout();
    }

    private boolean matches(WikiData.Topic t, String q) {
        // q arrives trimmed and lowercased from layout; a topic matches if its title or any
        // paragraph, lowercased with Locale.ROOT, contains it.
        if (q.isEmpty()) return true;
        if (t.title().toLowerCase(Locale.ROOT).contains(q)) return true;
        for (String p : t.paragraphs()) if (p.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    /** Filter + scroll: position and visibility of all result buttons. */
    private void layout() {
        String q = search == null ? "" : search.method_1882().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        // n counts matches only, so matching buttons stack 22 px apart without gaps left by
        // filtered topics.
        int y = listTop - scroll, n = 0;
        for (int i = 0; i < WikiData.TOPICS.size(); i++) {
            WikiData.Topic t = WikiData.TOPICS.get(i);
            class_4185 b = topicButtons.get(i);
            boolean in = (group == 0 || WikiData.groupOf(t) == group - 1) && matches(t, q);
            if (!in) {
                b.field_22764 = false;
                continue;
            }
            shown.add(t);
            b.method_46419(y + n * 22);
            // A button is shown only if it lies fully inside the list bounds, with 1 px tolerance;
            // partly scrolled rows are hidden rather than clipped.
            b.field_22764 = b.method_46427() >= listTop - 1 && b.method_46427() + b.method_25364() <= listBottom + 1;
            n++;
        }
        // Example: 12 matches need 264 px; with ph 276 the list is 200 px, so maxScroll is 64.
        maxScroll = Math.max(0, n * 22 - (listBottom - listTop));
        // If the filter shortened the list, scroll is clamped and positions are recomputed; n does
        // not change, so the second pass does not recurse again.
        if (scroll > maxScroll) {
            scroll = maxScroll;
            layout();
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // The list scrolls only when the pointer is at or right of rx - 4 and the list overflows;
        // each step is one 22 px row. Otherwise the event goes to super.
        if (mx >= rx - 4 && maxScroll > 0) {
            scroll = (int) Math.max(0, Math.min(maxScroll, scroll - Math.signum(dy) * 22));
            layout();
            return true;
        }
        return super.method_25401(mx, my, dx, dy);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xc0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(field_22793, "OPCore Wiki", px + 10, py + 9, OpcoreTheme.accent(), false);
        // The button label shows the true count; the hint below reflects the filter.
        String hint = shown.size() + (shown.size() == 1 ? " Eintrag" : " Einträge");
        g.method_51433(field_22793, hint, px + pw - 10 - 56 - field_22793.method_1727(hint), py + 9, 0xFFA0A0A8, false);
        // A 1 px translucent vertical line separating the sidebar from the results.
        g.method_25294(px + SIDE_W + 11, py + 32, px + SIDE_W + 12, py + ph - 8, 0x30FFFFFF);

        String groupName = group == 0 ? "Alle Funktionen" : WikiData.GROUPS[group - 1];
        g.method_51433(field_22793, groupName, rx, py + 54, OpcoreTheme.accent(), false);
        // The empty-result text is centred in the result column, 30 px below listTop.
        if (shown.isEmpty())
            g.method_25300(field_22793, "Keine Treffer.", rx + rw / 2, listTop + 30, 0xFFA0A0A8);

        // The scrollbar is drawn after the widgets so it stays visible on top of them.
        super.method_25394(g, mouseX, mouseY, delta);

        if (maxScroll > 0) {
            // Same thumb formula as the detail screen: thumb size follows the visible share, with
            // a 14 px floor.
            int h = listBottom - listTop, barH = Math.max(14, h * h / (h + maxScroll));
            int barY = listTop + (h - barH) * scroll / maxScroll;
            Ui.scrollbar(g, px + pw - 9, listTop, listBottom - listTop, 4, barY, barH, false);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened the wiki.
        field_22787.method_1507(parent);
    }
}
