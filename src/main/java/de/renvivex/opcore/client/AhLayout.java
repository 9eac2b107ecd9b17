/*
 * Keeps the positions of the movable auction-house buttons and runs a shared arrange mode for
 * them. Each frame begin clears the per-frame boxes and hitboxes, then every button calls place,
 * which applies the offset stored in OpcoreConfig.shortcutPos or, while grabbed, follows the mouse
 * and snaps to last frame's boxes and the window frame. render then draws the arrange button, or
 * in arrange mode the done and reset buttons, frames and a hint, recording their hitboxes. onClick
 * relies on those hitboxes and boxes, so it only works after a frame was rendered.
 */
package de.renvivex.opcore.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Frei anordenbare Auktionshaus-Knöpfe: ein gemeinsamer Anordnen-Modus mit
 * Rahmen, Ziehen und Einrasten an den anderen Knöpfen und an der
 * Fensterkante. Positionsversatz je Knopf in
 * {@link OpcoreConfig#shortcutPos}.
 */
@Environment(EnvType.CLIENT)
public final class AhLayout {

    private AhLayout() {}

    /**
     * Keys for rects, lastBoxes and OpcoreConfig.shortcutPos; the reset action removes exactly
     * these two.
     */
    public static final String SC = "ah_sc", HIST = "ah_hist";
    @Environment(EnvType.CLIENT)
    private record Rect(int defX, int defY, int x, int y, int w, int h) {}
    private static final Map<String, Rect> rects = new HashMap<>();
    private static boolean edit;
    /**
     * Arrange mode belongs to this screen instance, compared by identity; any other screen ends
     * it.
     */
    private static Object editScreen;
    /**
     * Id of the box being dragged, or null; grabRelX/grabRelY hold the click offset inside the box
     * so it does not jump its corner to the cursor.
     */
    private static String grab = null;
    private static int grabRelX, grabRelY;
    /**
     * Set in render and cleared in begin; null means not drawn this frame, which in() treats as a
     * miss.
     */
    private static int[] editBtn, doneBtn, resetBtn;
    /** zuletzt gerenderte Box (x,y,w,h) je Knopf = Snap-Ziele. */
    private static final Map<String, int[]> lastBoxes = new HashMap<>();
    /** Hauptfenster-Rahmen (x,y,w,h) als Snap-Ziel. */
    private static int[] win = null;

    /**
     * No stored offset means the default position.
     */
    private static int dx(String id) { int[] p = OpcoreConfig.shortcutPos.get(id); return p == null ? 0 : p[0]; }
    private static int dy(String id) { int[] p = OpcoreConfig.shortcutPos.get(id); return p == null ? 0 : p[1]; }

    /** Pro Frame zuerst aufrufen, danach je Knopf {@code place()}. */
    public static void begin() {
        rects.clear();
        resetBtn = null;
        doneBtn = null;
        editBtn = null;
        // lastBoxes bleibt (Snap-Ziele aus dem letzten Frame)
    }

    /**
     * Platziert die Box bei defX/defY + gespeichertem Versatz; wird sie gerade
     * gezogen, folgt sie der Maus und rastet an den anderen Boxen bzw. der
     * Fensterkante ein. Die Position wird auf den Bildschirm begrenzt.
     */
    public static int[] place(String id, int defX, int defY, int w, int h) {
        var mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        int x = defX + dx(id), y = defY + dy(id);
        if (id.equals(grab)) {
            // Converts the cursor into scaled GUI coordinates by the ratio of scaled size to the
            // method_4480/method_4507 size, e.g. 480 over 1920 maps cursor x 800 to 200;
            // Math.max(1, ...) avoids dividing by zero.
            double mx = mc.field_1729.method_1603() * (double) sw / Math.max(1, mc.method_22683().method_4480());
            double my = mc.field_1729.method_1604() * (double) sh / Math.max(1, mc.method_22683().method_4507());
            x = (int) mx - grabRelX;
            y = (int) my - grabRelY;
            // Snap targets are the other buttons' boxes from the previous frame plus the window
            // frame; the box's own entry is skipped so it cannot snap to itself.
            java.util.List<int[]> others = new java.util.ArrayList<>();
            for (var e : lastBoxes.entrySet())
                if (!e.getKey().equals(id)) others.add(e.getValue());
            if (win != null) others.add(win);
            int[] sn = InvShortcuts.snapRect(x, y, w, h, others);
            x = sn[0]; y = sn[1];
        }
        // Clamp to the screen: with sw 480 and w 100, x 450 becomes 380; if w exceeds sw, max wins
        // and x becomes 0.
        x = Math.max(0, Math.min(sw - w, x));
        y = Math.max(0, Math.min(sh - h, y));
        // The offset is stored relative to the default on every dragged frame, so the box keeps
        // its offset when the default moves; saving happens on drop in onClick.
        if (id.equals(grab))
            OpcoreConfig.shortcutPos.put(id, new int[] {x - defX, y - defY}); // live
        rects.put(id, new Rect(defX, defY, x, y, w, h));
        lastBoxes.put(id, new int[] {x, y, w, h});
        return new int[] {x, y, w, h};
    }

    public static boolean editing() { return edit; }
    private static boolean in(int[] b, double x, double y) {
        return b != null && x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    /** Anordnen-Knopf unter dem Fenster; im Anordnen-Modus Fertig/Zurücksetzen, Rahmen und Hinweis. */
    public static void render(class_332 g, class_465<?> cs, int left, int top, int w, int h, int mx, int my) {
        var mc = class_310.method_1551();
        // Leaving the screen also ends arrange mode, so it cannot carry over to a later screen.
        if (mc.field_1755 != cs || rects.isEmpty()) {
            if (mc.field_1755 != cs) { edit = false; grab = null; }
            return;
        }
        if (edit && editScreen != cs) { edit = false; grab = null; }
        win = new int[] {left, top, w, h}; // Fensterkante als Snap-Ziel
        var f = mc.field_1772;
        int bh = 16;
        // Buttons go 4 pixels below the window but stay 2 pixels above the bottom edge: with
        // screen height 240 and bh 16, y is at most 222.
        int y = Math.min(cs.field_22790 - bh - 2, top + h + 4);
        if (!edit) {
            int bw = f.method_1727("Anordnen") + 14, x = left + (w - bw) / 2;
            editBtn = new int[] {x, y, bw, bh};
            InvShortcuts.drawBox(g, x, y, bw, bh, in(editBtn, mx, my));
            g.method_51433(f, "Anordnen", x + 7, y + (bh - f.field_2000) / 2 + 1,
                    InventoryTheme.useVanilla() ? 0xFF404040 : 0xFFFFFFFF, false);
            return;
        }
        int dw = f.method_1727("Fertig") + 14, rw = f.method_1727("Zurücksetzen") + 14;
        // Done and reset are centred as one pair with a 4 pixel gap between them.
        int x = left + (w - (dw + 4 + rw)) / 2;
        doneBtn = new int[] {x, y, dw, bh};
        resetBtn = new int[] {x + dw + 4, y, rw, bh};
        InvShortcuts.drawBox(g, doneBtn[0], y, dw, bh, in(doneBtn, mx, my));
        g.method_51433(f, "Fertig", x + 7, y + (bh - f.field_2000) / 2 + 1, 0xFF8CFF8C, false);
        InvShortcuts.drawBox(g, resetBtn[0], y, rw, bh, in(resetBtn, mx, my));
        g.method_51433(f, "Zurücksetzen", resetBtn[0] + 7, y + (bh - f.field_2000) / 2 + 1, 0xFFFFFFFF, false);
        // Rahmen aller verschiebbaren Knöpfe, der gezogene in Grün
        int c = InventoryTheme.useVanilla() ? 0xFFFFFF55 : InventoryTheme.uiAccent();
        for (Map.Entry<String, Rect> e : rects.entrySet()) {
            Rect r = e.getValue();
            Ui.frame(g, r.x, r.y, r.w, r.h,
                    e.getKey().equals(grab) ? 0xFF8CFF8C : c);
        }
        if (grab != null) InvShortcuts.drawGuides(g, cs.field_22789, cs.field_22790); // Ausrichtungshilfslinien
        String hint = grab == null ? "Anordnen: Panel anklicken, dann an die Zielstelle klicken."
                : "Zielstelle anklicken zum Ablegen (rastet ein, Shift = frei).";
        // The hint is centred at the top but never starts closer than 4 pixels to the left edge.
        int hw = f.method_1727(hint), hx = Math.max(4, (cs.field_22789 - hw) / 2);
        Ui.row(g, hx - 5, 1, hx + hw + 5, 15, 3);
        g.method_25303(f, hint, hx, 4, 0xFFFFFFFF);
    }

    public static boolean onClick(class_465<?> cs, class_11909 event) {
        var mc = class_310.method_1551();
        if (mc.field_1755 != cs) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        if (!edit) { // nur der Anordnen-Knopf
            // Outside arrange mode only a left click on the arrange button is consumed; every
            // other click passes through.
            if (event.method_74245() == 0 && in(editBtn, mx, my)) { edit = true; editScreen = cs; grab = null; return true; }
            return false;
        }
        if (editScreen != cs) { edit = false; grab = null; return false; }
        // Any click while dragging drops the box where place last put it, since the offset was
        // already written there, then saves.
        if (grab != null) { grab = null; InvShortcuts.clearGuides(); OpcoreConfig.save(); return true; }
        if (in(doneBtn, mx, my)) { edit = false; OpcoreConfig.save(); return true; }
        if (in(resetBtn, mx, my)) {
            // Removing both offsets sends both boxes back to their defaults on the next frame.
            OpcoreConfig.shortcutPos.remove(SC); OpcoreConfig.shortcutPos.remove(HIST);
            OpcoreConfig.save(); return true;
        }
        // Grab test uses this frame's boxes; with overlapping boxes the first in the map's
        // iteration order wins.
        for (Map.Entry<String, Rect> e : rects.entrySet()) {
            Rect r = e.getValue();
            if (mx >= r.x && mx < r.x + r.w && my >= r.y && my < r.y + r.h) {
                grab = e.getKey(); grabRelX = (int) mx - r.x; grabRelY = (int) my - r.y; return true;
            }
        }
        // In arrange mode every click is consumed so none reaches the container underneath.
        return true; // abgefangen
    }
}
