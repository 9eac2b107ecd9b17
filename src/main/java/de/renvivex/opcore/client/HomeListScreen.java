/*
 * Lists the saved homes as scrolling rows and gives each row a TP, an edit and a delete button.
 * All row, button and scrollbar positions come from the panel rectangle fixed in init plus the
 * pixel offset `scroll`. Click handling and rendering use those same geometry helpers, so hit
 * areas always match what is drawn. Deleting takes two clicks on the same row within 3000 ms. The
 * home names are read from HomeList on every click and every frame, so the list reflects changes
 * made in HomeEditScreen.
 */
package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Mehrere Home-Ziele pflegen + per Klick teleportieren. */
@Environment(EnvType.CLIENT)
public class HomeListScreen extends class_437 {
    /**
     * Screen that close (and the "Zurück" button) returns to.
     */
    private final class_437 parent;
    /**
     * Panel rectangle, set in init and read by every geometry helper.
     */
    private int px, py, pw, ph;

    /**
     * Drawn row height; STEP is the row pitch, leaving a 2 px gap between rows.
     */
    private static final int ROW_H = 22;
    private static final int STEP = 24;
    /**
     * Vertical list offset in pixels, kept within 0..maxScroll().
     */
    private int scroll = 0;
    /** Zwei-Klick-Loeschen. */
    private int delIdx = -1;
    /**
     * Time in ms of the first delete click on row delIdx.
     */
    private long delAt = 0;

    public HomeListScreen(class_437 parent) {
        super(class_2561.method_43470("Home-Liste"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 360x300 and keeps at least 8 px of margin on each side; it is
        // centred on the screen.
        pw = Math.min(360, this.field_22789 - 16);
        ph = Math.min(300, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        Nav.add(this::method_37063, px, py, pw, null);

        // Opening HomeEditScreen with a null name creates a new home, and this screen becomes its
        // parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("+ Home hinzufügen"),
                b -> this.field_22787.method_1507(new HomeEditScreen(this, null)))
                .method_46434(px + 10, py + ph - 28, 130, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + pw - 10 - 70, py + ph - 28, 70, 20).method_46431());
    }

    private int listTop() {
        return py + 34;
    }

    private int listBottom() {
        return py + ph - 34;
    }

    /**
     * Example: ph 300 gives a list height of 300-68=232; 12 homes take 12*24=288 px, so maxScroll
     * is 56. Short lists give 0.
     */
    private int maxScroll() {
        return Math.max(0, HomeList.names().size() * STEP - (listBottom() - listTop()));
    }

    private int rowY(int r) {
        return listTop() + r * STEP - scroll;
    }

    private int[] delBox(int r) {
        // The delete box is the rightmost; the edit box sits 20 px to its left, and the 40 px TP
        // box sits 6 px beyond that.
        return new int[]{px + pw - 35, rowY(r) + 3, 16, 16};
    }

    private int[] editBox(int r) {
        return new int[]{px + pw - 55, rowY(r) + 3, 16, 16};
    }

    private int[] goBox(int r) {
        return new int[]{px + pw - 55 - 6 - 40, rowY(r) + 3, 40, 16};
    }

    private int[] barTrack() {
        // A 5 px track at the panel's right edge, spanning the list height.
        return new int[]{px + pw - 9, listTop(), 5, listBottom() - listTop()};
    }

    private boolean dragBar = false;

    private static boolean in(int[] r, double mx, double my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private void scrollToMouse(double my) {
        int th = listBottom() - listTop();
        // The thumb height is proportional to the visible share, with a minimum of 16. Example: th
        // 232, maxScroll 56 gives 53824/288=186; the cursor centres the thumb, and f is clamped to
        // 0..1 over the free 46 px.
        int bh = Math.max(16, th * th / (th + maxScroll()));
        double f = (my - listTop() - bh / 2.0) / Math.max(1, th - bh);
        scroll = (int) Math.round(Math.max(0, Math.min(1, f)) * maxScroll());
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Each wheel unit scrolls 16 px; a positive sy moves toward the top.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (sy * 16.0)));
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Only drags that began on the scrollbar (dragBar set in the click handler) move the list.
        if (dragBar && maxScroll() > 0) {
            scrollToMouse(click.comp_4799());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        dragBar = false;
        return super.method_25406(click);
    }

    /**
     * Stays false until a tick sees the home key released, so the key press that opened this
     * screen cannot also close it.
     */
    private boolean keyReleasedOnce = false;

    @Override
    public void method_25393() {
        super.method_25393();
        if (!HomeList.keyHeld()) keyReleasedOnce = true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int k = input.comp_4795();
        if (keyReleasedOnce && HomeList.isKey(k)) {
            method_25419();
            return true;
        }
        if (k == GLFW.GLFW_KEY_DOWN || k == GLFW.GLFW_KEY_UP
                || k == GLFW.GLFW_KEY_PAGE_DOWN || k == GLFW.GLFW_KEY_PAGE_UP) {
            // Page keys move by one visible list height, arrow keys by one row pitch; the result
            // is clamped.
            int d = (k == GLFW.GLFW_KEY_PAGE_DOWN || k == GLFW.GLFW_KEY_PAGE_UP)
                    ? (listBottom() - listTop()) : STEP;
            int ns = scroll + (k == GLFW.GLFW_KEY_DOWN || k == GLFW.GLFW_KEY_PAGE_DOWN ? d : -d);
            scroll = Math.max(0, Math.min(maxScroll(), ns));
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Widgets get the click first, so the bottom buttons take precedence over the list.
        if (super.method_25402(click, doubled)) return true;
        if (click.method_74245() != 0) return false;
        double mx = click.comp_4798(), my = click.comp_4799();
        // The scrollbar hit strip is 11 px wide, wider than the 5 px drawn track, and exists only
        // when there is something to scroll.
        if (maxScroll() > 0 && mx >= px + pw - 12 && mx < px + pw - 1
                && my >= listTop() && my < listBottom()) {
            dragBar = true;
            scrollToMouse(my);
            return true;
        }
        // Clicks above or below the clipped list area are ignored, so rows scrolled out of view
        // cannot be hit.
        if (my < listTop() || my >= listBottom()) return false;
        List<String> names = HomeList.names();
        for (int r = 0; r < names.size(); r++) {
            // Uses the same visibility test as rendering.
            if (rowY(r) + ROW_H < listTop() || rowY(r) > listBottom()) continue;
            if (in(delBox(r), mx, my)) {
                // A second click on the same row within 3 s deletes it; otherwise the click arms
                // this row and restarts the timer.
                if (delIdx == r && System.currentTimeMillis() - delAt < 3000) {
                    HomeList.remove(r);
                    delIdx = -1;
                    // The list just shrank, so scroll may now exceed the new maximum.
                    scroll = Math.min(scroll, maxScroll());
                } else {
                    delIdx = r;
                    delAt = System.currentTimeMillis();
                }
                return true;
            }
            if (in(editBox(r), mx, my)) {
                this.field_22787.method_1507(new HomeEditScreen(this, names.get(r)));
                return true;
            }
            if (in(goBox(r), mx, my)) {
                HomeList.go(names.get(r));
                // After starting the teleport, the screen is closed entirely rather than returning
                // to the parent.
                this.field_22787.method_1507(null);
                return true;
            }
        }
        return false;
    }

    private static void drawPencil(class_332 g, int x, int y) {
        Ui.iconPencil(g, x, y, 16);
    }

    private static void drawCross(class_332 g, int x, int y, int color) {
        Ui.iconCross(g, x, y, 16, color);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790,
                OpcoreConfig.dimColor(0xC0000000));
    }

    private void box(class_332 g, int[] r, String label, boolean hover, int color) {
        // An empty label, as on the edit box, passes false as the last flag.
        Ui.button(g, this.field_22793, r[0], r[1], r[2], r[3],
                class_2561.method_43470(label), hover, true, false, !label.isEmpty());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        UiPanel.draw(context, px, py, px + pw, py + ph);
        UiPanel.header(context, px, py, px + pw, py + 26);
        context.method_51433(this.field_22793, "Home-Liste", px + 10, py + 9,
                OpcoreTheme.accent(), false);
        String hint = "Klick auf TP = /home Name";
        context.method_51433(this.field_22793, hint,
                px + pw - 10 - 56 - this.field_22793.method_1727(hint), py + 9,
                0xFFA0A0A8, false);

        List<String> names = HomeList.names();
        // Clamped every frame because the list may have shrunk while another screen was open.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        // An armed delete expires after 3 s, so the row's cross icon returns.
        if (delIdx >= 0 && System.currentTimeMillis() - delAt >= 3000) delIdx = -1;

        if (names.isEmpty()) {
            Ui.emptyState(context, this.field_22793, px + pw / 2, listTop() + 34,
                    "Noch keine Homes", "Mit „+ Home hinzufügen“ anlegen.");
        }

        // Clips row drawing to the list area; it is switched off again after the loop.
        context.method_44379(px + 6, listTop(), px + pw - 6, listBottom());
        for (int r = 0; r < names.size(); r++) {
            if (rowY(r) + ROW_H < listTop() || rowY(r) > listBottom()) continue;
            InventoryTheme.uiBox(context, px + 10, rowY(r), pw - 20, ROW_H, OpcoreTheme.settingsCard(), OpcoreTheme.settingsBorder());
            int[] gb = goBox(r), eb = editBox(r), db = delBox(r);
            // The name is trimmed to end 6 px before the TP box.
            String name = this.field_22793.method_27523(names.get(r), gb[0] - (px + 18) - 6);
            context.method_51433(this.field_22793, name, px + 18, rowY(r) + 7,
                    0xFFFFFFFF, false);
            // Hover is shown only while the cursor is inside the clipped list area.
            boolean vis = mouseY >= listTop() && mouseY < listBottom();
            box(context, gb, "TP", vis && in(gb, mouseX, mouseY), OpcoreTheme.accent());
            box(context, eb, "", vis && in(eb, mouseX, mouseY), 0xFFFFFFFF);
            drawPencil(context, eb[0], eb[1]);
            boolean ask = delIdx == r;
            boolean hd = vis && in(db, mouseX, mouseY);
            if (ask) {
                Ui.tinted(context, this.field_22793, db[0], db[1], db[2], db[3], "?",
                        true, true, 0xD03030);
            } else {
                Ui.button(context, this.field_22793, db[0], db[1], db[2], db[3],
                        class_2561.method_43473(), hd, true, false, false);
                drawCross(context, db[0], db[1], hd ? 0xFFFF6B6B : 0xFFE0E0E8);
            }
        }
        context.method_44380();

        if (maxScroll() > 0) {
            int th = listBottom() - listTop();
            int bh = Math.max(16, th * th / (th + maxScroll()));
            // The thumb travels over th-bh pixels. Example: scroll 28 of 56 puts it 23 px below
            // listTop.
            int by = listTop() + (th - bh) * scroll / maxScroll();
            int[] tr = barTrack();
            // The hover zone is 3 px wider on each side than the track, and stays lit during a
            // drag.
            boolean hov = dragBar || (mouseX >= tr[0] - 3 && mouseX < tr[0] + tr[2] + 3
                    && mouseY >= by && mouseY < by + bh);
            Ui.scrollbar(context, tr[0], tr[1], tr[3], tr[2], by, bh, hov);
        }
        // Widgets are drawn last, on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }
}
