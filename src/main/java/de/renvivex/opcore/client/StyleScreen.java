/*
 * Lets the player pick an inventory HUD style from a scrollable list and shows a live preview of
 * the hovered or active style on the right. Cards at index 6 and above are treated as saved custom
 * styles (savedStyles index i - 6), and lower cards as built-in ones. method_25426 fixes the
 * centred panel rectangle px/py/pw/ph, and every layout helper, hit test and draw call derives its
 * positions from that rectangle plus the scroll offset. A click sets OpcoreConfig.invStyle,
 * applies or deletes a saved style, or opens CustomizeScreen. lastPrev records which saved style
 * the preview last drew, so that preview can be released when the hover moves or the screen
 * closes.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Style picker for the inventory HUD: the left list shows the built-in styles as well as
 * every custom style the player has saved. Hovering a card previews it on the right,
 * clicking applies it. Deleting a saved style needs a second click within three seconds.
 */
@Environment(EnvType.CLIENT)
public class StyleScreen extends class_437 {

    /**
     * Subtitles for the built-in cards, indexed by card number; rendering reads DESC[i] only for
     * cards below 6, so it needs at least six entries.
     */
    private static final String[] DESC = {
            "Weich, rund, blau", "Flach, Farbdesign", "Neon, eckig, Scanlines",
            "Messing, Bullaugen", "Wie Vanilla (grau)", "Alles selbst gestalten" };

    /**
     * Width of the list column; cards are drawn LEFT_W - 8 wide, which leaves room for the
     * scrollbar at cardX() + LEFT_W - 7.
     */
    private static final int LEFT_W = 140;
    /**
     * Cards are laid out on a 32-pixel pitch (see cardY), so a 4-pixel gap separates them.
     */
    private static final int CARD_H = 28;
    private static final int SW = 14;

    private final class_437 parent;
    private int px, py, pw, ph;
    private int scroll = 0;
    private int delIdx = -1; // saved style awaiting the second delete click
    /**
     * Time in milliseconds of the first delete click; the confirmation lapses 3000 ms later,
     * checked both on click and on every render.
     */
    private long delAt = 0L;
    // saved style the live preview was last drawn from, so its preview can be released when the hover changes
    private OpcoreConfig.SavedStyle lastPrev;

    public StyleScreen(class_437 parent) {
        super(class_2561.method_43470("Inventar-HUD anpassen"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 420 by 300 and keeps an 8-pixel margin on each side; e.g. a
        // 300-wide window gives pw = 284 and px = 8.
        pw = Math.min(420, field_22789 - 16);
        ph = Math.min(300, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        Nav.add(this::method_37063, px, py, pw, null);
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + 10, py + ph - 26, 64, 20).method_46431());
        // Style 5 is set and saved before CustomizeScreen opens, so the custom style is the active
        // one while editing.
        method_37063(class_4185.method_46430(class_2561.method_43470("Anpassen"), b -> {
            OpcoreConfig.invStyle = 5; // persisted right away
            OpcoreConfig.save();
            field_22787.method_1507(new CustomizeScreen(this));
        }).method_46434(px + 10 + 64 + 4, py + ph - 26, 64, 20).method_46431());
    }

    // --- layout (list left, preview right, bottom buttons) ---
    private int cardX() { return px + 10; }
    private int listTop() { return py + 34; }
    private int listBottom() { return py + ph - 34; }

    private int count() { return InventoryTheme.STYLES.length + OpcoreConfig.savedStyles.size(); }

    /**
     * Scroll range in pixels is the total list height at 32 per card minus the visible height,
     * never below 0; e.g. 10 cards with ph 300 (visible 232) give 320 - 232 = 88.
     */
    private int maxScroll() { return Math.max(0, count() * 32 - (listBottom() - listTop())); }

    /**
     * Scroll shifts every card up by the same amount, so cards that are scrolled out can have y
     * values outside the list area.
     */
    private int cardY(int i) { return listTop() + i * 32 - scroll; }

    // delete box in the top-right corner of a saved style card
    private int[] delBox(int i) { return new int[] { cardX() + LEFT_W - 8 - 17, cardY(i) + 4, 13, 13 }; }

    /**
     * Half-open hit test on an {x, y, w, h} box: the left and top edges count as inside, the right
     * and bottom edges do not.
     */
    private static boolean in(int[] b, double x, double y) { return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]; }

    /** Card under the cursor, restricted to the LEFT list. */
    private int hoverStyle(double mx, double my) {
        // Points above or below the visible list are rejected, so a scrolled-out card that
        // overlaps the header or the buttons cannot be hit.
        if (my < listTop() || my >= listBottom()) return -1;
        for (int i = 0; i < count(); i++)
            if (mx >= cardX() && mx < cardX() + LEFT_W - 8 && my >= cardY(i) && my < cardY(i) + CARD_H) return i;
        return -1;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Wheel input over the list column scrolls 16 pixels per unit, clamped to 0..maxScroll;
        // anywhere else it goes to the superclass.
        if (mx < px + 10 + LEFT_W) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (sy * 16)));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Anything the superclass consumes stops here, so card handling runs only when the click
        // was not taken there.
        if (super.method_25402(event, doubleClick)) return true;
        if (event.method_74245() != 0) return false;
        int s = hoverStyle(event.comp_4798(), event.comp_4799());
        // Saved-style cards map to savedStyles index s - 6.
        if (s >= 6) {
            int idx = s - 6;
            if (in(delBox(s), event.comp_4798(), event.comp_4799())) { // delete box (two clicks)
                // A second click on the same box within 3000 ms deletes the style; any other click
                // on a delete box arms the confirmation for that style and restarts the timer.
                if (delIdx == idx && System.currentTimeMillis() - delAt < 3000) {
                    OpcoreConfig.deleteSaved(idx);
                    delIdx = -1;
                    // The list has just lost a card, so the offset is pulled back inside the new
                    // maxScroll.
                    scroll = Math.min(scroll, maxScroll());
                } else { delIdx = idx; delAt = System.currentTimeMillis(); }
            } else {
                // A click on the card body outside the delete box applies the saved style and
                // leaves any pending delete untouched.
                OpcoreConfig.applySaved(idx);
            }
            return true;
        }
        if (s >= 0) {
            // clicking the custom style while it is already active opens the editor instead of re-applying
            if (s == 5 && OpcoreConfig.invStyle == 5) {
                field_22787.method_1507(new CustomizeScreen(this));
                return true;
            }
            OpcoreConfig.invStyle = s; // takes effect live
            OpcoreConfig.save();
            return true;
        }
        // Clicks outside every card are reported as unhandled.
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(field_22793, "Inventar-HUD anpassen", px + 10, py + 9, OpcoreTheme.accent(), false);
        String hint = "Maus über einen Stil = Vorschau";
        g.method_51433(field_22793, hint, px + pw - 10 - 56 - field_22793.method_1727(hint), py + 9, 0xFFA0A0A8, false);

        int hs = hoverStyle(mouseX, mouseY);
        // Clamped again every frame because the card count or the panel size may have changed
        // since the last scroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        // A pending delete expires after 3000 ms, which clears both the "?" marker and the warning
        // line.
        if (delIdx >= 0 && System.currentTimeMillis() - delAt >= 3000) delIdx = -1;

        // --- left list (clipped so long lists can scroll) ---
        g.method_44379(cardX() - 2, listTop(), cardX() + LEFT_W - 6, listBottom());
        for (int i = 0; i < count(); i++) {
            // Cards entirely outside the list area are skipped; partly visible cards are drawn and
            // cut off by the scissor region.
            if (cardY(i) + CARD_H < listTop() || cardY(i) > listBottom()) continue;
            boolean saved = i >= 6;
            // A built-in card is selected only when invStyle matches it and, for card 5, no saved
            // style is active, so after a saved style is applied only the saved card is
            // highlighted.
            boolean sel = saved ? OpcoreConfig.isSavedActive(i - 6)
                    : (OpcoreConfig.invStyle == i && !(i == 5 && isAnySavedActive()));
            int fill = hs == i
                    ? OpcoreTheme.mix(InventoryTheme.uiBar(), OpcoreTheme.accent(), 0.20f)
                    : OpcoreTheme.settingsCard();
            InventoryTheme.uiBox(g, cardX(), cardY(i), LEFT_W - 8, CARD_H, fill,
                    sel ? OpcoreTheme.accent() : OpcoreTheme.settingsBorder());
            String name = saved ? field_22793.method_27523(OpcoreConfig.savedStyles.get(i - 6).name, LEFT_W - 46)
                                : InventoryTheme.STYLES[i];
            g.method_51433(field_22793, name, cardX() + 8, cardY(i) + 5, sel ? OpcoreTheme.accent() : 0xFFFFFFFF, false);
            g.method_51433(field_22793, saved ? "Eigenes Design" : DESC[i], cardX() + 8, cardY(i) + 16, 0xFFA0A0A8, false);
            if (saved) {
                int[] d = delBox(i);
                // The style awaiting confirmation shows "?" on a red box; all other saved cards
                // show "x".
                boolean ask = delIdx == i - 6;
                InventoryTheme.uiBox(g, d[0], d[1], d[2], d[3], ask ? 0xFF8A2A2A : OpcoreTheme.settingsCard(),
                        in(d, mouseX, mouseY) ? 0xFFFF6B6B : OpcoreTheme.settingsBorder());
                g.method_51433(field_22793, ask ? "?" : "x", d[0] + 4, d[1] + 3, 0xFFFFFFFF, false);
            }
        }
        g.method_44380();
        if (maxScroll() > 0) {
            int th = listBottom() - listTop();
            // Thumb height scales with the visible fraction and is at least 16; e.g. th 232 and
            // maxScroll 88 give 232 * 232 / 320 = 168.
            int bh = Math.max(16, th * th / (th + maxScroll()));
            // The thumb top moves linearly from listTop to listTop + th - bh as scroll goes from 0
            // to maxScroll; maxScroll() is above 0 in this branch, so the divisor is nonzero.
            int by = listTop() + (th - bh) * scroll / maxScroll();
            Ui.scrollbar(g, cardX() + LEFT_W - 7, listTop(), th, 3, by, bh, false);
        }

        // --- right: live preview ---
        int rx = px + 10 + LEFT_W;
        int rw = pw - LEFT_W - 20;
        // Centres the preview, which is InventoryTheme.W wide, inside the right column.
        int pl = rx + (rw - InventoryTheme.W) / 2;
        int pt = py + 26 + 22 + 8;
        // When the hovered saved style changes, the previous style's preview is released before
        // the new one is tracked; any other hover releases it and previews the hovered built-in
        // style or the active one.
        if (hs >= 6) {
            OpcoreConfig.SavedStyle st = OpcoreConfig.savedStyles.get(hs - 6);
            if (lastPrev != st) { releaseLastPrev(); lastPrev = st; }
            InventoryTheme.previewCustom(g, pl, pt, st.colors, st.shape);
        }
        else { releaseLastPrev(); InventoryTheme.previewWindow(g, pl, pt, hs >= 0 ? hs : OpcoreConfig.invStyle); }
        // This warning shows for as long as any delete is pending.
        if (delIdx >= 0) g.method_51433(field_22793, "Nochmal x = löschen", pl, pt + InventoryTheme.H + 12, 0xFFFF8A8A, false);

        // Widgets are drawn last, so they appear on top of the panel and the preview.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    /** Releases the preview of the last hovered saved style, if any. */
    private void releaseLastPrev() {
        if (lastPrev != null) { InventoryTheme.releasePreview(lastPrev.colors, lastPrev.shape); lastPrev = null; }
    }

    /**
     * Linear scan over the saved styles; it keeps card 5 unhighlighted while a saved style is the
     * active one.
     */
    private static boolean isAnySavedActive() {
        for (int i = 0; i < OpcoreConfig.savedStyles.size(); i++) if (OpcoreConfig.isSavedActive(i)) return true;
        return false;
    }

    @Override
    public void method_25419() {
        // persist the config before returning to the parent screen
        releaseLastPrev();
        OpcoreConfig.save();
        field_22787.method_1507(parent);
    }
}
