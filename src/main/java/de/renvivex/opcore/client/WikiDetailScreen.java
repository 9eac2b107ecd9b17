/*
 * Shows one wiki topic in a centred panel with a scrollable text area, a back button and, when
 * WikiData.tabFor finds a settings tab for the title, a button that opens OpcoreSettingsScreen at
 * that tab. method_25426 computes the panel geometry and re-wraps the paragraphs. Rendering and
 * wheel scrolling both read that geometry and the wrapped lines. Closing the screen shows the
 * parent screen again.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class WikiDetailScreen extends class_437 {
    private final class_437 parent;
    private final WikiData.Topic topic;
    /**
     * Wrapped rows, each drawn 11 px below the previous one; an empty row follows every paragraph,
     * including the last.
     */
    private final List<class_5481> lines = new ArrayList<>();

    /**
     * scroll is a pixel offset into the text and is kept in 0..maxScroll; maxScroll is how far the
     * wrapped text is taller than the text area.
     */
    private int scroll = 0, maxScroll = 0;
    private int px, py, pw, ph, textTop, textBottom;

    public WikiDetailScreen(class_437 parent, WikiData.Topic topic) {
        super(class_2561.method_43470(topic.title()));
        this.parent = parent;
        this.topic = topic;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 360 x 250 but keeps an 8 px margin on each side in smaller windows.
        pw = Math.min(360, field_22789 - 16);
        ph = Math.min(250, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        // 34 px are reserved above for the header and 32 px below for the buttons, so the text
        // area is ph - 66 px tall.
        textTop = py + 34;
        textBottom = py + ph - 32;

        // Lines are re-wrapped on every (re)init.
        lines.clear();
        for (String para : topic.paragraphs()) {
            // The wrap width is pw - 36, which leaves room for the 14 px left inset and the
            // scrollbar at the right edge.
            lines.addAll(field_22793.method_1728(class_2561.method_43470(para), pw - 36));
            lines.add(class_5481.field_26385);
        }
        int contentH = lines.size() * 11;
        // Example: 30 rows make 330 px; with ph 250 the area is 184 px, so maxScroll is 146.
        maxScroll = Math.max(0, contentH - (textBottom - textTop));
        // Keeps the old offset across re-init, clamped because a larger window can shrink
        // maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        Nav.add(w -> method_37063(w), px, py, pw, null);
        String tab = WikiData.tabFor(topic.title());
        // Without a tab, one centred Zurück button is added; otherwise two 100 px buttons sit 10
        // px left and right of the centre.
        if (tab == null) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                    .method_46434(px + pw / 2 - 50, py + ph - 26, 100, 20).method_46431());
        } else {
            method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                    .method_46434(px + pw / 2 - 110, py + ph - 26, 100, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Einstellung öffnen"),
                            b -> OpcoreSettingsScreen.openAt(this, tab))
                    .method_46434(px + pw / 2 + 10, py + ph - 26, 100, 20).method_46431());
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // Each wheel step moves 4 px whatever the size of dy. The event is always consumed.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - Math.signum(dy) * 4));
        return true;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xc0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(field_22793, topic.title(), px + 10, py + 9, OpcoreTheme.accent(), false);
        String cat = topic.category();
        // The category is right-aligned so that it ends 66 px before the panel's right edge.
        g.method_51433(field_22793, cat, px + pw - 10 - 56 - field_22793.method_1727(cat), py + 9, 0xFFA0A0A8, false);

        // Text area — only this part scrolls.
        g.method_44379(px + 1, textTop, px + pw - 1, textBottom);
        int y = textTop - scroll;
        for (class_5481 line : lines) {
            g.method_51430(field_22793, line, px + 14, y, 0xFFE6E6EA, false);
            y += 11;
        }
        g.method_44380();

        // Scrollbar.
        if (maxScroll > 0) {
            // The thumb height is the visible share of the content, with a floor of 14 px; with
            // the numbers above it is 184*184/330 = 102.
            int h = textBottom - textTop, barH = Math.max(14, h * h / (h + maxScroll));
            // The thumb runs from textTop at scroll 0 down to textBottom - barH at maxScroll.
            int barY = textTop + (h - barH) * scroll / maxScroll;
            Ui.scrollbar(g, px + pw - 9, textTop, textBottom - textTop, 4, barY, barH, false);
        }
        // Widgets are drawn after the panel so the buttons appear on top of it.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
