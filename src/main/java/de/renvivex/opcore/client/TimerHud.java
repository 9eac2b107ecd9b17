/*
 * Runs one countdown that a chat command, a hotkey and the menu screen all share, and draws it in
 * the HUD. All state is static. start moves IDLE to RUNNING, and toggle or pauseOnly switch
 * between RUNNING and PAUSED. tick turns RUNNING into DONE once the wall clock passes endAt, and
 * DONE falls back to IDLE after a fixed display time; stop returns to IDLE from any state.
 * register must run once to hook the tick, the HUD element and the command. Times are always
 * derived from System.currentTimeMillis, not counted per tick, so the HUD, tick and TimerScreen
 * read consistent values.
 */
package de.renvivex.opcore.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

/**
 * Countdown-Timer im HUD: per /timer-Befehl, Hotkey oder Menü steuerbar.
 * Bei Ablauf wird ein großer Hinweis eingeblendet und (optional) gepiept.
 */
@Environment(EnvType.CLIENT)
public final class TimerHud {
    private TimerHud() {}

    @Environment(EnvType.CLIENT)
    private enum State {IDLE, RUNNING, PAUSED, DONE}

    /**
     * While RUNNING only endAt, an absolute wall-clock deadline in ms, is authoritative; while
     * PAUSED only remainMs is. doneAt marks when DONE began.
     */
    private static State state = State.IDLE;
    private static long endAt = 0, remainMs = 0, doneAt = 0;
    /**
     * beeps counts warning sounds in the current DONE phase and lastBeep holds when the last one
     * played; tick resets both when DONE starts.
     */
    private static int beeps = 0;
    private static long lastBeep = 0;

    /** Nur die neue Drück-Flanke löst aus, Halten nicht. */
    private static boolean wasDown = false;
    /**
     * DONE_SHOW_MS is how long the expiry banner stays and beeping may continue; PAD is the
     * badge's inner margin in unscaled pixels.
     */
    private static final long DONE_SHOW_MS = 8_000L;
    private static final int PAD = 4;

    /**
     * Looked up lazily by keyDown; 0 means not found yet, so a failed lookup is simply retried on
     * the next call.
     */
    private static long windowHandle = 0L;

    public static void register() {
        // The tick handles the hotkey, deferred menu opening and expiry; the HUD element is drawn
        // after the vanilla misc overlays.
        ClientTickEvents.END_CLIENT_TICK.register(TimerHud::tick);
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                class_2960.method_60655("opcore", "timer"),
                TimerHud::renderHud);
        // "/timer" alone toggles like the menu's start button, the sub-literals stop, pause or
        // request the menu, and any other text is parsed as a duration.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> dispatcher.register(
                        ClientCommandManager.literal("timer")
                                .executes(ctx -> {
                                    toggle();
                                    return 1;
                                })
                                .then(ClientCommandManager.literal("stop").executes(ctx -> {
                                    stop();
                                    return 1;
                                }))
                                .then(ClientCommandManager.literal("pause").executes(ctx -> {
                                    pauseOnly();
                                    return 1;
                                }))
                                .then(ClientCommandManager.literal("menu").executes(ctx -> {
                                    openRequested = true;
                                    return 1;
                                }))
                                .then(ClientCommandManager.argument("zeit", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // greedyString takes the rest of the line, so "1h 30m"
                                            // with a space arrives as one string. A valid duration
                                            // is saved as the new default and restarts the
                                            // countdown even if one is already running; returning
                                            // 0 marks the command as failed.
                                            int s = parseSeconds(StringArgumentType.getString(ctx, "zeit"));
                                            if (s <= 0) {
                                                msg("§cUnbekannte Zeit. Beispiele: 5m, 1h30m, 90s, 5:00, 1:30:00 (nur Zahl = Minuten)");
                                                return 0;
                                            }
                                            OpcoreConfig.timerSeconds = s;
                                            OpcoreConfig.save();
                                            start();
                                            return 1;
                                        })))
        );
    }

    /** Menü-Wunsch aus Befehl oder Hotkey; geöffnet wird im Tick, sobald kein Screen offen ist. */
    private static boolean openRequested = false;

    public static boolean active() { return state == State.RUNNING || state == State.PAUSED; }

    public static boolean running() { return state == State.RUNNING; }

    public static boolean paused() { return state == State.PAUSED; }

    public static void start() {
        // Always restarts from the configured length, e.g. timerSeconds 300 gives remainMs 300000
        // and endAt now + 300000.
        remainMs = OpcoreConfig.timerSeconds * 1000L;
        endAt = System.currentTimeMillis() + remainMs;
        state = State.RUNNING;
    }

    /** Startet, pausiert oder setzt fort – je nach Zustand. */
    public static void toggle() {
        switch (state) {
            case IDLE, DONE -> start();
            case RUNNING -> pauseOnly();
            case PAUSED -> {
                // Resume: the time frozen by pauseOnly becomes a fresh deadline counted from now.
                endAt = System.currentTimeMillis() + remainMs;
                state = State.RUNNING;
            }
        }
    }

    public static void pauseOnly() {
        // Only a running timer can pause, so repeated calls leave the frozen remainMs untouched.
        if (state != State.RUNNING) return;
        // Clamped at 0 in case the deadline passed before the next tick noticed it.
        remainMs = Math.max(0, endAt - System.currentTimeMillis());
        state = State.PAUSED;
    }

    public static void stop() {
        // Also ends a DONE phase at once, so the banner and any remaining beeps stop.
        state = State.IDLE;
        beeps = 0;
    }

    private static void msg(String text) {
        class_310 mc = class_310.method_1551();
        // The message is silently dropped when field_1724 is null.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] " + text), true);
        }
    }

    private static long remaining() {
        // Live value while running, frozen value otherwise; in IDLE and DONE remainMs is whatever
        // the last run left behind.
        return state == State.RUNNING ? Math.max(0, endAt - System.currentTimeMillis()) : remainMs;
    }

    /** Liest "5m", "1h30m", "90s", "5:00", "1:30:00" — eine nackte Zahl sind Minuten. 0 = unbekannt. */
    public static int parseSeconds(String in) {
        if (in == null) return 0;
        // The comma becomes a decimal point so "1,5" reads like "1.5" in the bare-number form.
        String s = in.trim().toLowerCase().replace(',', '.');
        if (s.isEmpty()) return 0;
        try {
            long total;
            if (s.contains(":")) {// Doppelpunkt-Form
                // Each part multiplies the running total by 60: "1:30:00" gives ((1)*60+30)*60+0 =
                // 5400, "5:00" gives 300; more than three parts is rejected.
                String[] p = s.split(":");
                if (p.length > 3) return 0;
                total = 0;
                for (String x : p) total = total * 60 + Long.parseLong(x.trim());
            } else if (s.matches("\\d+(\\.\\d+)?")) {// nur Zahl = Minuten
                // Bare numbers are minutes and may carry a fraction: "1.5" gives 90 seconds, "5"
                // gives 300.
                total = Math.round(Double.parseDouble(s) * 60);
            } else {
                // "min" is listed before "m" so "5min" is not read as "5m" with "in" left over;
                // spaces between number and unit are allowed.
                Matcher m = Pattern.compile("(\\d+)\\s*(h|min|m|sek|s)").matcher(s);
                total = 0;                int end = 0;
                while (m.find()) {
                    // Every match must follow the previous one with only whitespace in between, so
                    // "1h x 30m" fails.
                    if (!s.substring(end, m.start()).isBlank()) return 0;// Fremdtext zwischen den Teilen
                    long v = Long.parseLong(m.group(1));
                    // "sek" and "s" fall to the default as plain seconds. Example "1h30m": 3600 +
                    // 1800 = 5400.
                    total += switch (m.group(2)) {
                        case "h" -> v * 3600;
                        case "m", "min" -> v * 60;
                        default -> v;
                    };
                    end = m.end();
                }
                // end stays 0 when no part matched, as with "abc".
                if (end == 0 || !s.substring(end).isBlank()) return 0;// nichts erkannt oder Rest übrig
            }
            // Caps at 99:59:59, that is 359999 seconds, and floors negative colon parts at 0; a 0
            // result makes callers report an unknown time.
            return (int) Math.max(0, Math.min(total, 99 * 3600L + 59 * 60 + 59));
        } catch (Exception e) {
            // Number-format errors, e.g. "5:x", also come back as 0.
            return 0;
        }
    }

    /** "05:00" · "1:05:30" — angebrochene Sekunden werden aufgerundet. */
    public static String format(long ms) {
        // Rounds up to whole seconds: 1 ms shows "00:01", 0 shows "00:00", 5400000 shows
        // "1:30:00"; the hour field appears only from one hour on.
        long s = (ms + 999) / 1000;
        long h = s / 3600, m = (s / 60) % 60, sec = s % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, sec) : String.format("%02d:%02d", m, sec);
    }

    /** Fragt die Taste direkt über GLFW ab; das Fenster-Handle wird per Reflection geholt. */
    private static boolean keyDown(class_310 mc, int code) {
        try {
            // The handle is fetched once; the second method name is tried only when the first does
            // not exist.
            if (windowHandle == 0L) {
                Object window = mc.method_22683();
                Method m;
                try {
                    m = window.getClass().getMethod("method_4490");
                } catch (NoSuchMethodException e) {
                    m = window.getClass().getMethod("getWindow");
                }
                windowHandle = (long) m.invoke(window);
            }
            // GLFW reports 1 for a pressed key; any failure, including in the lookup, counts as
            // not pressed.
            return GLFW.glfwGetKey(windowHandle, code) == 1;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void tick(class_310 mc) {
        // A timerKey of 0 or below disables the hotkey entirely, and wasDown is then not updated.
        if (OpcoreConfig.timerKey > 0) {
            boolean down = keyDown(mc, OpcoreConfig.timerKey);
            // Only a fresh press counts, and only with no screen open and field_1724 present. A
            // press while a screen is open still updates wasDown, so it is not replayed later.
            if (down && !wasDown && OpcoreConfig.timerEnabled && mc.field_1755 == null && mc.field_1724 != null) {
                // Umschalt links ODER rechts → Stopp statt Menü
                boolean shift = keyDown(mc, 340) || keyDown(mc, 344);
                if (shift) {
                    stop();
                } else {
                    openRequested = true;
                }
            }
            wasDown = down;
        }
        // A request from the command or hotkey waits here until field_1755 is null; opening with a
        // null parent means closing the menu returns to no screen.
        if (openRequested && mc.field_1755 == null) {
            openRequested = false;
            mc.method_1507(new TimerScreen(null));
        }
        long now = System.currentTimeMillis();
        // Expiry is checked once per tick, so DONE begins up to one tick after the deadline.
        if (state == State.RUNNING && now >= endAt) {
            state = State.DONE;
            doneAt = now;
            beeps = 0;
            // lastBeep 0 lets the first beep sound in this same tick.
            lastBeep = 0;
        }
        if (state == State.DONE) {
            // After 8 s the state returns to IDLE; the return skips beeping in that final tick.
            if (now - doneAt > DONE_SHOW_MS) {
                state = State.IDLE;
                return;
            }
            // At most 4 beeps at least 700 ms apart, so they fit in about the first 2.1 s of the 8
            // s banner; while field_1724 is null they are held back.
            if (OpcoreConfig.timerSound && beeps < 4 && now - lastBeep >= 700 && mc.field_1724 != null) {
                lastBeep = now;
                beeps++;
                Warnings.playWarnSound(mc);
            }
        }
    }

    private static float scale() {
        // timerScale is a percentage where 100 maps to 1.25, so 80 gives 1.0.
        return OpcoreConfig.timerScale / 100f * 1.25f;
    }

    /** Zahl: Weiß normal, ab 10 s Rot, bei Pause Gelb mit „II". */
    private static class_2561 line(long ms) {
        // The 10 s threshold is inclusive, so exactly 10000 ms already uses the warning color.
        class_124 color = state == State.PAUSED ? class_124.field_1054
                : ms <= 10_000 ? class_124.field_1061 : class_124.field_1068;
        class_2561 t = class_2561.method_43470(format(ms))
                .method_27695(color, class_124.field_1067);
        if (state == State.PAUSED) {
            t = t.method_27661().method_10852(class_2561.method_43470("  II")
                    .method_27692(class_124.field_1054));
        }
        return t;
    }


    /**
     * Returns scaled on-screen width and height; the unscaled formula must match the box built in
     * draw, e.g. text 30 px wide at scale 1.25 gives round(38 × 1.25) = 48 px.
     */
    public static int[] size(class_327 font, class_2561 c) {
        float s = scale();
        return new int[]{Math.round((font.method_27525(c) + 2 * PAD) * s),
                Math.round((font.field_2000 + 2 * PAD - 2) * s)};
    }

    /** Beispielanzeige "05:00", unabhängig von der realen Zeit. */
    public static class_2561 sample() {
        return class_2561.method_43470("05:00").method_27695(class_124.field_1068, class_124.field_1067);
    }

    /** Plakette + Zahl, skaliert; von Vorschau und HUD gemeinsam genutzt. */
    public static void draw(class_332 g, class_327 font, class_2561 c, int x, int y) {
        float s = scale();
        // Push and pop bracket translate and scale so later HUD drawing is unaffected; plate and
        // text are laid out in unscaled units from the origin.
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(s, s);
        int w = font.method_27525(c) + 2 * PAD, h = font.field_2000 + 2 * PAD - 2;
        Ui.plate(g, 0, 0, w, h, 0x88000000);
        g.method_51439(font, c, PAD, PAD, 0xFFFFFFFF, true);
        g.method_51448().popMatrix();
    }

    private static void renderHud(class_332 g, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without field_1724 or with the timer disabled, although tick keeps
        // counting.
        if (mc.field_1724 == null || !OpcoreConfig.timerEnabled) return;
        long now = System.currentTimeMillis();
        if (active()) {
            class_2561 c = line(remaining());
            int[] s = size(mc.field_1772, c);
            // Anchored timerRight pixels from the right edge; y is clamped so the badge stays
            // fully on screen, and both are floored at 0.
            int x = Math.max(0, g.method_51421() - s[0] - OpcoreConfig.timerRight);
            int y = Math.max(0, Math.min(OpcoreConfig.timerY, g.method_51443() - s[1]));
            draw(g, mc.field_1772, c, x, y);
        } else if (state == State.DONE) {
            // Position und Größe wie bei den Warnungen.
            float ws = OpcoreConfig.warnScale / 100f;
            // Opacity swings between 140 and 255 along a sine with a period of about 1 s (2π × 160
            // ms).
            int pulse = 140 + (int) (115 * (0.5 + 0.5 * Math.sin(now / 160.0)));// pulsierende Deckkraft
            Warnings.drawBig(g, mc.field_1772, "TIMER ABGELAUFEN!",
                    g.method_51421() / 2 + OpcoreConfig.warnDx,
                    g.method_51443() / 5 + OpcoreConfig.warnDy, 5 * ws, 0x55FF55, pulse);
        }
    }

    /** Name der Timer-Taste, mit dem rohen Code als letzte Ausweichlösung. */
    public static class_2561 keyLabel() {
        // Tries the GLFW layout name first, then a name through class_3675, and finally the raw
        // key number.
        int code = OpcoreConfig.timerKey;
        if (code <= 0) return class_2561.method_43470("Nicht belegt");
        try {
            String n = GLFW.glfwGetKeyName(code, 0);
            if (n != null && !n.isBlank()) return class_2561.method_43470(n.toUpperCase());
        } catch (Throwable ignored) {
        }
        try {
            return class_3675.class_307.field_1668.method_1447(code).method_27445();
        } catch (Throwable t) {
            return class_2561.method_43470("Taste " + code);
        }
    }

    public static String stateText() {
        // Feeds the status line of TimerScreen; the running and paused forms include the remaining
        // time.
        return switch (state) {
            case IDLE -> "Aus";
            case RUNNING -> "Läuft: " + format(remaining());
            case PAUSED -> "Pausiert: " + format(remaining());
            case DONE -> "Abgelaufen";
        };
    }
}
