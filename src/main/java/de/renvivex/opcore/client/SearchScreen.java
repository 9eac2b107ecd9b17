package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Search overlay:
 * - "Zuletzt gesucht": recent queries → click to search again.
 * - "Favoriten": starred queries (star icon).
 * - "Merken" stars the box text, "Amboss" switches to the anvil search,
 *   clicking a row searches right away. Esc / "Schließen" closes the container.
 */
@Environment(EnvType.CLIENT)
public class SearchScreen extends class_437 {

    /** The anvil screen this overlay was opened for. */
    private final class_437 anvil;
    private class_342 box;
    /** Search running → status line shown under the panel. */
    private boolean busy = false;
    /** Text survives the panel being rebuilt after a favorite change. */
    private String keep = "";
    private TabSuggest suggest;

    /** The anvil screen this overlay was opened for. */
    class_437 anvilScreen() { return anvil; }

    /**
     * Registers this overlay with SearchGui as soon as it is constructed, before any widgets
     * exist.
     */
    public SearchScreen(class_437 anvil) {
        super(class_2561.method_43470("Suche"));
        this.anvil = anvil;
        SearchGui.setActive(this);
    }

    /** Panel bottom after init (depends on the number of rows). */
    private int panelBottom = 120;
    /** Panel top — centered vertically for the current number of rows. */
    private int oy = 6;

    /**
     * Rebuilds every widget from scratch and can run more than once for the same overlay, so the
     * typed text is saved before the box is replaced.
     */
    @Override
    protected void method_25426() {
        // On a repeat run the old box still holds what the user typed; copying it into keep first
        // lets the new box start with the same text. On the first run box is null and keep stays
        // empty.
        if (box != null) keep = box.method_1882();
        int cx = this.field_22789 / 2;
        int L = cx - 124;
        // At least one row, so an empty history still reserves space. Example: 3 recent and 5
        // favorites give nRows 5 and total 80 + 90 + 6 = 176.
        int nRows = Math.max(1, Math.max(SearchGui.recent().size(), SearchGui.favorites().size()));
        int total = 80 + nRows * 18 + 6;
        // Never above 4, so a window shorter than the panel does not push the top off screen. With
        // height 240 and total 176, oy = 32.
        oy = Math.max(4, (this.field_22790 - total) / 2);
        int colW = 120;
        int rightX = cx + 4;

        box = new UiEditBox(this.field_22793, L, oy + 22, 190, 18, class_2561.method_43470("Suche"));
        // The flag is true for every context except "ah"; calling equals on the literal also works
        // when ctx() is null.
        suggest = new TabSuggest(box, !"ah".equals(de.renvivex.opcore.client.SearchGui.ctx()));
        box.method_1880(50);
        box.method_47404(class_2561.method_43470("Item suchen"));
        // The text is restored only after the box is created, so rebuilding the panel keeps the
        // query.
        box.method_1852(keep);
        this.method_37063(box);
        this.method_48265(box);

        // Search button next to the box.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Suchen"),
            b -> search(box.method_1882())).method_46434(cx + 70, oy + 22, 54, 18).method_46431());

        // Action row at fixed positions.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("\u2606 Merken"), b -> {
            // Blank or whitespace-only text is never stored, and stored favorites carry no
            // surrounding spaces.
            String q = box.method_1882().trim();
            if (!q.isEmpty()) { SearchGui.addFavorite(q); this.method_41843(); }
        }).method_46434(L, oy + 44, 80, 16).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Amboss"),
            b -> SearchGui.useAnvil()).method_46434(cx - 38, oy + 44, 80, 16).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"),
            b -> this.method_25419()).method_46434(cx + 44, oy + 44, 80, 16).method_46431());

        int y0 = oy + 80;

        // Own sections: "Zuletzt gesucht" (left) and "Favoriten" (right) — directly under headers.
        List<String> recent = SearchGui.recent();
        for (int i = 0; i < recent.size(); i++) {
            String q = recent.get(i);
            // Only the label is clipped to colW - 10 px; the click still searches the full query.
            this.method_37063(class_4185.method_46430(class_2561.method_43470(this.field_22793.method_27523(q, colW - 10)),
                b -> search(q)).method_46434(L, y0 + i * 18, colW, 16).method_46431());
        }
        // The clear button appears only when there is history to clear, and it sits on the header
        // line rather than in a row.
        if (!recent.isEmpty()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u2716").method_27692(class_124.field_1061),
                b -> { SearchGui.clearRecent(); this.method_41843(); })
                .method_46434(L + colW - 14, oy + 64, 14, 12).method_46431());
        }
        List<String> favs = SearchGui.favorites();
        for (int i = 0; i < favs.size(); i++) {
            String q = favs.get(i);
            // The star prefix and the remove button take space, so the text is clipped tighter
            // here than in the left column.
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("\u2605 " + this.field_22793.method_27523(q, colW - 44))
                    .method_27692(class_124.field_1065), b -> search(q))
                .method_46434(rightX, y0 + i * 18, colW - 18, 16).method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u2716").method_27692(class_124.field_1061),
                b -> { SearchGui.removeFavorite(q); this.method_41843(); })
                .method_46434(rightX + colW - 16, y0 + i * 18, 16, 16).method_46431());
        }
        // Same rule as nRows above. Keep both in step, or the centering and the drawn panel height
        // disagree.
        int rows = Math.max(1, Math.max(recent.size(), favs.size()));
        panelBottom = y0 + rows * 18 + 6;
    }

    /** One search at a time — busy clears once SearchGui is no longer active. */
    private void search(String text) {
        String q = text == null ? "" : text.trim();
        if (q.isEmpty() || busy) return;
        if (SearchGui.submit(q)) busy = true;
    }

    /** The search counts as finished once SearchGui is no longer active → clear busy. */
    @Override
    public void method_25393() { if (busy && !SearchGui.active()) busy = false; }

    @Override
    public boolean method_25404(class_11908 input) {
        // 258 = Tab
        if (input.comp_4795() == 258 && suggest != null && suggest.onTab(input.method_74239())) return true;

        // 257 = Enter, 335 = keypad Enter
        if (input.comp_4795() == 257 || input.comp_4795() == 335) {
            search(box.method_1882());
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xAA000000));
        int cx = this.field_22789 / 2;
        // Background box around the whole overlay. Height is dynamic.
        UiPanel.draw(g, cx - 130, oy, cx + 130, panelBottom);
        class_2561 title = class_2561.method_43470("Suche – " + de.renvivex.opcore.client.SearchGui.ctxLabel())
            .method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(this.field_22793, title, cx - this.field_22793.method_27525(title) / 2, oy + 8, -1, true);
        // Section headers directly above the respective columns.
        int L = cx - 124;
        g.method_51433(this.field_22793, "Zuletzt gesucht", L, oy + 66, 0xFFAAAAAA, true);
        g.method_51433(this.field_22793, "Favoriten", cx + 4, oy + 66, 0xFFAAAAAA, true);
        if (busy) {
            class_2561 c = class_2561.method_43470("Suche läuft…").method_27692(class_124.field_1054);
            // The status line is drawn below panelBottom, outside the background panel.
            g.method_51439(this.field_22793, c, cx - this.field_22793.method_27525(c) / 2, panelBottom + 6, -1, true);
        }
        // Widgets are drawn after the panel so they appear on top of it. Suggestions come after
        // the widgets so their list covers the buttons.
        super.method_25394(g, mouseX, mouseY, delta);
        if (suggest != null) suggest.render(g, this.field_22793);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Suggestions see the click first, so an open list catches clicks over the buttons beneath
        // it.
        if (suggest != null && suggest.onClick(event.comp_4798(), event.comp_4799(), event.method_74245())) return true;
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25419() {
        // Closes through the player object when there is one; otherwise falls back to
        // method_1507(null).
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7346();
        else mc.method_1507(null);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
