/*
 * Draws a panel beside a container screen that lists each value line of the open container under a
 * title, a total and an optional count of unpriced stacks, and lets the user scroll it and resize
 * it with the mouse. `render` runs each frame: it sizes the panel from cached column widths plus
 * the stored "valuesize" extension, places it, draws it, and records its box in `lastX`..`lastH`
 * and `lastVisible`. The click and scroll handlers from `registerScroll` hit-test against that
 * box, so they act on the most recently drawn panel. A drag starts in the click handler, which
 * records the start cursor and extension; `render` applies it from the live cursor and ends it
 * once the left button is found released, then saves the config.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_124;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

/** Draws the container value panel next to the container GUI and handles scrolling and resizing it. */
@Environment(EnvType.CLIENT)
public final class ContainerValuePanel {

    private static final int C_BG = 0xE0141419, C_BORDER = 0xFF34343F, C_WHITE = 0xFFFFFFFF,
            C_GRAY = 0xFF8A8A92, C_TRACK = 0xFF2A2A33, C_THUMB = 0xFF8A8A92;
    /**
     * GUI_WIDTH is the standard frame width used for placement, VISIBLE_ROWS is the base row count
     * that the stored extension adds to, and ROW_H is the pixel height per row, also used to turn
     * vertical drag distance into rows.
     */
    private static final int GUI_WIDTH = 176, VISIBLE_ROWS = 12, MAX_NAME_WIDTH = 150, ROW_H = 10;

    /**
     * Menu the scroll position belongs to; when render sees a different menu object, scroll goes
     * back to 0.
     */
    private static class_1703 scrollMenu;
    /**
     * Written by render and read by the event handlers, so handlers always see the box from the
     * last frame.
     */
    private static int scroll = 0, rowCount = 0;
    private static boolean lastVisible = false;
    private static int lastX, lastY, lastW, lastH;

    /** Default position of the inventory value panel, before the arranging offset. */
    public static int invDefX, invDefY;
    /** Box (x, y, w, h) of the inventory value panel this frame, or null when it is not shown. */
    public static int[] invBox = null;

    /** Drag mode: bit 0 = width, bit 1 = height. */
    private static int dragMode = 0;
    /**
     * Snapshot taken when a drag starts; each frame computes the size as start value plus the
     * total cursor delta, so rounding does not build up across frames.
     */
    private static int dragStartMx, dragStartMy, dragStartW, dragStartRows;
    /**
     * True when a non-inventory panel sits left of its container frame; the width grip then lives
     * on the left edge, and moving left widens the panel.
     */
    private static boolean leftHandle = false;
    /**
     * Visible rows from the last render, used by onScroll for the scroll limit.
     */
    private static int curVisibleRows = VISIBLE_ROWS;
    /**
     * Line list result the cached column widths belong to, compared by identity, so a new result
     * object triggers a new measurement.
     */
    private static Object widthRes;
    private static int widthName, widthValue;

    /**
     * Pixel tolerance around the panel edges for grabbing a resize handle.
     */
    private static final int GRIP = 6;

    // The panel size follows the "valuesize" shortcut entry.
    private static int extraW() { return InvShortcuts.dx("valuesize"); }
    private static int extraRows() { return InvShortcuts.dy("valuesize"); }
    /**
     * Only updates the in-memory config map; writing to disk happens when a drag ends.
     */
    private static void setExtra(int w, int rows) { OpcoreConfig.shortcutPos.put("valuesize", new int[]{w, rows}); }

    private ContainerValuePanel() {}

    private static long windowHandle = 0;

    /** Whether the left mouse button is down, read via GLFW; falls back to the mouse handler. */
    private static boolean leftDown(class_310 mc) {
        // The window handle is looked up once by reflection, trying two method names, and cached;
        // any failure falls back to the mouse handler's state.
        try {
            if (windowHandle == 0) {
                Object window = mc.method_22683();
                Method m;
                try { m = window.getClass().getMethod("method_4490"); } catch (NoSuchMethodException e) { m = window.getClass().getMethod("getWindow"); }
                windowHandle = (Long) m.invoke(window);
            }
            return GLFW.glfwGetMouseButton(windowHandle, 0) == GLFW.GLFW_PRESS;
        } catch (Throwable t) { return mc.field_1729.method_1608(); }
    }

    /** Mode at (mx,my): 0 = none, 1 = width, 2 = height, 3 = both. */
    private static int edgeMode(double mx, double my) {
        // Example with a box at x=100, w=150, y=50, h=80: a click at (248,128) is inside the grown
        // bounds 94..256 and 44..136, is near the bottom (128 >= 124) and near the right side (248
        // >= 244), giving 3; a click at (150,60) gives 0, so the interior is never a handle.
        boolean inY = my >= lastY - GRIP && my <= lastY + lastH + GRIP;
        boolean inX = mx >= lastX - GRIP && mx <= lastX + lastW + GRIP;
        if (!inX || !inY) return 0;
        boolean nearBottom = my >= lastY + lastH - GRIP;
        boolean nearSide = leftHandle ? mx <= lastX + GRIP : mx >= lastX + lastW - GRIP;
        return (nearSide ? 1 : 0) | (nearBottom ? 2 : 0);
    }

    /** Registers, once, scrolling and dragging the panel edge on every container screen. */
    public static void registerScroll() {
        // Handlers are attached to each screen after it initialises; screens that are not
        // containers get none.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_465<?>)) {
                return;
            }
            ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> {
                // Only left clicks are logged, at most 12 times per session.
                if (click.method_74245() == 0) {
                    Diag.log("valuepanel-click", 12, "Klick bei " + (int) click.comp_4798() + "," + (int) click.comp_4799()
                            + " Panel sichtbar=" + lastVisible + " Box=" + lastX + "," + lastY + " " + lastW + "x" + lastH
                            + " Anordnen=" + InvShortcuts.edit
                            + " Modus=" + (lastVisible ? edgeMode(click.comp_4798(), click.comp_4799()) : -1));
                }
                // Returning true lets the screen handle the click; it is consumed only for a left
                // click on an edge of a visible panel outside arranging mode.
                if (!lastVisible || click.method_74245() != 0 || InvShortcuts.edit) return true;
                int mode = edgeMode(click.comp_4798(), click.comp_4799());
                if (mode == 0) return true;
                dragMode = mode;
                dragStartMx = (int) click.comp_4798(); dragStartMy = (int) click.comp_4799();
                dragStartW = extraW(); dragStartRows = extraRows();
                return false;
            });
            ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, horizontal, vertical) -> {
                // onScroll returns true when it consumed the wheel, and the event wants the
                // opposite, hence the negation.
                return !onScroll(mouseX, mouseY, vertical);
            });
        });
    }

    private static boolean onScroll(double mouseX, double mouseY, double vertical) {
        // While the pointer is over the panel the wheel is always consumed, even with nothing to
        // scroll, so the screen underneath does not react. Each step moves 2 rows whatever the
        // wheel delta; e.g. 30 rows and 12 visible give maxScroll 18, and scrolling down from 17
        // yields 19, clamped to 18.
        if (!lastVisible) return false;
        boolean over = mouseX >= lastX && mouseX <= lastX + lastW && mouseY >= lastY && mouseY <= lastY + lastH;
        if (!over) return false;
        int maxScroll = Math.max(0, rowCount - curVisibleRows);
        if (maxScroll == 0) return true;
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(vertical) * 2));
        return true;
    }

    public static void render(class_332 g, class_465<?> screen, int left, int top) {
        // Cleared first so that an early return leaves the handlers treating the panel as hidden.
        lastVisible = false;
        invBox = null;
        ContainerValue.Type type = ContainerValue.typeOf(screen);
        if (type == null || !ContainerValue.enabled(type)) return;

        ContainerValue.Result r = ContainerValue.get(screen);
        if (type == ContainerValue.Type.INVENTORY) {
            Diag.log("inv-value", 3, "Inventar-Wert gezeichnet: " + OpcoreTooltip.money(r.total()) + ", " + r.lines().size() + " Zeilen");
        }
        class_327 font = class_310.method_1551().field_1772;

        if (screen.method_17577() != scrollMenu) { scrollMenu = screen.method_17577(); scroll = 0; }
        List<ContainerValue.Line> all = r.lines();
        rowCount = all.size();

        // The drag ends here, once the live button state shows the left button released.
        class_310 mc = class_310.method_1551();
        // Scales the cursor by screen size over window size to get GUI coordinates; Math.max(1, …)
        // avoids dividing by zero for a zero-sized window.
        double gmx = mc.field_1729.method_1603() * screen.field_22789 / Math.max(1, mc.method_22683().method_4480());
        double gmy = mc.field_1729.method_1604() * screen.field_22790 / Math.max(1, mc.method_22683().method_4507());
        // The drag ends when the live button state shows the left button up, and the new size is
        // saved to disk then.
        if (dragMode != 0 && !leftDown(mc)) {
            dragMode = 0;
            OpcoreConfig.save();
        }
        int exW = extraW(), exRows = extraRows();
        if (dragMode != 0) {
            // Example: start extension 0 and a drag 30 px outward gives exW 30; with the handle on
            // the left, outward means moving left.
            if ((dragMode & 1) != 0) exW = dragStartW + (int) (leftHandle ? (dragStartMx - gmx) : (gmx - dragStartMx));
            // Example: dragging 25 px down gives round(2.5) = 3 extra rows.
            if ((dragMode & 2) != 0) exRows = dragStartRows + (int) Math.round((gmy - dragStartMy) / ROW_H);
        }
        // Keeps the visible rows between 3 and 52.
        exRows = Math.max(-9, Math.min(40, exRows));
        int visRows = VISIBLE_ROWS + exRows;
        curVisibleRows = visRows;
        int maxScroll = Math.max(0, rowCount - visRows);
        // Re-clamps the scroll because the list or the row count may have shrunk since the last
        // frame.
        scroll = Math.max(0, Math.min(maxScroll, scroll));
        int shown = Math.min(visRows, rowCount);

        class_2561 title = class_2561.method_43470(type.title).method_27695(class_124.field_1065, class_124.field_1067);
        class_2561 total = class_2561.method_43470("Gesamt: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(OpcoreTooltip.money(r.total())).method_27692(class_124.field_1060));
        class_2561 sub = r.unpriced() > 0
                ? class_2561.method_43470(r.unpriced() + " Stacks ohne Preis").method_27692(class_124.field_1063) : null;

        // Column widths, cached per result.
        int nameW, valueW;
        if (r == widthRes) {
            nameW = widthName; valueW = widthValue;
        } else {
            nameW = 0; valueW = 0;
            for (ContainerValue.Line l : all) {
                nameW = Math.max(nameW, Math.min(MAX_NAME_WIDTH, font.method_1727(label(l, font, MAX_NAME_WIDTH))));
                valueW = Math.max(valueW, font.method_1727(valueText(l)));
            }
            widthRes = r; widthName = nameW; widthValue = valueW;
        }
        int w = Math.max(font.method_27525(title), font.method_27525(total));
        // 14 px gap between the name and value columns, plus 16 px padding.
        w = Math.max(w, nameW + valueW + 14) + 16;
        if (sub != null) w = Math.max(w, font.method_27525(sub) + 16);
        int autoW = w;           // the size it would take by itself - Extra sits on top
        // The final width stays between 110 and the screen width minus 20, and exW is recomputed
        // from it; e.g. autoW 200 with a stored −150 gives 50, raised to 110, so −90 is stored.
        w = Math.max(110, Math.min(screen.field_22789 - 20, autoW + exW));
        exW = w - autoW;
        // During a drag the extension is stored every frame; otherwise it is stored only when
        // clamping changed it.
        if (dragMode != 0) setExtra(exW, exRows);       // dragged -> save the new extension
        else if (exW != extraW() || exRows != extraRows()) setExtra(exW, exRows); // clamped -> store the clamped values
        // Names get the width left after the value column, but never less than 40 px.
        int nameMax = Math.max(40, w - 16 - valueW - 14);

        int headerRows = sub != null ? 3 : 2;
        // Example with the unpriced line and 12 rows shown: 30 + 6 + 120 + 10 = 166 px.
        int h = headerRows * ROW_H + (shown > 0 ? 6 + shown * ROW_H : 0) + 10;

        int x;
        if (type == ContainerValue.Type.INVENTORY) {
            int iw = InventoryTheme.useVanilla() ? GUI_WIDTH : InventoryTheme.W; // own inventory: right of its frame
            x = left + iw + 6;
            if (x + w > screen.field_22789 - 2) x = left - w - 6;
        } else {
            x = left - w - 6;                 // other containers: to the left of the frame
            if (x < 2) x = left + GUI_WIDTH + 6;    // no room -> to the right of the standard frame
        }
        leftHandle = (type != ContainerValue.Type.INVENTORY) && x < left;
        int y = top;
        if (type == ContainerValue.Type.INVENTORY) {
            // own inventory: fixed base position, moved by the arranging offset
            x = 13; y = top + 25;
            invDefX = x; invDefY = y;
            x = Math.max(0, Math.min(screen.field_22789 - w, x + InvShortcuts.dx("invvalue")));
            y = Math.max(0, Math.min(screen.field_22790 - h, y + InvShortcuts.dy("invvalue")));
            invBox = new int[]{x, y, w, h};
        }

        InventoryTheme.uiBox(g, x, y, w, h, C_BG, C_BORDER);

        int ty = y + 5;
        g.method_27535(font, title, x + 6, ty, C_WHITE); ty += ROW_H;
        g.method_27535(font, total, x + 6, ty, C_WHITE); ty += ROW_H;
        if (sub != null) { g.method_27535(font, sub, x + 6, ty, C_WHITE); ty += ROW_H; }
        ty += 6;

        int listTop = ty;
        for (int i = 0; i < shown; i++) {
            // Stays in range: scroll is at most rowCount − visRows when the list overflows, and is
            // 0 otherwise.
            ContainerValue.Line l = all.get(scroll + i);
            // Lines with no positive value are drawn grey and show a dash.
            boolean priced = l.value() > 0;
            class_2561 name = class_2561.method_43470(label(l, font, nameMax))
                    .method_27692(priced ? class_124.field_1068 : class_124.field_1080);
            g.method_27535(font, name, x + 6, ty, C_WHITE);
            class_2561 value = class_2561.method_43470(valueText(l))
                    .method_27692(priced ? class_124.field_1054 : class_124.field_1063);
            // Values are right-aligned 10 px from the edge, leaving room for the scrollbar at w −
            // 6.
            g.method_27535(font, value, x + w - 10 - font.method_27525(value), ty, C_WHITE);
            ty += ROW_H;
        }

        if (maxScroll > 0) {
            int trackX = x + w - 6;
            int trackH = shown * ROW_H;
            // Example: 30 rows, 12 visible, trackH 120 gives thumbH 48; at scroll 9 of 18 the
            // thumb sits (120 − 48) × 9 / 18 = 36 px down.
            int thumbH = Math.max(8, trackH * visRows / rowCount);
            int thumbY = listTop + (trackH - thumbH) * scroll / maxScroll;
            Ui.scrollbar(g, trackX, listTop, trackH, 3, thumbY, thumbH, false);
        }
        // Inventory: while arranging, frame the panel box.
        if (type == ContainerValue.Type.INVENTORY && InvShortcuts.edit) {
            int c = InventoryTheme.useVanilla() ? 0xFFFFFF55 : InventoryTheme.uiAccent();
            Ui.frame(g, x, y, w, h, c);
        }

        // Stored before the grip is drawn, so the hover test below and the next mouse events use
        // this frame's box.
        lastX = x; lastY = y; lastW = w; lastH = h;
        // Grey grip in the resizable corner; it turns white and the active edges light up while hovered or dragged.
        int hm = dragMode != 0 ? dragMode : edgeMode(gmx, gmy);
        int gc = hm != 0 ? C_WHITE : C_GRAY;
        int cx = leftHandle ? x + 2 : x + w - 3;
        int cy = y + h - 3;
        // Three 1-px dots on a diagonal, 2 px apart, stepping inward from the corner.
        for (int i = 0; i < 3; i++) {
            int ox = leftHandle ? i * 2 : -i * 2;
            g.method_25294(cx + ox, cy - i * 2, cx + ox + 1, cy - i * 2 + 1, gc);
        }
        if ((hm & 1) != 0) g.method_25294(leftHandle ? x : x + w - 1, y + 2, leftHandle ? x + 1 : x + w, y + h - 2, C_WHITE);
        if ((hm & 2) != 0) g.method_25294(x + 2, y + h - 1, x + w - 2, y + h, C_WHITE);
        // Set last so that a panel that returned early counts as hidden.
        lastVisible = true;
    }

    private static String label(ContainerValue.Line l, class_327 font, int maxW) {
        String text = l.count() + "x " + l.name();
        if (font.method_1727(text) <= maxW) return text;
        // The text is cut to the room left after the ellipsis, so the result fits within maxW.
        return font.method_27523(text, maxW - font.method_1727("...")) + "...";
    }

    private static String valueText(ContainerValue.Line l) {
        // Zero or negative values show a dash instead of an amount.
        return l.value() > 0 ? OpcoreTooltip.money(l.value()) : "–";
    }
}
