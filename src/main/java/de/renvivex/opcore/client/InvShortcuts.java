/*
 * Draws a grid of command buttons and a job-statistics button around the player's own inventory
 * screen (a class_490), and handles the mouse input for them. render runs first in each frame: it
 * stores that frame's hit boxes and the window geometry in static fields, which onJobClick,
 * onClick, onDrag and snap then read. Each button's position is kept as an offset from a computed
 * default in OpcoreConfig.shortcutPos, and hidden ids are kept in OpcoreConfig.shortcutHidden. In
 * arrange mode, a left press picks a button or panel, each drag moves it through snap/snapRect
 * unless Shift is held, and onRelease ends the drag and saves.
 */
package de.renvivex.opcore.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.lwjgl.glfw.GLFW;

/** Verschiebbare Befehls-Knöpfe über dem eigenen Inventar (Bank, AH, Quests, …). */
@Environment(EnvType.CLIENT)
public final class InvShortcuts {

    /**
     * Static-only holder; no instances are made.
     */
    private InvShortcuts() {}

    /**
     * id keys the config maps and STACKS; cmd is sent as it stands except "craft"; groups 0 and 1
     * are the rows above the window, group 2 sits inside it, and col is the column within the
     * group.
     */
    @Environment(EnvType.CLIENT)
    public record Def(String id, String label, String cmd, class_1792 icon, int group, int col) {}

    /**
     * Order matters: render draws in this order, and arrange-mode onClick scans it back to front,
     * so a later entry wins where boxes overlap.
     */
    public static final Def[] DEFS = {
        // Ebene A (oben): die Befehls-Knöpfe, 7 nebeneinander
        new Def("bank", "Bank", "bank", class_1802.field_8695, 0, 0),
        new Def("ah", "Auktionshaus", "ah", class_1802.field_8557, 0, 1),
        new Def("markt", "Markt", "markt", class_1802.field_8687, 0, 2),
        new Def("merchant", "Shardhändler", "merchant", class_1802.field_27063, 0, 3),
        new Def("quests", "Quests", "quests", class_1802.field_8674, 0, 4),
        new Def("tresor", "Tresor", "tresor", class_1802.field_8106, 0, 5),
        new Def("ec", "Ender Chest", "ec", class_1802.field_8466, 0, 6),
        // Ebene A2 (darüber): weitere 7
        new Def("belohnung", "Belohnung", "belohnung", class_1802.field_8137, 1, 0),
        new Def("friend", "Freunde", "friend", class_1802.field_8575, 1, 1),
        new Def("pets", "Pets", "pets", class_1802.field_8606, 1, 2),
        new Def("minion", "Minions", "minion", class_1802.field_8694, 1, 3),
        new Def("plot", "Plot-Menü", "plot menu", class_1802.field_8270, 1, 4),
        new Def("home", "Home", "home", class_1802.field_8789, 1, 5),
        new Def("nav", "Navigation", "nav", class_1802.field_8251, 1, 6),
        // Ebene B (im Inventar): Werkbank und Amboss
        new Def("craft", "Werkbank", "craft", class_1802.field_8465, 2, 0),
        new Def("anvil", "Amboss", "anvil", class_1802.field_8782, 2, 1),
    };
    private static final int SIZE = 22;     // Größe eines Knopfs (Ebene A)
    /**
     * With 7 columns this gives a row width of 7 * 25 - 3 = 172 px in defX.
     */
    private static final int STEP = 25;     // Raster: SIZE + 3
    private static final int CRAFT = 20;    // Größe der Werkbank-/Amboss-Knöpfe (Ebene B)

    /**
     * Public arrange-mode flag; render clears it when the current screen is not editScreen, and
     * the "Fertig" button clears it and saves.
     */
    public static boolean edit = false;
    /** Anordnen für das NÄCHSTE geöffnete Inventar einschalten */
    private static boolean pendingEdit = false;

    /**
     * Only sets a flag; the next render on a class_490 screen consumes it and ties arrange mode to
     * that screen.
     */
    public static void startEditNextInventory() { pendingEdit = true; }
    /**
     * Screen that arrange mode belongs to, compared by identity in render.
     */
    private static Object editScreen = null;

    /**
     * One lazily created class_1799 per Def id, reused every frame by stack().
     */
    private static final Map<String, class_1799> STACKS = new HashMap<>();

    /**
     * Window left, top, width and height from the last render that passed the shortcutsShown
     * check; box, defX, onDrag and snap compute with these values.
     */
    private static int gl, gt, gw, gh;
    /**
     * True only if render drew the shortcut row this frame; when false, onClick handles nothing
     * but the job button.
     */
    private static boolean shown = false;

    // Knöpfe und Job-Box des letzten Frames, null wenn nicht gezeichnet
    private static int[] editBtn = null, doneBtn = null, resetBtn = null, notesBtn = null, jobBox = null;
    /**
     * Default job-button position, recomputed on each draw; onDrag subtracts it to get the stored
     * offset.
     */
    private static int jobDefX, jobDefY;
    /**
     * Last screen passed to render; when it changes, any drag still running is dropped.
     */
    private static Object lastScreen = null;
    private static class_1799 jobIcon = null;

    private static String dragId = null;   // null | "settings" | "speedpanel" | "invvalue" | "jobbtn3" | Def-Id
    /**
     * Pointer offset inside the grabbed box at press time, so the box moves with the pointer
     * instead of jumping its corner onto it.
     */
    private static int grabX, grabY;

    /**
     * An id with no stored offset counts as 0; index 0 holds x and index 1 holds y.
     */
    public static int dx(String id) { int[] o = OpcoreConfig.shortcutPos.get(id); return o == null ? 0 : o[0]; }
    public static int dy(String id) { int[] o = OpcoreConfig.shortcutPos.get(id); return o == null ? 0 : o[1]; }
    public static boolean hidden(String id) { return OpcoreConfig.shortcutHidden.contains(id); }
    public static void toggle(String id) {
        // remove reports whether the id was present; when it was not, the id is added, so each
        // call flips the state.
        if (!OpcoreConfig.shortcutHidden.remove(id)) OpcoreConfig.shortcutHidden.add(id);
    }

    /** Wieviel Platz die sichtbaren Knöpfe über dem Inventar brauchen (Höhe, px) */
    public static int topExtra() {
        if (!OpcoreConfig.shortcutsShown) return 0;
        // rows becomes 1 if any group-0 button is visible and 2 if any group-1 button is visible,
        // even when all of group 0 is hidden; group 2 sits inside the window and is not counted.
        // One row gives 26 px, two rows give 51 px.
        int rows = 0;
        for (Def d : DEFS) if (d.group() == 0 && !hidden(d.id())) rows = Math.max(rows, 1);
        for (Def d : DEFS) if (d.group() == 1 && !hidden(d.id())) rows = 2;
        return rows == 0 ? 0 : rows * STEP + 1;   // +1 Puffer
    }

    /**
     * 20 px for group 2, 22 px for the rows.
     */
    private static int size(Def d) { return d.group() == 2 ? CRAFT : SIZE; }

    /** Standardposition relativ zur Inventarecke links oben */
    private static int defX(Def d) {
        // Group 2 ignores gw and sits at x 128 and 150 relative to the window, 22 px apart.
        if (d.group() == 2) return 128 + d.col() * 22;
        // zentriert über dem Inventar
        int rowW = 7 * STEP - 3;
        // Example: with gw 176, (176 - 172) / 2 = 2, so col 3 lands at 2 + 75 = 77.
        return (gw - rowW) / 2 + d.col() * STEP;
    }
    private static int defY(Def d) {
        if (d.group() == 2) return 62;
        // In vanilla style, base is -0 - 22 - 4 = -26 and group 1 sits at -51; the themed style
        // also moves both rows up by the header height.
        int base = -(InventoryTheme.useVanilla() ? 0 : InventoryTheme.HEADER) - SIZE - 4;   // Ebene A direkt über dem Fenster
        return d.group() == 0 ? base : base - STEP;   // Ebene A2 obendrüber
    }

    /** Effektive Box (x, y, size, size) im aktuellen Bildschirm, am Rand eingefangen */
    private static int[] box(Def d, int sw, int sh) {
        // The result is the default plus the stored offset, then clamped so the whole box stays on
        // screen.
        int s = size(d);
        int x = gl + defX(d) + dx(d.id()), y = gt + defY(d) + dy(d.id());
        x = Math.max(0, Math.min(sw - s, x));
        // If the screen is smaller than the box, min gives a negative value and max pulls it back
        // to 0.
        y = Math.max(0, Math.min(sh - s, y));
        return new int[] {x, y, s, s};
    }

    private static class_1799 stack(Def d) {
        // Creates the stack only the first time an id is asked for.
        return STACKS.computeIfAbsent(d.id(), k -> new class_1799(d.icon()));
    }

    /** Knopfrahmen: Vanilla-Optik mit hartem Rand, sonst Theme-Kasten */
    public static void drawBox(class_332 g, int x, int y, int w, int h, boolean hover) {
        // Rectangles are painted in order, each over the last: a black outline, the fill, lighter
        // strips at the top and left, and darker strips at the bottom and right; hover lightens
        // the fill and the light strips.
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + h, 0xFF000000);
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, hover ? 0xFF8C8C8C : 0xFF6F6F6F);
            g.method_25294(x + 1, y + 1, x + w - 1, y + 2, hover ? 0xFFC8C8C8 : 0xFFB0B0B0);
            g.method_25294(x + 1, y + 1, x + 2, y + h - 1, hover ? 0xFFC8C8C8 : 0xFFB0B0B0);
            g.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF3C3C3C);
            g.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFF3C3C3C);
        } else {
            // im Akzent eingefärbt, bei Hover kräftiger
            int acc = InventoryTheme.uiAccent();
            // The fill is mixed from the bar colour toward the accent by 0.12, or 0.32 on hover;
            // on hover the border also takes the accent.
            InventoryTheme.uiBox(g, x, y, w, h,
                    OpcoreTheme.mix(InventoryTheme.uiBar(), acc,
                            hover ? 0.32f : 0.12f),
                    hover ? acc : InventoryTheme.uiBorder());
        }
    }

    /** Zeichnet die Knöpfe über dem eigenen Inventar */
    public static void render(class_332 g, class_465<?> cs,
                              int l, int t, int w, int h, int mx, int my) {
        var mc = class_310.method_1551();
        // Every hit box is cleared before any early return, so boxes from an older frame or screen
        // can never take a click.
        shown = false; notesBtn = null; resetBtn = null; doneBtn = null; editBtn = null; jobBox = null;
        if (lastScreen != cs) { lastScreen = cs; dragId = null; }   // neuer Screen, Ziehen ist ungültig
        // Draws nothing, not even the job button, unless cs is the current screen and a class_490.
        if (mc.field_1755 != cs || !(cs instanceof class_490)) return;

        // Consumes the request from startEditNextInventory here, binding arrange mode to this
        // screen.
        if (pendingEdit) { pendingEdit = false; edit = true; editScreen = cs; }
        // Arrange mode does not carry over to another screen.
        if (edit && editScreen != cs) edit = false;

        // Job-Statistik-Knopf auch dann, wenn die Befehlsknöpfe ausgeblendet sind
        drawJobButton(g, cs, l, t, w, h, mx, my);
        // With the shortcuts turned off and arrange mode off, only the job button is drawn; shown
        // stays false, and gl..gh keep their previous values.
        if (!OpcoreConfig.shortcutsShown && !edit) return;
        gl = l; gt = t; gw = w; gh = h; shown = true;
        var font = mc.field_1772;
        class_2561 tip = null;
        for (Def d : DEFS) {
            boolean hid = hidden(d.id());
            if (hid && !edit) continue;           // Ausgeblendete Knöpfe nur im Anordnen-Modus
            // Clamping uses the screen's size, not the window's.
            int[] b = box(d, cs.field_22789, cs.field_22790);
            boolean hover = in(b, mx, my);
            drawBox(g, b[0], b[1], b[2], b[3], hover);
            // Centres a 16 px icon: the offset is 3 for a 22 px box and 2 for a 20 px box.
            int ix = b[0] + (b[2] - 16) / 2, iy = b[1] + (b[3] - 16) / 2;
            g.method_51427(stack(d), ix, iy);
            // Hidden buttons reach this point only in arrange mode, because the loop skips them
            // otherwise.
            if (hid) g.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], 0xB0000000);   // Ausgeblendet = abgedunkelt
            if (edit) {
                // Frame colour in arrange mode: grey for hidden buttons, otherwise yellow in
                // vanilla style or the theme accent.
                int c = hid ? 0xFF808080 : (InventoryTheme.useVanilla() ? 0xFFFFFF55 : InventoryTheme.uiAccent());
                Ui.frame(g, b[0], b[1], b[2], b[3], c);
            }
            // If several boxes are hovered, the last Def in the array wins; no tooltip is shown
            // while something is dragged.
            if (hover && dragId == null) { tip = class_2561.method_43470(d.label() + (hid ? " (aus)" : "")); }
        }

        // Knöpfe neben dem Einstellungs-Knopf
        int[] sb = SettingsButton.box();
        // With no settings-button box, none of the "Anordnen", "Notizen", "Fertig" or
        // "Zurücksetzen" buttons is drawn, so none can be clicked.
        if (sb != null) {
            int by = sb[1], bh = sb[3];
            if (!edit) {
                // Width is the text plus 7 px of padding on each side, which matches the text
                // drawn at x + 7.
                int bw = font.method_1727("Anordnen") + 14;
                int x = leftOf(sb, bw, 0, cs.field_22789);
                editBtn = new int[] {x, by, bw, bh};
                drawBox(g, x, by, bw, bh, in(editBtn, mx, my));
                g.method_25303(font, "Anordnen", x + 7, by + (bh - 9) / 2 + 1, 0xFFFFFFFF);
                // "Notizen" neben "Anordnen" (nicht im Anordnen-Modus)
                int nw = font.method_1727("Notizen") + 14;
                // Example: with "Anordnen" at x 200 left of the settings button and nw 50,
                // "Notizen" goes to 146.
                int nx = (x < sb[0]) ? x - nw - 4 : x + bw + 4;       // links vom Anordnen-Knopf, wenn der links steht, sonst rechts
                // Fallback to the right, clamped so the button stays inside the screen width.
                if (nx < 2) nx = Math.min(cs.field_22789 - nw, x + bw + 4);  // kein Platz: rechts des Anordnen-Knopfs
                notesBtn = new int[] {nx, by, nw, bh};
                drawBox(g, nx, by, nw, bh, in(notesBtn, mx, my));
                g.method_25303(font, "Notizen", nx + 7, by + (bh - 9) / 2 + 1, 0xFFFFFFFF);
            } else {
                // "Fertig" + "Zurücksetzen" links des Einstellungs-Knopfs
                int bw = font.method_1727("Fertig") + 14, rw = font.method_1727("Zurücksetzen") + 14;
                // Reserves rw + 4 px so that "Zurücksetzen" also fits to the left; without that
                // room, "Fertig" goes to the right of the settings button.
                int x = leftOf(sb, bw, rw + 4, cs.field_22789);
                doneBtn = new int[] {x, by, bw, bh};
                drawBox(g, x, by, bw, bh, in(doneBtn, mx, my));
                g.method_25303(font, "Fertig", x + 7, by + (bh - 9) / 2 + 1, 0xFF8CFF8C);
                // "Zurücksetzen" goes left of "Fertig" only when "Fertig" sits left of the
                // settings button and at least 2 px stay free; otherwise it goes to the right of
                // "Fertig".
                int rx = (x < sb[0] && x - rw - 4 >= 2) ? x - rw - 4 : x + bw + 4;
                resetBtn = new int[] {rx, by, rw, bh};
                drawBox(g, rx, by, rw, bh, in(resetBtn, mx, my));
                g.method_25303(font, "Zurücksetzen", rx + 7, by + (bh - 9) / 2 + 1, 0xFFFFFFFF);

                // Erklärung ganz oben mittig
                String hint = "Anordnen: Ziehen = verschieben (rastet ein, Shift = frei), Rechtsklick = ein/aus. Enderkiste: an der Kopfleiste ziehen.";
                // The hint is centred, but its x never drops below 4 on narrow screens.
                int hw = font.method_1727(hint), hx = Math.max(4, (cs.field_22789 - hw) / 2);
                Ui.row(g, hx - 5, 1, hx + hw + 5, 15, 3);
                g.method_25303(font, hint, hx, 4, 0xFFFFFFFF);
            }
        }
        // Guide lines are drawn only while dragging in arrange mode.
        if (edit && dragId != null) drawGuides(g, cs.field_22789, cs.field_22790);
        // The tooltip is drawn last so it lies on top of the buttons.
        if (tip != null) g.method_51434(font, List.of(tip), mx, my);
    }

    /** Job-Statistik-Knopf über dem Einstellungs-Knopf; im Anordnen-Modus verschiebbar. */
    private static void drawJobButton(class_332 g, class_465<?> cs,
                                       int l, int t, int iw, int ih, int mx, int my) {
        // Read before the enabled check, so layout is the same whichever branch is taken below.
        var sb0 = SettingsButton.box();
        if (!OpcoreConfig.jobStatsEnabled) return;   // Job-Stats in der Config aus -- Knopf weg
        // Runs on every drawn frame while job stats are on; jobbtn3 is the only job-button id that
        // onDrag, snap and draggedBox handle.
        OpcoreConfig.shortcutHidden.remove("jobbtn3");  // nie ausblenden
        OpcoreConfig.shortcutPos.remove("jobbtn2");     // alte Schlüssel entfernen
        OpcoreConfig.shortcutHidden.remove("jobbtn2");
        OpcoreConfig.shortcutPos.remove("jobstats");
        OpcoreConfig.shortcutPos.remove("jobbtn");
        OpcoreConfig.shortcutHidden.remove("jobbtn");
        // Nie ausgeblendet
        OpcoreConfig.shortcutHidden.remove("jobstats");
        // hid is always false here, so the darkening and the grey frame below never apply to the
        // job button.
        boolean hid = false;
        var font = class_310.method_1551().field_1772;
        String label = "Job-Statistik";
        // The 28 px extra leaves room for the icon at x + 4 and the label at x + 24; the height
        // follows the settings button, or 20 px without it.
        int w = font.method_1727(label) + 28, h = sb0 != null ? sb0[3] : 20;
        // Standardlage über dem Einstellungs-Knopf, rechtsbündig; ohne ihn über der Inventarecke
        if (sb0 != null) {
            // Right edge lines up with the settings button's right edge, 4 px above it.
            jobDefX = sb0[0] + sb0[2] - w;
            jobDefY = sb0[1] - h - 4;
        } else {
            jobDefX = l;
            jobDefY = t - h - 4;
        }
        // Same clamping as box(): default plus stored offset, kept inside the screen.
        int x = Math.max(0, Math.min(cs.field_22789 - w, jobDefX + dx("jobbtn3")));
        int y = Math.max(0, Math.min(cs.field_22790 - h, jobDefY + dy("jobbtn3")));
        jobBox = new int[] {x, y, w, h};
        Diag.log("jobstats-box", 3, "Job-Statistik-Knopf bei x=" + x + " y=" + y + " (Standard " + jobDefX + "," + jobDefY + ", Verschiebung " + dx("jobbtn3") + "," + dy("jobbtn3") + ") Fenster " + cs.field_22789 + "x" + cs.field_22790);
        boolean hover = in(jobBox, mx, my);
        drawBox(g, x, y, w, h, hover);
        // Created once, on the first draw.
        if (jobIcon == null) jobIcon = new class_1799(class_1802.field_8335);
        g.method_51427(jobIcon, x + 4, y + (h - 16) / 2);
        g.method_25303(font, label, x + 24, y + (h - 9) / 2 + 1, 0xFFFFFFFF);
        if (hid) g.method_25294(x, y, x + w, y + h, 0xB0000000);
        // In arrange mode a frame is drawn instead of the tooltip.
        if (edit) {
            int c = hid ? 0xFF808080 : (InventoryTheme.useVanilla() ? 0xFFFFFF55 : InventoryTheme.uiAccent());
            Ui.frame(g, x, y, w, h, c);
        } else if (hover && dragId == null) {
            g.method_51434(font,
                    List.of(class_2561.method_43470("Job-Statistik: Geld, XP und Zeit pro Job")), mx, my);
        }
    }

    /** Links vom Einstellungs-Knopf, wenn dort (samt extra) Platz ist, sonst rechts davon */
    private static int leftOf(int[] sb, int bw, int extra, int screenW) {
        int x = sb[0] - bw - 4;
        // Example: with sb x 300 and bw 60, x = 236 stays left; with sb x 40, x = -24 fails, so
        // the button goes to 40 + width + 4, clamped to screenW - bw.
        return (x - extra >= 2) ? x : Math.min(screenW - bw, sb[0] + sb[2] + 4);
    }

    /** Maus im Rechteck */
    private static boolean in(int[] b, double x, double y) {
        // Right and bottom edges are excluded; a null box never matches, so boxes cleared by
        // render take no clicks.
        return b != null && x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    /** Klick auf den Job-Statistik-Knopf: links öffnet die Statistik, im Anordnen-Modus beginnt das Ziehen. */
    public static boolean onJobClick(class_11909 event) {
        var mc = class_310.method_1551();
        // Needs a jobBox from this frame and a class_490 as the current screen; the screen is
        // passed on to JobStatsScreen.
        if (jobBox == null || !(mc.field_1755 instanceof class_490 iw)) return false;
        if (!in(jobBox, event.comp_4798(), event.comp_4799())) return false;
        int jb = event.method_74245();
        Diag.log("jobstats-click", 20, "Klick auf Job-Statistik-Knopf Taste=" + jb + " Anordnen=" + edit);
        if (edit) {
            // Anordnen: der Job-Knopf darf verschoben werden (Ziehen-Markierung setzen)
            if (jb == 0) { dragId = "jobbtn3"; grabX = (int) event.comp_4798() - jobBox[0]; grabY = (int) event.comp_4799() - jobBox[1]; }
            return jb == 0;
        }
        if (jb == 0) {
            // If the screen cannot be opened, the error is logged and the left click still counts
            // as handled.
            try {
                mc.method_1507(new JobStatsScreen(iw));
                Diag.log("jobstats-open", 10, "Job-Statistik-Fenster geoeffnet");
            } catch (Throwable t) {
                Diag.log("jobstats-error", 5, "Job-Statistik konnte nicht geoeffnet werden: " + t);
            }
        }
        return jb == 0;
    }

    /** Maus gedrückt: Knopf unter dem Zeiger wählen (Rechtsklick = aus/ein im Anordnen-Modus) */
    public static boolean onClick(class_11909 event) {
        var mc = class_310.method_1551();
        // The job button is tried first, even when the shortcut row is not shown.
        if (onJobClick(event)) return true;
        if (!shown || !(mc.field_1755 instanceof class_490 cs)) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        int btn = event.method_74245();
        // Knöpfe neben dem Einstellungs-Knopf
        if (btn == 0) {
            if (in(notesBtn, mx, my)) { mc.method_1507(new NotesScreen(cs)); return true; }
            // Enters arrange mode at once, without going through pendingEdit.
            if (in(editBtn, mx, my))  { edit = true; editScreen = cs; return true; }
            if (in(doneBtn, mx, my))  { edit = false; OpcoreConfig.save(); return true; }
            if (in(resetBtn, mx, my)) {
                // Clears every offset and every hidden id, including those of the settings button,
                // the panels and the job button.
                OpcoreConfig.shortcutPos.clear(); OpcoreConfig.shortcutHidden.clear(); OpcoreConfig.save(); return true;
            }
        }
        if (!edit) {
            // With mc.method_1562() null, no command is sent and the click is not consumed.
            if (btn == 0 && mc.method_1562() != null) {
                // Visible buttons only, first match in array order; hidden ones cannot be clicked
                // outside arrange mode.
                for (Def d : DEFS) if (!hidden(d.id()) && in(box(d, cs.field_22789, cs.field_22790), mx, my)) {
                    // Werkbank: Befehl kommt von ContainerTools
                    mc.method_1562().method_45730(d.cmd().equals("craft")
                            ? ContainerTools.workbenchCommand()
                            : d.cmd());
                    return true;
                }
            }
            return false;   // sonst an den Schirm weiterreichen
        }
        // Anordnen: auch die Panels lassen sich ziehen
        if (btn == 0 && SpeedPanel.box != null
                && in(SpeedPanel.box, mx, my)) {
            dragId = "speedpanel"; grabX = (int) mx - SpeedPanel.box[0];
            grabY = (int) my - SpeedPanel.box[1];
            return true;
        }
        if (btn == 0 && ContainerValuePanel.invBox != null
                && in(ContainerValuePanel.invBox, mx, my)) {
            dragId = "invvalue"; grabX = (int) mx - ContainerValuePanel.invBox[0];
            grabY = (int) my - ContainerValuePanel.invBox[1];
            return true;
        }
        // Anordnen: Knöpfe (oberster zuerst = zuletzt gezeichnet) und Einstellungs-Knopf
        for (int i = DEFS.length - 1; i >= 0; i--) {
            Def d = DEFS[i];
            int[] b = box(d, cs.field_22789, cs.field_22790);
            if (in(b, mx, my)) {
                // Button 1 toggles visibility and saves at once.
                if (btn == 1) { toggle(d.id()); OpcoreConfig.save(); return true; }
                if (btn == 0) { dragId = d.id(); grabX = (int) mx - b[0]; grabY = (int) my - b[1]; return true; }
            }
        }
        int[] sb = SettingsButton.box();
        // The settings button is checked last, so shortcut buttons lying over it take priority.
        if (btn == 0 && in(sb, mx, my)) { dragId = "settings"; grabX = (int) mx - sb[0]; grabY = (int) my - sb[1]; return true; }
        return false;
    }

    /** Maus gezogen: verschiebt den gemerkten Knopf und speichert den Versatz zur Standardlage */
    public static boolean onDrag(class_11909 event) {
        if (dragId == null) return false;
        // New top-left is the pointer minus the grab offset taken at press time.
        int nx = (int) event.comp_4798() - grabX, ny = (int) event.comp_4799() - grabY;
        int[] snapped = snap(nx, ny);   // MAGNET: rastet an Geschwistern/Fensterkanten ein, Shift = frei
        nx = snapped[0]; ny = snapped[1];
        int ddx, ddy;
        // Each target stores its offset from its own default, so the stored value stays valid when
        // the window or the screen moves.
        if (dragId.equals("settings")) { ddx = nx - SettingsButton.defaultX(); ddy = ny - SettingsButton.defaultY(); }
        else if (dragId.equals("speedpanel")) { ddx = nx - SpeedPanel.defX; ddy = ny - SpeedPanel.defY; }
        else if (dragId.equals("invvalue")) { ddx = nx - ContainerValuePanel.invDefX; ddy = ny - ContainerValuePanel.invDefY; }
        else if (dragId.equals("jobbtn3")) { ddx = nx - jobDefX; ddy = ny - jobDefY; }
        else {
            Def d = null;
            for (Def x : DEFS) if (x.id().equals(dragId)) d = x;
            // An unknown id still consumes the drag but stores nothing.
            if (d == null) return true;
            // Versatz RELATIV zum Standard -- so bleibt die Standardlage fest, egal wohin das Fenster rutscht
            ddx = nx - (gl + defX(d)); ddy = ny - (gt + defY(d));
        }
        // Updated on each drag event so the next render shows the new spot; saving happens in
        // onRelease.
        OpcoreConfig.shortcutPos.put(dragId, new int[] {ddx, ddy});
        return true;
    }

    // --- MAGNET: richtet gezogene Knöpfe an Geschwistern und am Fenster aus ----------------
    private static long winHandle = 0L;
    /** Ist Shift gedrückt? Dann frei ziehen, ohne Magnet. */
    public static boolean shiftDown() {
        // The window handle is looked up once by reflection and cached; any failure returns false,
        // which leaves snapping on, and a failed lookup is tried again on the next call.
        try {
            if (winHandle == 0L) {
                Object w = class_310.method_1551().method_22683();
                Method m;
                try { m = w.getClass().getMethod("method_4490"); } catch (NoSuchMethodException e) { m = w.getClass().getMethod("getWindow"); }
                winHandle = (Long) m.invoke(w);
            }
            // Either Shift key counts.
            return GLFW.glfwGetKey(winHandle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(winHandle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        } catch (Throwable t) { return false; }
    }

    /**
     * Snapping happens only within 4 px; side-by-side docking keeps a 3 px gap.
     */
    private static final int SNAP = 4, GAP = 3;   // Einrastradius, Mindestabstand beim Andocken
    private static int guideX = -1, guideY = -1;  // Leitlinie (Bildschirm-px, -1 = keine)
    /** Löscht die Leitlinien. */
    public static void clearGuides() { guideY = -1; guideX = -1; }

    /** Box (x, y, w, h) des gerade gezogenen Knopfs; bei den Befehlsknöpfen zählt nur w/h */
    private static int[] draggedBox() {
        // For the rows only the size is used, because snap takes w and h from this box; the panel
        // boxes may be null, which turns snapping off.
        if (dragId == null) return null;
        switch (dragId) {
            case "settings" -> { return SettingsButton.box(); }
            case "speedpanel" -> { return SpeedPanel.box; }
            case "invvalue" -> { return ContainerValuePanel.invBox; }
            case "jobbtn3" -> { return jobBox; }
            default -> {
                for (Def d : DEFS) if (d.id().equals(dragId)) {
                    int s = size(d); return new int[] {0, 0, s, s};
                }
                return null;
            }
        }
    }

    /** Eingerastete Position der gezogenen Box; Ziele sind die übrigen Knöpfe, die Panels
     *  und das Inventarfenster. */
    private static int[] snap(int nx, int ny) {
        // Guide lines are reset each call, so a stale line is not drawn after moving away.
        guideY = -1; guideX = -1;
        int[] db = draggedBox();
        // No box or Shift held: the raw position is returned.
        if (db == null || shiftDown()) return new int[] {nx, ny};
        int w = db[2], h = db[3];
        List<int[]> others = new ArrayList<>();
        var mc = class_310.method_1551();
        // With no screen, the size is 0, and box() then clamps every button to 0,0.
        int sw = mc.field_1755 != null ? mc.field_1755.field_22789 : 0, sh = mc.field_1755 != null ? mc.field_1755.field_22790 : 0;
        // Hidden buttons are targets too, because boxes are computed for all DEFS.
        for (Def d : DEFS) if (!d.id().equals(dragId)) others.add(box(d, sw, sh));
        // The entry being dragged is left out by id so it never snaps to itself.
        int[][] extra = {
            dragId.equals("settings") ? null : SettingsButton.box(),
            dragId.equals("speedpanel") ? null : SpeedPanel.box,
            dragId.equals("invvalue") ? null : ContainerValuePanel.invBox,
            dragId.equals("jobbtn3") ? null : jobBox
        };
        for (int[] e : extra) if (e != null) others.add(e);
        // The window rectangle from the last render is always a target.
        others.add(new int[] {gl, gt, gw, gh});   // das Inventarfenster
        return snapRect(nx, ny, w, h, others);
    }

    /** Magnet gegen beliebige Zielboxen: pro Achse gewinnt die kleinste Abweichung
     *  (Kante/Mitte an Kante/Mitte oder Rücken an Rücken mit GAP Abstand). */
    public static int[] snapRect(int nx, int ny, int w, int h, List<int[]> others) {
        guideY = -1; guideX = -1;
        if (shiftDown()) return new int[] {nx, ny};
        // Starting at SNAP + 1 means only differences of 4 px or less are taken; strict < keeps
        // the first candidate on ties.
        int bestX = SNAP + 1, bestY = SNAP + 1;
        int ox = nx, oy = ny;
        int gx = -1, gy = -1;
        for (int[] o : others) {
            // x: linke Kante, Mitte, rechte Kante gegeneinander
            int[] mine = {nx, nx + w / 2, nx + w};
            int[] theirs = {o[0], o[0] + o[2] / 2, o[0] + o[2]};
            for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
                int dlt = theirs[j] - mine[i];
                if (Math.abs(dlt) < bestX) { bestX = Math.abs(dlt); ox = nx + dlt; gx = theirs[j]; }
            }
            // x: Rücken an Rücken
            int dl = o[0] + o[2] + GAP - nx, dr = o[0] - GAP - (nx + w);
            if (Math.abs(dl) < bestX) { bestX = Math.abs(dl); ox = nx + dl; gx = o[0] + o[2]; }
            if (Math.abs(dr) < bestX) { bestX = Math.abs(dr); ox = nx + dr; gx = o[0]; }
            // y: obere Kante, Mitte, untere Kante gegeneinander
            int[] mineY = {ny, ny + h / 2, ny + h};
            int[] theirsY = {o[1], o[1] + o[3] / 2, o[1] + o[3]};
            for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
                int dlt = theirsY[j] - mineY[i];
                if (Math.abs(dlt) < bestY) { bestY = Math.abs(dlt); oy = ny + dlt; gy = theirsY[j]; }
            }
            // y: Rücken an Rücken
            int du = o[1] + o[3] + GAP - ny, dd = o[1] - GAP - (ny + h);
            if (Math.abs(du) < bestY) { bestY = Math.abs(du); oy = ny + du; gy = o[1] + o[3]; }
            if (Math.abs(dd) < bestY) { bestY = Math.abs(dd); oy = ny + dd; gy = o[1]; }
        }
        // Without a candidate within SNAP, the input value stays and no guide is set for that
        // axis.
        if (bestX <= SNAP) guideX = gx; else ox = nx;
        if (bestY <= SNAP) guideY = gy; else oy = ny;
        Diag.log("snap", 15, "Einrasten: Eingabe " + nx + "/" + ny + " -> " + ox + "/" + oy + " (" + others.size() + " Ziele, Abstand x=" + bestX + " y=" + bestY + ")");
        return new int[] {ox, oy};
    }

    /** Zeichnet die Leitlinien über den ganzen Schirm */
    public static void drawGuides(class_332 g, int sw, int sh) {
        // Each guide is a 1 px semi-transparent line across the full screen height or width.
        if (guideX < 0 && guideY < 0) return;
        int c = 0xA0FF55FF;
        if (guideX >= 0) g.method_25294(guideX, 0, guideX + 1, sh, c);
        if (guideY >= 0) g.method_25294(0, guideY, sw, guideY + 1, c);
    }

    /** Maus losgelassen: Ziehen beenden und speichern */
    public static boolean onRelease() {
        // Returns false when no drag was active.
        if (dragId == null) return false;
        dragId = null;
        guideY = -1; guideX = -1;
        // Saves the offsets written by onDrag during the drag.
        OpcoreConfig.save();
        return true;
    }
}
