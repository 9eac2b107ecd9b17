/*
 * Tracks, per calendar day, whether two join reminders have fired, keeps that in a JSON file in
 * the config directory, and announces each one with a chat line, an optional sound and a 12-second
 * banner. `tick` runs every client tick and loads the state lazily. While the client is not
 * connected to a server whose entry contains "opsucht" it clears all timers, and on connecting it
 * arms them. The first reminder comes 5 minutes after arming and the second 10 minutes after the
 * first fires. `render` is called by its caller to draw the active banner, and the `/opcore daily
 * <1|2>` command fires one at once without touching the saved state.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_642;

/** Daily reminders ~5 and ~15 minutes after joining the OPSUCHT server: fetch XP in the OPSUCHT app / the job XP from the generators. */
@Environment(EnvType.CLIENT)
public final class DailyReminder {

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-daily.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * FIRST_MS counts from arming, SECOND_MS from the moment the first fires, and SHOW_MS is the
     * banner time.
     */
    private static final long FIRST_MS = 5 * 60_000L, SECOND_MS = 10 * 60_000L, SHOW_MS = 12_000L;

    @Environment(EnvType.CLIENT)
    private static final class State { String date = ""; boolean first = false, second = false; }
    private static State state = new State();
    private static boolean loaded = false;
    /**
     * Previous tick's connection state, used to detect a new join.
     */
    private static boolean online = false;
    /**
     * Due times in milliseconds; 0 means not scheduled.
     */
    private static long firstAt = 0, secondAt = 0;
    private static int showing = 0;          // 0 none, 1 XP app, 2 job XP
    private static long showUntil = 0;
    /**
     * Counts ticks so that the date is rechecked every 20 ticks.
     */
    private static int dayTick = 0;

    private DailyReminder() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(DailyReminder::tick);
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("opcore")
                        .then(ClientCommandManager.literal("daily")
                                .then(ClientCommandManager.argument("nr", IntegerArgumentType.integer(1, 2))
                                        .executes(ctx -> {
                                            test(IntegerArgumentType.getInteger(ctx, "nr"));
                                            return 1;
                                        })))));
    }

    private static void load() {
        // Set before reading so that a failed load is not retried every tick.
        loaded = true;
        try {
            if (Files.exists(FILE)) try (Reader r = Files.newBufferedReader(FILE)) {
                State s = GSON.fromJson(r, State.class);
                // Gson may return null, for example for an empty file, and the current state is
                // then kept.
                if (s != null) state = s;
            }
        } catch (Throwable t) { FileUtil.backupBroken(FILE); state = new State(); }
        // Guards against a file that stores date as null.
        if (state.date == null) state.date = "";
    }

    private static void save() {
        try { FileUtil.writeAtomicAsync(FILE, GSON.toJson(state)); } catch (Throwable ignored) {}
    }

    private static boolean onOpsucht(class_310 mc) {
        class_642 s = mc.method_1558();
        return s != null && s.field_3761 != null && s.field_3761.toLowerCase(Locale.ROOT).contains("opsucht");
    }

    /** New timer cycle, only for reminders that have not yet fired today. */
    private static void arm(long now) {
        String today = LocalDate.now().toString();
        // Example: a join at 10:00 with nothing fired today schedules only the first, at 10:05; if
        // the first already fired today the second is due at 10:10; if both fired, nothing is
        // scheduled.
        if (!today.equals(state.date)) {                 // new calendar day: dated flags expire, rearm
            state.date = today;
            state.first = false;
            state.second = false;
            save();
        }
        firstAt = state.first ? 0 : now + FIRST_MS;
        secondAt = state.second ? 0 : (state.first ? now + SECOND_MS : 0);
        Diag.log("daily-arm", 20, "Tages-Erinnerung geplant: Datum " + today + " erste=" + state.first + " zweite=" + state.second);
    }

    private static void tick(class_310 mc) {
        if (!loaded) load();
        boolean now_online = mc.field_1724 != null && onOpsucht(mc);
        long now = System.currentTimeMillis();
        // Leaving cancels pending timers and the banner, so a rejoin starts the full countdown
        // again.
        if (!now_online) {
            online = false;
            firstAt = 0;
            secondAt = 0;
            showing = 0;
            return;
        }
        if (!online) {
            online = true;
            arm(now); // (re)arm on every join
        }
        if (++dayTick >= 20) {                           // also catch running sessions across midnight
            dayTick = 0;
            if (!LocalDate.now().toString().equals(state.date)) arm(now);
        }
        // The flag is set and saved even when this reminder is disabled in the config, so it
        // counts as done for the day.
        if (firstAt != 0 && now >= firstAt) {
            firstAt = 0;
            state.first = true;
            if (!state.second) secondAt = now + SECOND_MS; // set the second only after the first fires
            save();
            if (OpcoreConfig.dailyAppEnabled) fire(mc, 1, now);
        }
        if (secondAt != 0 && now >= secondAt) {
            secondAt = 0;
            state.second = true;
            save();
            if (OpcoreConfig.dailyGenEnabled) fire(mc, 2, now);
        }
    }

    private static void fire(class_310 mc, int which, long now) {
        // A new reminder replaces any banner still showing.
        showing = which;
        showUntil = now + SHOW_MS;
        if (OpcoreConfig.dailySoundEnabled) Warnings.playWarnSound(mc);
        String line = which == 1
                ? "Vergiss nicht, deine XP in der OPSUCHT-App abzuholen!"
                : "Vergiss nicht, deine Job-XP von den XP-Generatoren abzuholen!";
        if (mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §e" + line), false);
        Diag.log("daily-fire", 20, "Tages-Erinnerung " + which + " ausgeloest");
    }

    /** Draws the active reminder as a big banner (cyan for the app XP, green for the job XP); returns the y below it. */
    static int render(class_332 g, class_327 font, int centerX, int y, float k, int alpha) {
        long now = System.currentTimeMillis();
        // An expired banner resets the state, and the caller's y is returned unchanged.
        if (showing == 0 || now >= showUntil) { showing = 0; return y; }
        if (showing == 1) {
            Warnings.drawBig(g, font, "XP ABHOLEN!", centerX, y, 5.0f * k, 0x55FFFF, alpha);
            // Vertical steps scale with k, as do the text sizes.
            y += (int) (50 * k);
            Warnings.drawBig(g, font, "Hole deine XP in der OPSUCHT-App ab.", centerX, y, 1.6f * k, 0xFFFFFF, 255);
        } else {
            Warnings.drawBig(g, font, "JOB-XP ABHOLEN!", centerX, y, 5.0f * k, 0x55FF55, alpha);
            y += (int) (50 * k);
            Warnings.drawBig(g, font, "Hole deine Job-XP von den XP-Generatoren ab.", centerX, y, 1.6f * k, 0xFFFFFF, 255);
        }
        return y + (int) (28 * k);
    }

    static void test(int which) {
        class_310 mc = class_310.method_1551();
        // Shows a reminder for testing; the daily flags and timers stay unchanged.
        fire(mc, which, System.currentTimeMillis());
    }
}
