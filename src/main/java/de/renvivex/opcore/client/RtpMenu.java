/*
 * Keeps client-side state for a random-teleport menu: fixed farm and nether target lists,
 * favourite ids and the last farm and nether world index, stored as JSON in the config dir.
 * register() must run once; it loads that file, adds a key binding, intercepts the bare rtp
 * command, tracks server-switch commands, runs a per-tick handler and adds three client commands.
 * When a target needs the other world kind, teleport sends a server switch and parks its command
 * as pending. tickPending sends it once the level instance changes and settles, or onMessage
 * releases it when chat reports the player is already on a matching world. onMessage also sets or
 * clears a cooldown during which a bare rtp goes to the server instead of opening the menu.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_638;
import org.lwjgl.glfw.GLFW;

/**
 * All members are static and the private constructor blocks instances, so this state lasts for the
 * whole client session.
 */
@Environment(EnvType.CLIENT)
public final class RtpMenu {

    /** Ein RTP-Ziel (Biom oder zufällig). */
    @Environment(EnvType.CLIENT)
    public record Biome(int id, String label, String material, int color,
                 String command, int price, boolean nether) {}

    /**
     * Ids 0 to 14 here and 100 to 103 in NETHER never overlap, which matters because favourites
     * store only the id and favorites() searches both lists.
     */
    public static final List<Biome> FARM = List.of(
            new Biome(0, "Zuf\u00e4llig",              "ender_pearl",         0xAA88FF, "rtp confirm", 0, false),
            new Biome(1, "Blasser Garten",             "pale_oak_log",        0xD4C9B0, "rtp pale_garden confirm", 25_000, false),
            new Biome(2, "Dunkler Wald",               "dark_oak_log",        0xD4C9B0, "rtp dark_forest confirm", 25_000, false),
            new Biome(3, "Birken-Urwald",              "birch_log",           0xE8DDB5, "rtp old_growth_birch_forest confirm", 25_000, false),
            new Biome(4, "Kiefern-Urtaiga",            "spruce_log",          0x6B4226, "rtp old_growth_pine_taiga confirm", 25_000, false),
            new Biome(5, "Dschungel",                  "jungle_log",          0x3A9E3A, "rtp jungle confirm", 25_000, false),
            new Biome(6, "Kirschberghain",             "cherry_log",          0xFFAABB, "rtp cherry_grove confirm", 50_000, false),
            new Biome(7, "Savanne",                    "acacia_log",          0xD2691E, "rtp savanna confirm", 30_000, false),
            new Biome(8, "Mangrovensumpf",             "mangrove_log",        0x8B2020, "rtp mangrove_swamp confirm", 40_000, false),
            new Biome(9, "W\u00fcste",                 "sand",                0xD2B48C, "rtp desert confirm", 25_000, false),
            new Biome(10, "Tafelberge",                "terracotta",          0xCC5500, "rtp badlands confirm", 50_000, false),
            new Biome(11, "Verschneite Ebene",         "snow_block",          0xCCEEFF, "rtp snowy_plains confirm", 45_000, false),
            new Biome(12, "Tiefsee",                   "suspicious_gravel",   0x336699, "rtp deep_ocean confirm", 25_000, false),
            new Biome(13, "Warmer Ozean",              "tube_coral_block",    0x0099CC, "rtp warm_ocean confirm", 50_000, false),
            new Biome(14, "Pilzland",                  "red_mushroom_block",  0xFF5555, "rtp mushroom_fields confirm", 250_000, false)
    );

    /**
     * Every entry has nether set, so teleport always switches to a nether world first when the
     * current kind is not nether.
     */
    public static final List<Biome> NETHER = List.of(
            new Biome(100, "Zuf\u00e4llig",            "ender_pearl",       0xAA88FF, "rtp confirm", 0, true),
            new Biome(101, "Seelensandtal",            "soul_sand",         0x9C8A70, "rtp soul_sand_valley confirm", 50_000, true),
            new Biome(102, "Karmesinwald",             "crimson_stem",      0xC03050, "rtp crimson_forest confirm", 50_000, true),
            new Biome(103, "Wirrwald",                 "warped_stem",       0x30B0A0, "rtp warped_forest confirm", 50_000, true)
    );

    /**
     * Upper bound when indexes are clamped and the wrap point in nextFarm, where 12 becomes (12 %
     * 12) + 1 = 1.
     */
    private static final int FARM_WORLDS   = 12;   // server farm-1..farm-12
    private static final int NETHER_WORLDS = 2;    // server nether-1..nether-2

    /**
     * Takes at most six digits of seconds; for example 'Wartezeit: 45 Sekunden' yields 45, so
     * onMessage sets the cooldown to now plus 45000 ms.
     */
    private static final Pattern WAIT = Pattern.compile(
            "Wartezeit:\\s*(\\d{1,6})\\s*Sekunden", Pattern.CASE_INSENSITIVE);

    /**
     * Resolved once when the class loads; load and save both use this path.
     */
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("opcore-rtp.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Shape of the JSON file; Gson fills fields by name, so renaming a field loses its stored
     * value on the next load. An index of 0 means no world has been remembered yet.
     */
    @Environment(EnvType.CLIENT)
    private static final class Data {
        List<Integer> favorites = new ArrayList<>();
        int farmIndex = 0, netherIndex = 0;
    }

    /**
     * load replaces it as a whole; all other code changes it in place and then calls save.
     */
    private static Data data = new Data();
    /**
     * Epoch millis until which a bare rtp passes through to the server; 0 means no cooldown.
     */
    private static long cancelUntil = 0L;
    /**
     * Set by the key, the rtpmenu command or the intercepted rtp, and consumed in the tick handler
     * only once field_1755 is null.
     */
    private static boolean openRequested = false;
    private static class_304 openKey;

    /**
     * teleport sets these four together; the command waits until field_1687 differs from
     * pendingLevel, settleTicks then counts down before sending, and the whole thing is dropped
     * after 30 s.
     */
    private static String pendingCommand = null;      // RTP nach Weltwechsel
    private static String pendingKind    = null;      // "farm" oder "nether"
    private static class_638 pendingLevel = null;     // alte Welt (Referenz)
    private static long pendingSince     = 0L; private static int settleTicks = -1;

    /**
     * A kind paired with the level instance it was learned for; once field_1687 holds another
     * instance the pair no longer matches and currentKind falls back to WorldDetect.
     */
    private static String    knownKind  = null;
    private static class_638 knownLevel = null;

    /**
     * Kind announced by a switch command; tickPending applies it on the first tick where
     * field_1687 differs from expectLevel, or drops it after 30 s.
     */
    private static String    expectKind  = null;
    private static class_638 expectLevel = null;
    private static long      expectSince = 0L;

    /**
     * For example 'bereits auf FARMWELT 5' gives kind farm and index 5.
     */
    private static final Pattern ALREADY = Pattern.compile(
            "bereits auf\\s+(FARMWELT|NETHER)\\s*(\\d{1,4})", Pattern.CASE_INSENSITIVE);

    private static String currentKind(class_310 mc) {
        // The cached kind is trusted only for the same level instance, so a value learned for an
        // earlier world is never applied to a new one.
        if (knownLevel == mc.field_1687 && knownKind != null) return knownKind;
        return WorldDetect.kind();
    }

    /** Übernimmt eine erkannte Welt: merkt die Art für die aktuelle Welt-Instanz
     *  und speichert einen gültigen Index. */
    public static void onWorldDetected(String kind, int idx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            learn(mc, kind);
        }
        // An index outside 1..FARM_WORLDS is not stored, but the kind is still learned above.
        if (kind.equals("farm") && idx >= 1 && idx <= FARM_WORLDS) { data.farmIndex = idx; save(); }
        if (kind.equals("nether") && idx >= 1 && idx <= NETHER_WORLDS) { data.netherIndex = idx; save(); }
    }

    /** Merkt die Art, für die die aktuelle Welt-Instanz gilt. */
    private static void learn(class_310 mc, String kind) {
        knownKind = kind; knownLevel = mc.field_1687;
    }

    /** Nach einem Weltwechsel-Befehl: erwartete Art merken, bis die Welt wechselt. */
    public static void expectWorld(String kind) {
        class_310 mc = class_310.method_1551();
        // If field_1687 is null here, any later non-null level counts as changed and is learned on
        // the next tick.
        expectKind = kind; expectLevel = mc.field_1687; expectSince = System.currentTimeMillis();
    }

    public static boolean isOpenKey(int glfwKey) {
        try {
            // Only a keyboard binding of type field_1668 can match; if the lookup throws, the
            // default R key is compared instead.
            class_3675.class_306 k = KeyBindingHelper.getBoundKeyOf(openKey);
            return k.method_1442() == class_3675.class_307.field_1668 && k.method_1444() == glfwKey;
        } catch (Throwable t) {
            return glfwKey == GLFW.GLFW_KEY_R;
        }
    }

    public static boolean openKeyHeld() {
        return openKey != null && openKey.method_1434();
    }

    public static void register() {
        // Loads first so the handlers registered below already see stored favourites and indexes.
        load();

        class_304.class_11900 cat =
                class_304.class_11900.method_74698(
                        class_2960.method_60655("opcore", "main"));
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "OPCore: RTP-Men\u00fc", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, cat));

        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            String c = command.trim();
            if (c.startsWith("/")) c = c.substring(1);
            // Returning false cancels the outgoing command. Only the exact bare rtp, slash
            // optional, is swallowed; 'rtp desert confirm' and all other commands pass, as does
            // bare rtp while the menu is disabled or the cooldown runs.
            if (!c.equals("rtp")) return true;
            if (!OpcoreConfig.rtpMenuEnabled) return true;
            if (System.currentTimeMillis() < cancelUntil) return true;
            openRequested = true;
            return false;
        });

        // Manuelle Weltwechsel (/server farm-N, /server nether-N, …) verfolgen.
        ClientSendMessageEvents.COMMAND.register(command -> {
            // Compiled on every command; accepts forms such as 'server farm-3', 'server farm3' or
            // '/SERVER nether-2'. end and cb only reach expectWorld.
            Matcher m = Pattern
                    .compile("(?i)^/?server\\s+(farm|nether|end|cb)-?(\\d{1,2})\\s*$")
                    .matcher(command.trim());
            if (!m.find()) return;
            String k = m.group(1).toLowerCase();
            // At most two digits, so parseInt cannot overflow; the value is then clamped, e.g.
            // farm-20 stores 12 and farm-0 stores 1.
            int n = Integer.parseInt(m.group(2));
            // Index sofort merken – sonst springt /nextfarm nach einem manuellen
            // /server farm-N an den alten gespeicherten Index zurück.
            if (k.equals("farm"))   rememberWorld(false, Math.min(FARM_WORLDS, Math.max(1, n)));
            if (k.equals("nether")) rememberWorld(true,  Math.min(NETHER_WORLDS, Math.max(1, n)));
            expectWorld(k);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press in one tick; presses made while a screen is open are
            // dropped, not kept for later.
            while (openKey.method_1436()) {
                if (client.field_1755 == null && OpcoreConfig.rtpMenuEnabled) openRequested = true;
            }
            WorldDetect.tick(client);
            tickPending(client);
            // The flag stays set until no screen is open, so a request made during another screen
            // opens the menu as soon as that screen closes.
            if (openRequested && client.field_1755 == null) {
                openRequested = false;
                client.method_1507(new RtpMenuScreen(null));
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("rtpmenu").executes(ctx -> {
                // Does not check rtpMenuEnabled, so this command opens the menu even when the key
                // and rtp interception are off.
                openRequested = true; return 1;
            }));
            dispatcher.register(ClientCommandManager.literal("nextfarm").executes(ctx -> {
                // expectWorld runs right after the switch command is sent, so it records the level
                // being left as the one to compare against.
                nextFarm(); expectWorld("farm"); return 1;
            }));
            dispatcher.register(ClientCommandManager.literal("nextnether").executes(ctx -> {
                nextNether(); expectWorld("nether"); return 1;
            }));
        });
    }

    public static void onMessage(class_2561 message) {
        // Strips section-sign colour codes so the patterns see plain text.
        String plain = message.getString().replaceAll("\u00a7.", "");

        // "Du bist bereits auf FARMWELT 5 ..." → echter Weltindex.
        Matcher am = ALREADY.matcher(plain);
        if (am.find()) {
            class_310 mc = class_310.method_1551();
            boolean nether = am.group(1).equalsIgnoreCase("NETHER");
            String kind = nether ? "nether" : "farm";
            int idx = Integer.parseInt(am.group(2));
            if (nether) data.netherIndex = idx; else data.farmIndex = idx;
            // expectKind is cleared because the server has just named the kind directly.
            save(); expectKind = null;
            if (mc.field_1687 != null) learn(mc, kind);
            // Pending-RTP in der richtigen Welt: Warten auf den Weltwechsel entfällt.
            if (pendingCommand != null && kind.equals(pendingKind)) {
                String cmd = pendingCommand; pendingCommand = null;
                // Goes through sendDelayed, so the command leaves 3 s later from tickPending.
                sendDelayed(cmd);
            }
            return;
        }

        // "Warteschlange entfernt" → Sperre aufheben.
        if (plain.contains("Warteschlange entfernt")) {
            // Ends the cooldown at once, so the next bare rtp opens the menu again.
            cancelUntil = 0L;
            return;
        }

        // A plain contains check skips the regex for most chat lines.
        if (!plain.contains("Wartezeit")) return;
        Matcher m = WAIT.matcher(plain);
        if (m.find()) {
            int sec = Integer.parseInt(m.group(1));
            // A value of 0 keeps any earlier cooldown; the 1000L makes the multiply run in long.
            if (sec > 0) cancelUntil = System.currentTimeMillis() + sec * 1000L;
        }
    }

    public static class_2561 keyLabel() {
        // Placeholder label for when register has not created the binding yet.
        return openKey == null ? class_2561.method_43470("?") : openKey.method_16007();
    }

    public static void teleport(Biome b) {
        class_310 mc = class_310.method_1551();
        // Without a player and a level nothing happens, so no pending state is created outside a
        // world.
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        String want = b.nether() ? "nether" : "farm";
        // With rtpAutoWorld off, or when the current kind already matches, the command is sent
        // directly at the end.
        if (OpcoreConfig.rtpAutoWorld && !want.equals(currentKind(mc))) {
            // Falsche Welt → erst wechseln, dann RTP ausführen.
            pendingCommand = b.command();
            pendingKind    = want;
            pendingLevel   = mc.field_1687;
            pendingSince   = System.currentTimeMillis(); settleTicks = -1;
            // Cleared so the expect branch in tickPending does not relearn a kind from an earlier
            // switch.
            expectKind = null;
            if (b.nether()) {
                // The unset index 0 becomes world 1, and the save below persists that choice.
                if (data.netherIndex == 0) data.netherIndex = 1;
                send("server nether-" + data.netherIndex);
            } else {
                if (data.farmIndex == 0) data.farmIndex = 1;
                send("server farm-" + data.farmIndex);
            }
            save();
            return;
        }
        send(b.command());
    }

    private static String delayedCmd = null;
    private static long   delayedAt  = 0L;

    private static void sendDelayed(String cmd) {
        // Overwrites any earlier delayed command; only one can wait at a time.
        delayedCmd = cmd;
        delayedAt  = System.currentTimeMillis() + 3000L;
    }

    private static void tickPending(class_310 mc) {
        // Checked first on every tick and independent of the pending branch, so a delayed command
        // fires on the first tick after its 3 s.
        if (delayedCmd != null && System.currentTimeMillis() >= delayedAt) {
            String c = delayedCmd; delayedCmd = null;
            send(c);
        }
        if (expectKind != null && mc.field_1687 != null) {
            if (System.currentTimeMillis() - expectSince > 30_000) { expectKind = null; }
            else if (mc.field_1687 != expectLevel) { learn(mc, expectKind); expectKind = null; }
        }
        if (pendingCommand == null) return;
        // Without level or player the switch is still in progress and waiting continues; once 30 s
        // have passed the pending command is dropped.
        if (mc.field_1687 == null || mc.field_1724 == null || System.currentTimeMillis() - pendingSince > 30_000) {
            if (System.currentTimeMillis() - pendingSince > 30_000) pendingCommand = null;
            return;
        }
        // The first changed tick sets settleTicks to 30, and each later tick decrements it; the
        // 30th decrement reaches 0, so the command is queued about 31 ticks after the change and
        // sent 3 s after that.
        if (mc.field_1687 != pendingLevel) {
            if (settleTicks < 0) { settleTicks = 30; }
            else if (--settleTicks <= 0) {
                learn(mc, pendingKind);
                sendDelayed(pendingCommand);
                pendingCommand = null;
            }
        }
    }

    public static void send(String command) {
        class_310 mc = class_310.method_1551();
        // With no player the command is dropped without notice.
        if (mc.field_1724 != null) mc.field_1724.field_3944.method_45730(command);
    }

    public static void rememberWorld(boolean nether, int index) {
        // No clamping here; the server-command tracker clamps before calling.
        if (nether) data.netherIndex = index; else data.farmIndex = index;
        save();
    }

    /**
     * Readers see the unset value 0 as world 1.
     */
    public static int farmIndex()   { return Math.max(1, data.farmIndex); }
    public static int netherIndex() { return Math.max(1, data.netherIndex); }

    public static void setFarmIndex(int i)   { data.farmIndex   = Math.max(1, Math.min(FARM_WORLDS, i));   save(); }
    public static void setNetherIndex(int i) { data.netherIndex = Math.max(1, Math.min(NETHER_WORLDS, i)); save(); }

    public static int farmWorlds()   { return FARM_WORLDS; }
    public static int netherWorlds() { return NETHER_WORLDS; }

    public static void nextFarm() {
        // When WorldDetect reports a farm world with a real index, counting starts from that index
        // instead of the stored one.
        if ("farm".equals(WorldDetect.kind()) && WorldDetect.index() >= 1) data.farmIndex = WorldDetect.index();
        // Wraps around: 5 becomes 6, 12 becomes 1 and the unset 0 becomes 1.
        data.farmIndex = (data.farmIndex % FARM_WORLDS) + 1;
        save();
        send("server farm-" + data.farmIndex);
    }

    public static void nextNether() {
        if ("nether".equals(WorldDetect.kind()) && WorldDetect.index() >= 1) data.netherIndex = WorldDetect.index();
        // With two worlds this alternates 1, 2, 1.
        data.netherIndex = (data.netherIndex % NETHER_WORLDS) + 1;
        save();
        send("server nether-" + data.netherIndex);
    }

    public static boolean isFavorite(int id) { return data.favorites.contains(id); }

    public static void toggleFavorite(int id) {
        // remove(Integer) removes by value, not by position; if nothing was removed the id is
        // added, so each id appears at most once.
        if (!data.favorites.remove(Integer.valueOf(id))) data.favorites.add(id);
        save();
    }

    /** Alle als Favorit markierten Einträge aus Farm- und Nether-Liste. */
    public static List<Biome> favorites() {
        // The result follows FARM then NETHER order, not the order favourites were added; ids
        // without a matching entry are skipped.
        List<Biome> out = new ArrayList<>();
        for (Biome b : FARM)   if (isFavorite(b.id())) out.add(b);
        for (Biome b : NETHER) if (isFavorite(b.id())) out.add(b);
        return out;
    }

    private static void load() {
        // Without a file the defaults stay in place.
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE)) {
            Data d = GSON.fromJson(r, Data.class);
            // Gson yields null for an empty file, which keeps the defaults.
            if (d != null) {
                if (d.favorites == null) d.favorites = new ArrayList<>();
                // Removes duplicate ids; going through a HashSet loses the stored order.
                Set<Integer> dedupe = new HashSet<>(d.favorites);
                d.favorites = new ArrayList<>(dedupe);

                // Clamped to 0..FARM_WORLDS so that 0 still means unset.
                d.farmIndex   = Math.max(0, Math.min(FARM_WORLDS, d.farmIndex));
                d.netherIndex = Math.max(0, Math.min(NETHER_WORLDS, d.netherIndex));
                data = d;
            }
        } catch (Exception e) {
            // Any read or parse error keeps the current data and passes the file to
            // FileUtil.backupBroken.
            FileUtil.backupBroken(FILE);
            Opcore.LOGGER.warn("[OPCore] RTP-Daten nicht lesbar: {}", e.toString());
        }
    }

    private static void save() {
        // Asynchron und atomar schreiben.
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
    }

    private RtpMenu() {}
}
