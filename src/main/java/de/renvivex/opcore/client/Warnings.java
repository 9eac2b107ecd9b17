package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_9779;

/**
 * AFK-/Inventar-Warner der Client-Erweiterung.
 *
 * <p><b>AFK</b>: Erkannt über Spieler-Bewegung. Zusätzlich wertet der Client die im
 * Chat erscheinende Nachricht "Du bist AFK ... Belohnungen" über {@link #onMessage} aus.
 *
 * <p><b>Inventar-Warnung</b>: Voll-Modus setzt voraus, dass jeder der 36 Slots (Hotbar +
 * Hauptinventar) einen Gegenstand enthält; der Voll-Stapel-Modus verlangt zusätzlich, dass
 * jeder Stapel seine Maximal-Menge erreicht hat. Geprüft wird 1× pro Sekunde.
 */
@Environment(EnvType.CLIENT)
public final class Warnings {

    private Warnings() {}

    private static final long AFK_TIMEOUT_MS = 2500L;
    private static final long AFK_SOUND_INTERVAL_MS = 3000L;   // cooldown between repeated warn sounds

    private static boolean afk = false;                 // currently considered AFK

    private static long lastAfkMessage = 0;
    private static long lastAfkSound = 0;

    // ── Local movement detection: unchanged position for AFK_AFTER_MS ⇒ AFK warning. ─────────────────────────────────
    private static final long AFK_AFTER_MS = 300_000L;       // 5 min
    private static final long AFK_PRE_MS = 60_000L;          // warn this long before reaching it
    private static boolean preWarned = false;                // sound already played this idle stretch
    private static long lastMove = System.currentTimeMillis();
    private static double lx, ly, lz;
    private static boolean posInit = false;

    // ── Inventory-full warning. ──────────────────────────────────────────────────────────────────
    private static final long INV_SHOW_MS = 4_000L;
    private static int invTick = 0;
    private static long invLastWarn = 0;
    private static long invShownUntil = 0;

    public static void register() {
        // AFK chat message → compact HUD alert (raw message has § colour codes → strip them).
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages reach neither the JobTracker nor the AFK check.
            if (overlay) return;
            // Chat messages also feed the JobTracker.
            JobTracker.onChat(message);
            onMessage(message);
        });

        ClientTickEvents.END_CLIENT_TICK.register(Warnings::tick);
        // Drawn after the vanilla misc overlays.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                class_2960.method_60655("opcore", "warnings"), Warnings::renderHud);
    }

    /**
     * AFK detection via the server's chat message ("Du bist AFK ..."). Every message is also
     * forwarded to {@link RtpMenu#onMessage}.
     */
    public static void onMessage(class_2561 message) {
        // Removes each § together with the character after it.
        String plain = message.getString().replaceAll("§.", "");   // strip legacy colour codes
        if (plain.contains("Du bist AFK") && plain.contains("Belohnungen")) onAfkMessage();
        RtpMenu.onMessage(message);
    }

    private static void onAfkMessage() {
        if (!OpcoreConfig.afkWarningEnabled) return;
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        // Eine Meldung weniger als 3 s nach eigener Bewegung wird ignoriert.
        if (now - lastMove < 3000) return;
        lastAfkMessage = now;
        // Only the first message plays a sound. Later repeats come from tick.
        if (!afk) {
            afk = true;
            lastAfkSound = now;
            if (OpcoreConfig.afkSoundEnabled) playWarnSound(mc);
        }
    }

    /**
     * Runs after every client tick. Without a player, all AFK state is reset, and posInit=false
     * makes the first position seen afterwards count as a move, which restarts the idle clock.
     */
    private static void tick(class_310 mc) {
        if (mc.field_1724 == null) {
            afk = false;
            posInit = false;
            preWarned = false;
            return;
        }
        long now = System.currentTimeMillis();

        // ── local movement detection (any position change resets) ──
        double px = mc.field_1724.method_23317(), py = mc.field_1724.method_23318(), pz = mc.field_1724.method_23321();
        // Exact double comparison, so any change in position counts as movement, however small.
        if (!posInit || px != lx || py != ly || pz != lz) {
            posInit = true; lx = px; ly = py; lz = pz;
            lastMove = now;
            // This also clears an AFK state that came from the server chat message.
            afk = false; // re-arm: next idle stretch may warn again
            preWarned = false; // re-arm: next idle stretch warns again near 5 min
        }
        // one-time sound warning at 4 of 5 minutes of local idleness
        if (!afk && !preWarned && OpcoreConfig.afkWarningEnabled && now - lastMove >= AFK_AFTER_MS - AFK_PRE_MS) {
            preWarned = true;
            if (OpcoreConfig.afkSoundEnabled) playWarnSound(mc);
        }
        // switch AFK on once locally after 5 minutes
        if (!afk && OpcoreConfig.afkWarningEnabled && now - lastMove >= AFK_AFTER_MS) {
            // lastAfkSound is set here so the first repeat comes 3 s after this sound, not on the
            // next tick.
            afk = true;
            lastAfkSound = now;
            if (OpcoreConfig.afkSoundEnabled) playWarnSound(mc);
        }

        // repeated ding every 3 s while AFK
        if (afk && OpcoreConfig.afkWarningEnabled && now - lastAfkSound >= AFK_SOUND_INTERVAL_MS) {
            lastAfkSound = now;
            if (OpcoreConfig.afkSoundEnabled) playWarnSound(mc);
        }

        // ── inventory detection once per second ──
        if (++invTick >= 20) {
            invTick = 0;
            checkInventory(mc, now);
        }
    }

    private static void checkInventory(class_310 mc, long now) {
        if (!OpcoreConfig.invWarningEnabled) return;
        if (!isInventoryFull(mc)) return;
        // The long literal keeps the multiplication in long: 5 minutes gives 300_000 ms. A value
        // of 0 warns on every check while the inventory stays full.
        long interval = OpcoreConfig.invIntervalMinutes * 60_000L;
        // invLastWarn starts at 0, so the first full detection warns at once.
        if (now - invLastWarn < interval) return;
        invLastWarn = now;
        invShownUntil = now + INV_SHOW_MS;
        if (OpcoreConfig.invSoundEnabled) playWarnSound(mc);
    }

    /** Vollständig (Schnelllisten-Variante) oder randvoll (Voll-Stapel-Variante) je nach Modus. */
    private static boolean isInventoryFull(class_310 mc) {
        // Any invMode other than 1 only requires every slot to be occupied.
        boolean fullStacksOnly = OpcoreConfig.invMode == 1;
        // Only slots 0..35 are checked; nothing past index 35 counts.
        for (int i = 0; i < 36; i++) {
            class_1799 s = mc.field_1724.method_31548().method_5438(i);
            if (s.method_7960()) return false;
            // In full-stacks mode a stack below its own maximum count makes the inventory not
            // full.
            if (fullStacksOnly && s.method_7947() < s.method_7914()) return false;
        }
        return true;
    }

    private static void renderHud(class_332 g, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        class_327 font = mc.field_1772;

        float k = OpcoreConfig.warnScale / 100f;
        int centerX = g.method_51421() / 2 + OpcoreConfig.warnDx;
        int y = g.method_51443() / 5 + OpcoreConfig.warnDy;

        // Pulses between 140 and 255. sin(now/160) repeats about every 1005 ms.
        int alpha = 140 + (int) (115 * (0.5 + 0.5 * Math.sin(now / 160.0)));

        // Countdown on the way to AFK: shown during the last minute of idleness —
        // a player moving regularly never sees it.
        if (!afk && OpcoreConfig.afkWarningEnabled && now - lastMove >= AFK_AFTER_MS - AFK_PRE_MS) {
            // Rounds up to whole seconds: 59_001 ms left gives 60, shown as "AFK in 1:00". The
            // clamp covers frames drawn after 5 minutes but before tick sets afk.
            long left = Math.max(0, (AFK_AFTER_MS - (now - lastMove) + 999) / 1000);
            drawBig(g, font, String.format("AFK in %d:%02d", left / 60, left % 60), centerX, y, 4f * k, 0xFFDD55, 255);
            // Each block moves y down by its scaled height, so the countdown, AFK, inventory and
            // reminder blocks stack without overlap.
            y += (int) (45 * k);
            drawBig(g, font, "Bewege dich, um nicht AFK zu gehen!", centerX, y, 1.4f * k, 0xFFFFFF, 255);
            y += (int) (28 * k);
        }

        // BIG "! AFK !" — local idle (5 min) OR the server chat message.
        if (afk && OpcoreConfig.afkWarningEnabled) {
            drawBig(g, font, "! AFK !", centerX, y, 6f * k, 0xFF5555, alpha);
            y += (int) (60 * k);
            drawBig(g, font, "Du erhältst keine Belohnungen!", centerX, y, 1.6f * k, 0xFFFFFF, 255);
            y += (int) (28 * k);
        }

        // Turning the option off hides a banner that is still running.
        if (now < invShownUntil && OpcoreConfig.invWarningEnabled) {
            drawBig(g, font, "INVENTAR VOLL!", centerX, y, 5f * k, 0xFFAA00, alpha);
            y += (int) (60 * k);
        }

        // Daily-quest reminders stack below the warnings in the same alert block.
        DailyReminder.render(g, font, centerX, y, k, alpha);
    }

    /** Pixel size of the AFK style — for the layout-editor thumbnail. */
    public static int[] previewSize(class_327 font) {
        float k = OpcoreConfig.warnScale / 100f;
        int w = (int) (font.method_27525(class_2561.method_43470("! AFK !").method_27692(class_124.field_1067)) * 6f * k);
        // Height is the big line (60k) plus room for the subtitle (14k). Both sizes are floored at
        // 20 px.
        return new int[]{Math.max(20, w), Math.max(20, (int) (60 * k + 14 * k))};
    }

    /** Same style for the layout-editor thumbnail (full opacity). */
    public static void drawPreview(class_332 g, class_327 font, int centerX, int y) {
        float k = OpcoreConfig.warnScale / 100f;
        drawBig(g, font, "! AFK !", centerX, y, 6f * k, 0xFF5555, 255);
        drawBig(g, font, "Du erhältst keine Belohnungen!", centerX, y + (int) (60 * k), 1.6f * k, 0xFFFFFF, 255);
    }

    static void drawBig(class_332 g, class_327 font, String text, int centerX, int y, float scale, int rgb, int alpha) {
        // The width is measured on this formatted component, so it matches what is drawn.
        class_2561 c = class_2561.method_43470(text).method_27692(class_124.field_1067);
        // Verkleinern, damit der Text in 90 % der GUI-Breite passt — statt überlaufender Texte.
        int maxW = (int) (class_310.method_1551().method_22683().method_4486() * 0.9);
        // The floor of 1 avoids dividing by zero for empty text.
        int tw = Math.max(1, font.method_27525(c));
        // Only shrinks text to 90 % of the scaled window width, never enlarges it.
        if (tw * scale > maxW) scale = (float) maxW / tw;
        // ARGB colour with alpha in the top byte. rgb must stay within 24 bits.
        int color = (Math.max(alpha, 8) << 24) | rgb;
        g.method_51448().pushMatrix();
        g.method_51448().translate(centerX, y);
        g.method_51448().scale(scale, scale);
        // The x offset of minus half the width centres the text on the translated origin. Offsets
        // are in unscaled units because scale follows translate.
        g.method_51439(font, c, -font.method_27525(c) / 2, 0, color, true);
        g.method_51448().popMatrix();
    }

    // Short UI sound shared by all warnings.
    static void playWarnSound(class_310 mc) {
        mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14622.comp_349(), 1.2f, 0.75f));
    }
}
