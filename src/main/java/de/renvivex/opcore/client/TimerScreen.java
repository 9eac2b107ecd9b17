/*
 * Menu for the countdown kept by TimerHud, with a duration box, preset buttons that fill the box,
 * Start/Pause, Stop and Save buttons, and status and hotkey lines. Typed text is parsed into
 * OpcoreConfig.timerSeconds only by apply, which the start button also calls when no timer is
 * active. An active timer is paused or resumed instead, without reading the box. The start label
 * is refreshed every tick from TimerHud's state.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Timer-Menü: Zeitbox, Vorwahl-Knöpfe und Bedienung.
 * Der Start-Knopf zeigt, was er tut: „Start" / „Pause" / „Weiter".
 */
@Environment(EnvType.CLIENT)
public class TimerScreen extends class_437 {
    /**
     * PRESETS and PRESET_LABELS are paired by index and must stay the same length.
     */
    private static final int[] PRESETS = {60, 300, 600, 900, 1800, 3600, 7200};
    private static final String[] PRESET_LABELS = {"1 min", "5 min", "10 min", "15 min", "30 min", "1 h", "2 h"};

    /**
     * Screen to return to on close; null when opened from TimerHud's tick.
     */
    private final class_437 parent;
    private class_342 box;
    private class_4185 startBtn;
    /**
     * Panel bounds are computed in method_25426 and reused by method_25394 for drawing.
     */
    private int px, py, pw, ph;
    /**
     * Marks the last apply as unparseable; a preset click clears it, typing does not.
     */
    private boolean bad = false;

    public TimerScreen(class_437 parent) {
        super(class_2561.method_43470("Timer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 360×190 and keeps an 8 px margin per side on small windows, centred
        // in the window.
        pw = Math.min(360, this.field_22789 - 16);
        ph = Math.min(190, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;

        // On a re-init, e.g. after a resize, the old box's text is kept instead of being reset to
        // the saved duration.
        String keep = box != null ? box.method_1882() : fmt(OpcoreConfig.timerSeconds);
        this.box = new UiEditBox(this.field_22793, px + 10, py + 44, pw - 20, 18, class_2561.method_43470("Dauer"));
        this.box.method_1880(16);
        this.box.method_47404(class_2561.method_43470("z. B. 5m, 1h30m, 90s, 5:00"));
        this.box.method_1852(keep);
        method_37063(box);
        method_48265(box);
        Nav.add(this::method_37063, px, py, pw, null);

        // Vorwahl-Streifen.
        int n = PRESETS.length;
        // Seven presets share the row with 4 px gaps: for pw 360, (360 - 20 - 24) / 7 = 45 px
        // each.
        int w = (pw - 20 - (n - 1) * 4) / n;
        for (int i = 0; i < n; i++) {
            int sec = PRESETS[i];
            method_37063(class_4185.method_46430(class_2561.method_43470(PRESET_LABELS[i]), b -> {
                        // A preset only fills the box; nothing is saved until apply runs.
                        box.method_1852(fmt(sec));
                        bad = false;
                    })
                    .method_46434(px + 10 + i * (w + 4), py + 70, w, 18)
                    .method_46431());
        }

        // Bedienung: Start/Pause, Stopp, Dauer speichern.
        startBtn = method_37063(class_4185.method_46430(class_2561.method_43470("Start"),
                        b -> startOrToggle())
                .method_46434(px + 10, py + 100, (pw - 28) / 3, 20).method_46431());
        // Three equal buttons with 4 px gaps; at pw 360 each is 110 px wide, starting at px+10,
        // px+124 and px+238.
        method_37063(class_4185.method_46430(class_2561.method_43470("Stopp"), b -> TimerHud.stop())
                .method_46434(px + 14 + (pw - 28) / 3, py + 100, (pw - 28) / 3, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Dauer speichern"),
                        b -> apply())
                .method_46434(px + 18 + 2 * ((pw - 28) / 3), py + 100, (pw - 28) / 3, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), b -> method_25419())
                .method_46434(px + pw - 10 - 110, py + ph - 28, 110, 20).method_46431());
    }

    private static String fmt(int seconds) {
        // 300 becomes "05:00", which parseSeconds reads back as 300, so the box holds a parseable
        // value after apply.
        return TimerHud.format(seconds * 1000L);
    }

    /** Übernimmt und speichert den Eintrag; false bei unbekannter Zeit. */
    private boolean apply() {
        int s = TimerHud.parseSeconds(box.method_1882());
        // An unparseable entry leaves the saved duration unchanged and shows the error label.
        bad = s <= 0;
        if (bad) return false;
        OpcoreConfig.timerSeconds = s;
        OpcoreConfig.save();
        box.method_1852(fmt(s));// Eingabe in normierter Form anzeigen
        return true;
    }

    private void startOrToggle() {
        // While running or paused the box is ignored; a new duration only takes effect from IDLE
        // or DONE.
        if (TimerHud.active()) {
            TimerHud.toggle();
        } else if (apply()) {
            TimerHud.start();
        }
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Enter is consumed here, so the box never receives it.
        if (event.comp_4795() == 257 || event.comp_4795() == 335) {// Enter / Ziffernblock-Enter
            startOrToggle();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25393() {
        // Keeps the label in step with the timer, e.g. it returns to "Start" when the countdown
        // expires while the menu is open.
        startBtn.method_25355(class_2561.method_43470(
                !TimerHud.active() ? "Start" : TimerHud.paused() ? "Weiter" : "Pause"));
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(this.field_22793, "Timer", px + 10, py + 9, OpcoreTheme.accent(), false);
        g.method_51433(this.field_22793, "Dauer", px + 10, py + 33, 0xFFA0A0A8, false);
        if (bad) {
            g.method_51433(this.field_22793, "Unbekannte Zeit",
                    px + 10 + this.field_22793.method_1727("Dauer") + 8, py + 33, 0xFFFF6B6B, false);
        }
        g.method_51433(this.field_22793, "Status: " + TimerHud.stateText(), px + 10, py + 130, 0xFFFFFFFF, false);
        g.method_51433(this.field_22793, "Hotkey: " + TimerHud.keyLabel().getString()
                        + "  (öffnet den Timer, Umschalt + Taste = Stopp)",
                px + 10, py + 144, 0xFFA0A0A8, false);
        // Panel and texts are drawn first, then the widgets on top.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Hands back to parent, which may be null.
        this.field_22787.method_1507(parent);
    }
}
