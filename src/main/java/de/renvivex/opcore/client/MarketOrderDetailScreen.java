/*
 * Shows the player's own orders for one item, those matching the sell flag, material and name, as
 * a scrolling table that is rebuilt from MarketOrders.orders() on every frame. Rendering also
 * records the clickable rectangles (btnRects with shown, boxRects with boxOrders, and allBox),
 * which the mouse handler then hit-tests, so a click refers to the last drawn frame. Claims go
 * through MarketOrders.claim. A cancel needs a second click within five seconds. A bulk cancel
 * fills cancelQueue, which the render loop drains one order at a time while MarketOrders is idle.
 * The selection is pruned every frame to orders that can still be cancelled.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.OpcoreTooltip;

import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Detailseite zu einem Item: alle eigenen Kauf-/Verkaufsauftraege fuer genau
 * dieses Item, mit Batch-"Alle abholen", Zurueck zur Auftragsliste sowie
 * Einzel- und Sammelabbruch.
 */
@Environment(EnvType.CLIENT)
public class MarketOrderDetailScreen extends class_437 {

    /**
     * Row height in pixels; also sets how many rows fit and the height of button hit areas (ROW_H
     * - 2).
     */
    private static final int ROW_H = 22;
    private static final int BTN_W = 64;
    /**
     * Screen shown again by the back button and set back as MarketOrders.front.
     */
    private final MarketOrdersScreen parent;
    private final String material;
    private final String name;

    private final boolean sell;

    private final class_1799 icon;

    /**
     * Index of the first visible row; only the wheel handler bounds it below, and render clamps it
     * to 0..list.size() - visible.
     */
    private int scroll = 0;

    private class_4185 claimAll;

    private class_4185 modeBtn;

    private class_342 amountBox;

    /**
     * shown.get(i) is the order behind btnRects.get(i), so the two lists must stay the same length
     * and order; a row with both buttons adds two entries.
     */
    private final List<MarketOrders.Order> shown = new ArrayList<>();

    /**
     * Each entry is {left, top, right, bottom, kind, row}, where kind 0 is claim, kind 1 is
     * cancel, and row is the absolute list index.
     */
    private final List<int[]> btnRects = new ArrayList<>();

    /**
     * Single-cancel confirmation: the order, its row index and a deadline in milliseconds; a
     * second click has to match all three.
     */
    private MarketOrders.Order armed;

    private int armedIdx = -1;

    private long armedUntil;

    /**
     * Compared by reference rather than equals, so orders with equal values stay separate
     * selections.
     */
    private final Set<MarketOrders.Order> sel =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Orders still to be cancelled in bulk; render sends at most one per frame, and cancelTotal
     * keeps the size at the start for the progress text.
     */
    private final ArrayDeque<MarketOrders.Order> cancelQueue = new ArrayDeque<>();

    private int cancelTotal = 0;

    /**
     * Deadline for the bulk confirmation click; 0 means not armed.
     */
    private long bulkArmedUntil = 0;

    /**
     * Time of the last bulk cancel dispatch; enforces a gap of more than 100 ms.
     */
    private long lastBulkCancel = 0;

    private class_4185 bulkBtn;

    /**
     * Checkbox hit rectangles, parallel to boxOrders and refilled each frame.
     */
    private final List<int[]> boxRects = new ArrayList<>();

    private final List<MarketOrders.Order> boxOrders = new ArrayList<>();

    /**
     * Hit area of the "select all" label and box; it stays null until the first render, so earlier
     * clicks skip it.
     */
    private int[] allBox;

    private static final int BOX = 11;

/**
 * Sorts claimable orders first, because the negated flag puts false first, then by total, largest
 * first; e.g. A(claimable, 100), B(not, 500), C(claimable, 900) gives C, A, B.
 */
private List<MarketOrders.Order> mine() {
        List<MarketOrders.Order> out = new ArrayList<>();
        for (MarketOrders.Order o : MarketOrders.orders()) {
            if (o.sell() == sell
                    && o.material().equals(material)
                    && o.name().equals(name)
                    && !MarketOrders.empty(o)) {
                out.add(o);
            }
        }

        out.sort(Comparator.comparing((MarketOrders.Order o) -> !o.claimable())
                .thenComparing(o -> -o.total()));
        return out;
    }

    /**
     * Only modes 1 and 2 have their own label; any other value, including 0, shows the claim-all
     * label.
     */
    private static class_2561 modeLabel() {
        String s;

        switch (MarketOrders.claimMode) {
            case 1          -> s = "Modus: bestimmte Menge";
            case 2          -> s = "Modus: Inventar füllen";
            default         -> s = "Modus: alles abholen";
        }
        return class_2561.method_43470(s);
    }

    /**
     * Scales by 1000 up to B; e.g. 1500000 becomes 1.5 with i=2, "1,50" is trimmed to "1,5M", and
     * 2000 gives "2,00", then "2", then "2K". Values below 1000, including negatives, are grouped
     * by num instead; 5e12 stops at "5000B".
     */
    private static String kurz(long v) {
        final String[] e = {"", "K", "M", "B"};
        double d = v;
        int i = 0;
        while (d >= 1000 && i < e.length - 1) {
            d /= 1000;
            i++;
        }
        if (i == 0) {
            return num(v);
        }
        String s = String.format(Locale.GERMAN, "%.2f", d);
        // Trailing zeros are stripped only after the decimal comma, so zeros in the integer part
        // stay.
        if (s.contains(",")) {
            s = s.replaceAll("0+$", "").replaceAll(",$", "");
        }
        return s + e[i];
    }

    /**
     * German grouping, e.g. 1234567 is shown as "1.234.567".
     */
    private static String num(long v) {
        return NumberFormat.getIntegerInstance(Locale.GERMAN).format(v);
    }

    public MarketOrderDetailScreen(MarketOrdersScreen parent, MarketOrders.Group g) {
        super(class_2561.method_43470(g.name));
        this.parent = parent;
        this.material = g.material;
        this.name = g.name;
        this.sell = g.sell;
        this.icon = g.stack;
    }

@Override
    protected void method_25426() {
        MarketOrders.front = this;
        int w = field_22789;
        int cx = w / 2;
        int by = field_22790 - 24;

        method_37063(class_4185.method_46430(class_2561.method_43470("◀ Zurück"), b -> {
                    MarketOrders.front = parent;
            class_310.method_1551().method_1507(parent);
        }).method_46434(cx - 150, by, 80, 20).method_46431());

        // Unlike mine(), the predicate does not exclude empty orders; it matches every order of
        // this item and side.
        claimAll = class_4185.method_46430(class_2561.method_43470("Alle abholen"), b -> {
            String m = material;
            String n = name;
            boolean s = sell;
            MarketOrders.claim(o -> o.sell() == s
                    && o.material().equals(m)
                    && o.name().equals(n), false, s);
        }).method_46434(cx - BTN_W, by, 120, 20).method_46431();
        method_37063(claimAll);

        modeBtn = class_4185.method_46430(modeLabel(), b -> {
            // Cycles 0, 1, 2, 0; the amount box is shown only in mode 1. amountBox is assigned
            // further down, and this lambda reads it only on click.
            MarketOrders.claimMode = (MarketOrders.claimMode + 1) % 3;
            b.method_25355(modeLabel());
            amountBox.method_1862(MarketOrders.claimMode == 1);
        }).method_46434(cx - 150, by - 24, 140, 20).method_46431();
        method_37063(modeBtn);

        // The first click arms for five seconds. A second click in time queues, in list order,
        // every selected order that is still cancellable, turns on bulkFast and clears the
        // selection. Clicks do nothing with an empty selection or while claiming.
        bulkBtn = class_4185.method_46430(class_2561.method_43470("Gewählte abbrechen"), b -> {
            if (sel.isEmpty() || MarketOrders.claiming()) {
                return;
            }

            if (System.currentTimeMillis() < bulkArmedUntil) {
                bulkArmedUntil = 0;
                List<MarketOrders.Order> cur = mine();
                for (MarketOrders.Order o : cur) {
                    if (sel.contains(o) && cancelable(o)) {
                        cancelQueue.add(o);
                    }
                }

                cancelTotal = cancelQueue.size();
                MarketOrders.bulkFast = true;
                sel.clear();
            } else {
                bulkArmedUntil = System.currentTimeMillis() + 5000;
            }
        }).method_46434(cx - 6, by - 24, 154, 20).method_46431();
        method_37063(bulkBtn);

        amountBox = new UiEditBox(field_22793, cx + BTN_W + 88, by - 24, 70, 20,
                class_2561.method_43470("Menge"));
        amountBox.method_1880(9);
        // Digits only and at most 9 of them, so parseLong cannot overflow. An empty field throws
        // and keeps the old amount, and "0" becomes 1.
        amountBox.method_1890(opcAmt -> opcAmt.matches("\\d*"));
        amountBox.method_1852(String.valueOf(MarketOrders.claimAmount));
        amountBox.method_1863(v -> {
            try {
                MarketOrders.claimAmount = Math.max(1, Long.parseLong(v.trim()));
            } catch (NumberFormatException ignored) {
            }
        });
        amountBox.method_1862(MarketOrders.claimMode == 1);
        method_37063(amountBox);

        method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b -> method_25419())
                .method_46434(cx + 62, by, 88, 20).method_46431());
    }

    /**
     * A lowercased status starting with "abgebr" or "erf" marks a finished order; any other
     * status, including an empty one, can be cancelled.
     */
    private static boolean cancelable(MarketOrders.Order o) {
        String st = o.status().toLowerCase(Locale.ROOT);
        return !st.startsWith("abgebr") && !st.startsWith("erf");
    }

    private void drawBox(class_332 ctx, int x, int y, boolean checked, boolean hov) {
        Ui.check(ctx, x, y, BOX, checked, hov);
    }

/**
 * Order matters: fresh orders, cleared hit lists and a pruned selection come first, so the buttons
 * and rectangles set below match what is drawn this frame.
 */
@Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        MarketOrders.fastPoll();
        final int dim = OpcoreConfig.dimColor(0xF5000000);
        ctx.method_25294(0, 0, field_22789, field_22790, dim);

        final int HEAD_PAD = 24;
        final int x0 = Math.max(8, field_22789 / 2 - 340);
        final int x1 = Math.min(field_22789 - 8, field_22789 / 2 + 340);
        UiPanel.draw(ctx, x0, 0, x1, 50);
        final int cx = field_22789 / 2;
        ctx.method_51427(icon, x0 + 2, 8);
        final class_2561 title = class_2561.method_43470(name + " – " + (sell ? "Verkaufsangebote" : "Kaufaufträge"))
                .method_27695(class_124.field_1075, class_124.field_1067);
        ctx.method_51439(field_22793, title, x0 + HEAD_PAD, 12, 0xFFFFFFFF, true);

        List<MarketOrders.Order> list = mine();
        shown.clear();
        btnRects.clear();
        boxRects.clear();
        boxOrders.clear();
        Set<MarketOrders.Order> present =
                Collections.newSetFromMap(new IdentityHashMap<>());
        for (MarketOrders.Order o : list) {
            if (cancelable(o)) {
                present.add(o);
            }
        }

        sel.retainAll(present);

        // Sends at most one queued cancel per frame, only while MarketOrders is not claiming,
        // queued or loading, and only if more than 100 ms have passed since the last one.
        if (!cancelQueue.isEmpty() && !MarketOrders.claiming() && !MarketOrders.queued()
                && !MarketOrders.loading() && System.currentTimeMillis() - lastBulkCancel > 100) {
            lastBulkCancel = System.currentTimeMillis();
            MarketOrders.cancel(cancelQueue.poll());
        }

        boolean bulkBusy = !cancelQueue.isEmpty();
        // bulkFast goes off only once the queue is empty and nothing is being claimed.
        if (!bulkBusy && !MarketOrders.claiming()) {
            MarketOrders.bulkFast = false;
        }

        boolean bulkArmed = System.currentTimeMillis() < bulkArmedUntil;
        bulkBtn.field_22763 = !sel.isEmpty() && !MarketOrders.claiming() && !bulkBusy;
        bulkBtn.method_25355(class_2561.method_43470(bulkArmed && !sel.isEmpty()
                ? "Sicher? (" + sel.size() + ")"
                : sel.isEmpty()
                        ? "Gewählte abbrechen"
                        : "Gewählte abbrechen (" + sel.size() + ")"));

        // sel was just pruned to present, so sel.size() == canAll means every cancellable order is
        // selected.
        final int canAll = present.size();
        final String allTxt = "Alle auswählen";
        final int ax = x1 - 8 - BOX;
        final int ay = 14;
        // The hit area reaches from 6 px left of the label to x1 - 4 and pads the box by 2 px
        // above and below.
        allBox = new int[] {ax - field_22793.method_1727(allTxt) - 6, ay - 2, x1 - 4, ay + BOX + 2};
        boolean allHov = mouseX >= allBox[0] && mouseX < allBox[2]
                && mouseY >= allBox[1] && mouseY < allBox[3];
        drawBox(ctx, ax, ay, canAll > 0 && sel.size() == canAll, allHov);
        ctx.method_51433(field_22793, allTxt, ax - field_22793.method_1727(allTxt) - 4, ay + 2,
                canAll > 0 ? 0xFFDDDDDD : 0xFF666666, false);
        int claimable = 0;
        for (MarketOrders.Order o : list) {
            if (o.claimable()) {
                claimable++;
            }
        }

        claimAll.field_22763 = claimable > 0 && !MarketOrders.claiming();
        claimAll.method_25355(class_2561.method_43470(claimable > 0 ? "Alle abholen (" + claimable + ")" : "Alle abholen"));

        // Status: Fortschritt der Bulk-Abbrueche, sonst Abhol- bzw. Ladezustand
        String status = list.size() + " Aufträge" + (bulkBusy || (cancelTotal > 0 && MarketOrders.claiming())
                ? "  – breche ab … (noch "
                        + (cancelQueue.size() + (MarketOrders.claiming() ? 1 : 0)) + " von "
                        + cancelTotal + ")"
                : MarketOrders.claiming()
                        ? "  – arbeite … (" + MarketOrders.claimedCount() + ")"
                        : MarketOrders.queued()
                                ? "  – vorgemerkt, startet nach dem Einlesen"
                                : MarketOrders.loading() ? "  – lese noch ein …" : "");
        ctx.method_51433(field_22793, status, x0 + HEAD_PAD, 26, 0xFF888888, false);

        final int LIST_TOP = 64;
        final int LIST_BOT = field_22790 - 58;
        // At least one row; e.g. height 300 gives LIST_BOT 242, and (242 - 64) / 22 = 8 rows.
        final int visible = Math.max(1, (LIST_BOT - LIST_TOP) / ROW_H);
        final int maxScroll = Math.max(0, list.size() - visible);
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        UiPanel.draw(ctx, x0, LIST_TOP, x1, LIST_BOT);
        // Columns are laid out right to left from x1: cancel button, claim button, a checkbox gap,
        // then total, price and fill, 84 and 80 px apart.
        final int cCancel = x1 - 6 - BTN_W;
        final int cBtn = cCancel - BTN_W - 4;
        final int cTotal = cBtn - 8 - BOX - 8;
        final int cPrice = cTotal - 84;
        final int cFill = cPrice - 80;
        ctx.method_51433(field_22793, "Menge", x0 + 6, LIST_TOP - 10, 0xFF888888, false);
        ctx.method_51433(field_22793, "Status", x0 + 80, LIST_TOP - 10, 0xFF888888, false);
        // The collectable column is centred between the status column area (x0 + 165) and the left
        // edge of the fill text zone.
        final int cColl = (x0 + 165 + cFill - 80) / 2;
        drawCenter(ctx, "Einsammelbar", cColl, LIST_TOP - 10, 0xFF888888);
        drawRight(ctx, "Erfüllt", cFill, LIST_TOP - 10, 0xFF888888);
        drawRight(ctx, "Preis/Item", cPrice, LIST_TOP - 10, 0xFF888888);
        drawRight(ctx, "Gesamt", cTotal, LIST_TOP - 10, 0xFF888888);
        // Drawing is clipped to the list panel until method_44380 below.
        ctx.method_44379(x0, LIST_TOP, x1, LIST_BOT);

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) {
                break;
            }

            MarketOrders.Order o = list.get(idx);
            int ry = LIST_TOP + i * ROW_H;
            if (i % 2 == 0) {
                Ui.row(ctx, x0, ry, x1, ry + ROW_H, 0);
            }

            if (cancelable(o)) {
                int boxX = cBtn - BOX - 6;
                int boxY = ry + 5;
                // Hover counts only inside the list area as well as the box, matching the clipped
                // region.
                boolean bh = mouseX >= boxX - 1 && mouseX < boxX + BOX + 1
                        && mouseY >= boxY - 1 && mouseY < boxY + BOX + 1
                        && mouseY >= LIST_TOP && mouseY < LIST_BOT;
                drawBox(ctx, boxX, boxY, sel.contains(o), bh);
                boxRects.add(new int[] {boxX - 1, boxY - 1, boxX + BOX + 1, boxY + BOX + 1});
                boxOrders.add(o);
            }

            ctx.method_51433(field_22793, num(o.amount()), x0 + 6, ry + 7, 0xFFFFFFFF, false);

            String st = o.status();
            int col = st.toLowerCase(Locale.ROOT).startsWith("erf") ? 0xFF55FF55
                    : st.toLowerCase(Locale.ROOT).startsWith("abgebr") ? 0xFFFF5555
                            : 0xFFFFFF55;
            ctx.method_51433(field_22793, st, x0 + 80, ry + 7, col, false);

            // Shows items and money together, either one alone, or a grey "-" when neither is
            // positive.
            if (o.collectable() > 0 && o.money() > 0) {
                drawCenter(ctx, kurz(o.collectable()) + " + "
                        + OpcoreTooltip.money(o.money()), cColl, ry + 7, 0xFF55FF55);
            } else if (o.collectable() > 0) {
                drawCenter(ctx, kurz(o.collectable()), cColl, ry + 7, 0xFF55FF55);
            } else if (o.money() > 0) {
                drawCenter(ctx, OpcoreTooltip.money(o.money()), cColl, ry + 7, 0xFFFFFF55);
            } else {
                drawCenter(ctx, "-", cColl, ry + 7, 0xFF666666);
            }

            // Guards against an amount of zero; e.g. 250 filled of 1000 gives "250 (25,0%)".
            double pct = o.amount() <= 0 ? 0 : 100.0 * o.filled() / o.amount();
            String fill = num(o.filled()) + " (" + String.format(Locale.GERMAN, "%.1f", pct) + "%)";
            drawRight(ctx, fill, cFill, ry + 7, 0xFFBBBBBB);
            drawRight(ctx, OpcoreTooltip.money(o.price())
                    , cPrice, ry + 7, 0xFF55FFFF);
            drawRight(ctx, OpcoreTooltip.money(o.total()), cTotal, ry + 7, 0xFFFFFF55);

            boolean busy = MarketOrders.claiming();
            String stl0 = o.status().toLowerCase(Locale.ROOT);
            boolean canCancel = !stl0.startsWith("abgebr") && !stl0.startsWith("erf");
            if (o.claimable()) {
                // The claim button takes the inner slot when a cancel button also shows; otherwise
                // it sits in the rightmost slot.
                int bx = canCancel ? cBtn : cCancel;
                int by = ry + 1;
                boolean hov = mouseX >= bx && mouseX < bx + BTN_W
                        && mouseY >= by && mouseY < by + ROW_H - 2
                        && mouseY < LIST_BOT;
                Ui.tinted(ctx, field_22793, bx, by, BTN_W, 20, "Abholen", hov, !busy, 0x2FA84F);
                shown.add(o);
                btnRects.add(new int[] {bx, by, bx + BTN_W, by + ROW_H - 2, 0, scroll + i});
            }

            String stl = o.status().toLowerCase(Locale.ROOT);
            if (!stl.startsWith("abgebr") && !stl.startsWith("erf")) {
                int bx = cCancel;
                int by = ry + 1;
                boolean hov = mouseX >= bx && mouseX < bx + BTN_W
                        && mouseY >= by && mouseY < by + ROW_H - 2
                        && mouseY < LIST_BOT;
                // Shown as armed only for the same row index, the same order as judged by
                // MarketOrders.same, and before the deadline, so scrolling to another row shows it
                // unarmed.
                boolean isArmed = armed != null && armedIdx == scroll + i
                        && MarketOrders.same(armed, o) && System.currentTimeMillis() < armedUntil;
                Ui.tinted(ctx, field_22793, bx, by, BTN_W, 20, isArmed ? "Sicher?" : "Abbrechen",
                        hov || isArmed, !busy, isArmed ? 0xE02020 : 0xA03030);
                shown.add(o);
                btnRects.add(new int[] {bx, by, bx + BTN_W, by + ROW_H - 2, 1, scroll + i});
            }
        }

        ctx.method_44380();

        if (list.isEmpty()) {
            Ui.emptyState(ctx, field_22793, (x0 + x1) / 2, LIST_TOP + 30,
                    "Keine Aufträge mehr", "für dieses Item.");
        }

        if (maxScroll > 0) {
            final int sbx = x1 - 5;
            final int trackH = LIST_BOT - LIST_TOP;
            // The thumb is proportional, at least 12 px; e.g. track 178, 8 visible, 20 orders
            // gives 71 px, and scroll 6 of 12 puts it at 64 + 107 * 6 / 12 = 117.
            final int barH = Math.max(12, trackH * visible / list.size());
            final int barY = LIST_TOP + (trackH - barH) * scroll / maxScroll;
            Ui.scrollbar(ctx, sbx, LIST_TOP, trackH, 4, barY, barH, false);
        }

        UiPanel.draw(ctx, x0, field_22790 - 52, x1, field_22790 + 1);

        // Widgets are drawn last, on top of the panels.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawCenter(class_332 ctx, String txt, int centerX, int y, int col) {
        ctx.method_51433(field_22793, txt, centerX - field_22793.method_1727(txt) / 2, y, col, false);
    }

    private void drawRight(class_332 ctx, String txt, int rightX, int y, int col) {
        ctx.method_51433(field_22793, txt, rightX - field_22793.method_1727(txt), y, col, false);
    }

@Override
    public boolean method_25402(class_11909 opcClick, boolean doubleClick) {

        // Widgets get the click first; row actions below see only clicks those did not handle.
        if (super.method_25402(opcClick, doubleClick)) {
            return true;
        }

        // Only the left button acts, and no row action is taken while claiming.
        if (opcClick.method_74245() != 0 || MarketOrders.claiming()) {
            return false;
        }

        // Toggles off when everything is already selected, otherwise selects all; the count comes
        // from a fresh mine(), not the drawn frame. Any selection change disarms the bulk
        // confirmation.
        if (allBox != null && opcClick.comp_4798() >= allBox[0] && opcClick.comp_4798() < allBox[2]
                && opcClick.comp_4799() >= allBox[1] && opcClick.comp_4799() < allBox[3]) {
            List<MarketOrders.Order> cur = mine();
            int n = 0;
            for (MarketOrders.Order o : cur) {
                if (cancelable(o)) {
                    n++;
                }
            }

            if (n > 0 && sel.size() == n) {
                sel.clear();
            } else {
                for (MarketOrders.Order o : cur) {
                    if (cancelable(o)) {
                        sel.add(o);
                    }
                }
            }

            bulkArmedUntil = 0;
            return true;
        }

        for (int i = 0; i < boxRects.size(); i++) {
            int[] r = boxRects.get(i);
            // 64 and height - 58 repeat LIST_TOP and LIST_BOT from render, so hidden boxes outside
            // the list cannot be clicked.
            if (opcClick.comp_4798() >= r[0] && opcClick.comp_4798() < r[2]
                    && opcClick.comp_4799() >= r[1] && opcClick.comp_4799() < r[3]
                    && opcClick.comp_4799() >= 64
                    && opcClick.comp_4799() < field_22790 - 58) {
                MarketOrders.Order o = boxOrders.get(i);
                // remove returns false when the order was not selected, which turns this into a
                // toggle.
                if (!sel.remove(o)) {
                    sel.add(o);
                }

                bulkArmedUntil = 0;
                return true;
            }
        }

        for (int i = 0; i < btnRects.size(); i++) {
            int[] r = btnRects.get(i);
            if (opcClick.comp_4798() >= r[0] && opcClick.comp_4798() < r[2]
                    && opcClick.comp_4799() >= r[1] && opcClick.comp_4799() < r[3]) {
                MarketOrders.Order target = shown.get(i);
                if (r[4] == 1) {
                    // A second click on the same row and order before the deadline cancels; any
                    // other cancel click re-arms for five seconds.
                    if (armed != null && armedIdx == r[5] && MarketOrders.same(armed, target)
                            && System.currentTimeMillis() < armedUntil) {
                        armed = null;
                        MarketOrders.cancel(target);
                    } else {
                        armed = target;
                        armedIdx = r[5];
                        armedUntil = System.currentTimeMillis() + 5000;
                    }

                    return true;
                }

                // Claims every order that MarketOrders.sameKey matches with the clicked one.
                MarketOrders.claim(o -> MarketOrders.sameKey(o, target), true, target.sell());
                return true;
            }
        }

        return false;
    }

@Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves two rows; only the lower bound is applied here, and render clamps
        // the upper one.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 2);
        return true;
    }

@Override
    public void method_25419() {
        // Pending bulk cancels are dropped and bulkFast is reset so nothing keeps running after
        // the screen closes.
        cancelQueue.clear();
        MarketOrders.bulkFast = false;
        MarketOrders.stop();
        class_310 mc = class_310.method_1551();
        // With a player present, closing goes through the player object; otherwise the screen is
        // cleared directly.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7346();
        } else {
            mc.method_1507(null);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
