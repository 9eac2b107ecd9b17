/*
 * Lets the player drag four HUD previews (job tracker, warnings, timer, inventory) and set three
 * scale percentages with buttons. Each *Rect helper turns the current OpcoreConfig values into a
 * clamped on-screen rectangle. A click picks the first element whose rectangle contains the cursor
 * and remembers the grab offset. Drags write the new position back into the element's own config
 * fields, each with its own anchor. Config is saved when a drag ends and when the screen closes;
 * scale and reset buttons change the fields only, so their changes are saved later by one of those
 * two events.
 */
package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Verschiebt die HUD-Elemente per Drag &amp; Drop. */
@Environment(EnvType.CLIENT)
public class HudEditScreen extends class_437 {
    private final class_437 parent;
    private int dragging = 0; // 0=none, 1=tracker, 2=warnung, 3=inventar, 4=timer
    /**
     * Cursor offset from the element's top-left at grab time, so the element doesn't jump under
     * the cursor.
     */
    private int grabX;
    private int grabY;

    public HudEditScreen(class_437 parent) {
        super(class_2561.method_43470("HUD bearbeiten"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Three button rows sit 76, 52 and 28 px above the bottom, centred on cx.
        int cx = this.field_22789 / 2;
        int row1 = this.field_22790 - 52, row2 = this.field_22790 - 28;
        int row0 = this.field_22790 - 76;
        // Timer and tracker scales step by 10 within 50..200; warnings are capped at 150.
        method_37063(class_4185.method_46430(class_2561.method_43470("Timer -"),
                b -> OpcoreConfig.timerScale = Math.max(50, OpcoreConfig.timerScale - 10))
                .method_46434(cx - 101, row0, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Timer +"),
                b -> OpcoreConfig.timerScale = Math.min(200, OpcoreConfig.timerScale + 10))
                .method_46434(cx + 1, row0, 100, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Tracker -"),
                b -> OpcoreConfig.jobHudScale = Math.max(50, OpcoreConfig.jobHudScale - 10))
                .method_46434(cx - 205, row1, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Tracker +"),
                b -> OpcoreConfig.jobHudScale = Math.min(200, OpcoreConfig.jobHudScale + 10))
                .method_46434(cx - 101, row1, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Warnung -"),
                b -> OpcoreConfig.warnScale = Math.max(50, OpcoreConfig.warnScale - 10))
                .method_46434(cx + 1, row1, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Warnung +"),
                b -> OpcoreConfig.warnScale = Math.min(150, OpcoreConfig.warnScale + 10))
                .method_46434(cx + 105, row1, 100, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Enderkiste zurücksetzen"),
                b -> { OpcoreConfig.ecHubDx = Integer.MIN_VALUE; OpcoreConfig.ecHubDy = Integer.MIN_VALUE; })
                .method_46434(cx - 205, row2, 134, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Alles zurücksetzen"), b -> {
            // Restores every HUD position and scale field.
            OpcoreConfig.jobHudX = 6;
            OpcoreConfig.jobHudY = 6;
            OpcoreConfig.jobHudScale = 100;
            OpcoreConfig.timerRight = 6;
            OpcoreConfig.timerY = 6;
            OpcoreConfig.timerScale = 100;
            OpcoreConfig.warnDx = 0;
            OpcoreConfig.warnDy = 0;
            OpcoreConfig.warnScale = 100;
            OpcoreConfig.invHudDx = 0;
            OpcoreConfig.invHudDy = 0;
            OpcoreConfig.ecHubDx = Integer.MIN_VALUE;
            OpcoreConfig.ecHubDy = Integer.MIN_VALUE;
        })
                .method_46434(cx - 67, row2, 134, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(cx + 71, row2, 134, 20).method_46431());
    }

    // Klemmen: bei Resize/Monitor-Wechsel nicht aus dem Bild.
    private int[] trackerRect() {
        int[] s = JobTracker.scaledSize(this.field_22793, JobTracker.sampleLines());
        int x = Math.max(0, Math.min(OpcoreConfig.jobHudX, this.field_22789 - s[0]));
        int y = Math.max(0, Math.min(OpcoreConfig.jobHudY, this.field_22790 - s[1]));
        return new int[]{x, y, s[0], s[1]};
    }

    private int[] warnRect() {
        int[] s = Warnings.previewSize(this.field_22793);
        // The warning block is centred horizontally at width/2+warnDx, and its top sits at
        // height/5+warnDy.
        int cx = this.field_22789 / 2 + OpcoreConfig.warnDx;
        int x = Math.max(0, Math.min(cx - s[0] / 2, this.field_22789 - s[0]));
        int y = Math.max(0, Math.min(this.field_22790 / 5 + OpcoreConfig.warnDy, this.field_22790 - s[1]));
        return new int[]{x, y, s[0], s[1]};
    }

    private int[] timerRect() {
        int[] s = TimerHud.size(this.field_22793, TimerHud.sample());
        // The timer is anchored to the right edge at a distance of timerRight.
        int x = Math.max(0, Math.min(this.field_22789 - s[0] - OpcoreConfig.timerRight, this.field_22789 - s[0]));
        int y = Math.max(0, Math.min(OpcoreConfig.timerY, this.field_22790 - s[1]));
        return new int[]{x, y, s[0], s[1]};
    }

    private int[] invRect() {
        // Position comes from InventoryHud.pos and is not clamped here.
        int[] p = InventoryHud.pos(this.field_22789, this.field_22790);
        return new int[]{p[0], p[1], InventoryHud.w(), InventoryHud.h()};
    }

    private static boolean in(int[] r, double mx, double my) {
        // The edges count as inside.
        return mx >= r[0] && mx <= r[0] + r[2] && my >= r[1] && my <= r[1] + r[3];
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Buttons win over the HUD previews.
        if (super.method_25402(click, doubled)) return true;
        if (click.method_74245() != 0) return false;
        double mx = click.comp_4798(), my = click.comp_4799();
        // Hit order is tracker, warning, timer, inventory; where previews overlap, the earliest
        // wins.
        int[] t = trackerRect();
        int[] w = warnRect();
        if (in(t, mx, my)) {
            dragging = 1;
            grabX = (int) mx - t[0];
            grabY = (int) my - t[1];
            return true;
        }
        if (in(w, mx, my)) {
            dragging = 2;
            grabX = (int) mx - w[0];
            grabY = (int) my - w[1];
            return true;
        }
        int[] tm = timerRect();
        if (in(tm, mx, my)) {
            dragging = 4;
            grabX = (int) mx - tm[0];
            grabY = (int) my - tm[1];
            return true;
        }
        int[] iv = invRect();
        if (in(iv, mx, my)) {
            dragging = 3;
            grabX = (int) mx - iv[0];
            grabY = (int) my - iv[1];
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (dragging == 1) {
            int[] t = trackerRect();
            // The tracker is stored directly as its clamped top-left corner.
            OpcoreConfig.jobHudX = Math.max(0, Math.min(this.field_22789 - t[2], (int) click.comp_4798() - grabX));
            OpcoreConfig.jobHudY = Math.max(0, Math.min(this.field_22790 - t[3], (int) click.comp_4799() - grabY));
            return true;
        }
        if (dragging == 2) {
            int[] w = warnRect();
            // Example: on a 400 px wide screen, a 100 px element left at x 200 has its centre at
            // 250, so warnDx becomes 50.
            int x = Math.max(0, Math.min(this.field_22789 - w[2], (int) click.comp_4798() - grabX));
            int y = Math.max(0, Math.min(this.field_22790 - w[3], (int) click.comp_4799() - grabY));
            // Mitte des Elements relativ zur Bildschirmmitte
            OpcoreConfig.warnDx = x + w[2] / 2 - this.field_22789 / 2;
            OpcoreConfig.warnDy = y - this.field_22790 / 5;
            return true;
        }
        if (dragging == 4) {
            int[] tm = timerRect();
            int x = Math.max(0, Math.min(this.field_22789 - tm[2], (int) click.comp_4798() - grabX));
            int y = Math.max(0, Math.min(this.field_22790 - tm[3], (int) click.comp_4799() - grabY));
            // Stored as distance from the right edge. Example: width 400, timer 80 wide at x 300
            // gives timerRight 20.
            OpcoreConfig.timerRight = this.field_22789 - tm[2] - x;
            OpcoreConfig.timerY = y;
            return true;
        }
        if (dragging == 3) {
            int x = Math.max(0, Math.min(this.field_22789 - InventoryHud.w(), (int) click.comp_4798() - grabX));
            int y = Math.max(0, Math.min(this.field_22790 - InventoryHud.h(), (int) click.comp_4799() - grabY));
            // Stored as offsets from x 6 and from a base y that is the element's height plus 52 px
            // above the bottom.
            OpcoreConfig.invHudDx = x - 6;
            int baseY = this.field_22790 - InventoryHud.h() - 52;
            OpcoreConfig.invHudDy = y - baseY;
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saves only when a drag actually happened.
        if (dragging != 0) {
            dragging = 0;
            OpcoreConfig.save();
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25421() {
        // The game keeps running behind this screen.
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000); // leicht: Welt bleibt sichtbar
        // kein Vanilla-Verschwommen
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // super runs first, so the dimmed background and the buttons lie under the previews.
        super.method_25394(context, mouseX, mouseY, delta);

        List<class_2561> lines = JobTracker.sampleLines();
        int[] t = trackerRect();
        // Previews use sample content, so they have a size even when there is no live data.
        JobTracker.drawScaled(context, this.field_22793, lines, t[0], t[1]);
        outline(context, t, dragging == 1 || in(t, mouseX, mouseY));

        int[] w = warnRect();
        Warnings.drawPreview(context, this.field_22793, w[0] + w[2] / 2, w[1]);
        outline(context, w, dragging == 2 || in(w, mouseX, mouseY));
        int[] tm = timerRect();
        TimerHud.draw(context, this.field_22793,
                TimerHud.sample(), tm[0], tm[1]);
        outline(context, tm, dragging == 4 || in(tm, mouseX, mouseY));
        // The timer's label sits 3 px below it; the other labels sit 10 px above their element.
        label(context, "Timer (" + OpcoreConfig.timerScale + "%)", tm[0], tm[1] + tm[3] + 3);

        int[] iv = invRect();
        InventoryHud.drawAt(context, class_310.method_1551(), iv[0], iv[1]);
        outline(context, iv, dragging == 3 || in(iv, mouseX, mouseY));
        label(context, "Inventar-Anzeige", iv[0], iv[1] - 10);

        label(context, "Job-Tracker (" + OpcoreConfig.jobHudScale + "%)", t[0], t[1] - 10);
        label(context, "Warnungen AFK / Inventar (" + OpcoreConfig.warnScale + "%)",
                Math.max(2, w[0]), Math.max(2, w[1] - 10));

        class_2561 hint = class_2561.method_43470("Ziehe die Elemente mit der linken Maustaste. Größe: Knöpfe unten.");
        // The hint is centred 94 px above the bottom, just above the highest button row.
        context.method_51439(this.field_22793, hint,
                (this.field_22789 - this.field_22793.method_27525(hint)) / 2, this.field_22790 - 94,
                0xFFFFFFFF, true);
    }

    private void label(class_332 g, String s, int x, int y) {
        g.method_51433(this.field_22793, s, Math.max(2, x), Math.max(2, y),
                0xFFFFDD55, true);
    }

    private static void outline(class_332 g, int[] r, boolean hot) {
        // Opaque cyan when hovered or dragged, faint white otherwise.
        int col = hot ? 0xFF55FFFF : 0x66FFFFFF;
        Ui.frame(g, r[0], r[1], r[2], r[3], col);
    }

    @Override
    public void method_25419() {
        // Saves before returning, so button-only changes such as scales and resets persist.
        OpcoreConfig.save();
        class_310.method_1551().method_1507(this.parent);
    }
}
