/*
 * Registers client commands that switch servers by sending "server <name>" through RtpMenu.send.
 * Server names come from patterns in opcore-worlds.json in the config directory: defaults for cb,
 * farm, nether and end are overridden by non-blank string values from the file, and the file is
 * written with the defaults if it does not exist. register loads the patterns once and fixes each
 * command's target name at that moment. serverName resolves names from the same cached object,
 * loading it on first use.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-seitige Server-Kommandos (CB / Farm / Nether / End / Luxury Island). Jedes
 * Kommando sendet den echten {@code /server <X>} per Chat.
 */
@Environment(EnvType.CLIENT)
public final class WorldCommands {

    private WorldCommands() {}

    // Server-Namensmuster, editierbar in opcore-worlds.json; {n} wird durch die Nummer ersetzt.
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-worlds.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cache set by register, or lazily by the first serverName call.
     */
    private static JsonObject patterns;

    /**
     * Defaults are set first so that a missing or partial file still yields all four keys. Read
     * and parse errors are swallowed; any overrides merged before the error are kept.
     */
    private static JsonObject loadPatterns() {
        JsonObject o = new JsonObject();
        o.addProperty("cb", "cb{n}");
        o.addProperty("farm", "farm-{n}");
        o.addProperty("nether", "nether-{n}");
        o.addProperty("end", "end-{n}");
        if (Files.exists(FILE)) {
            try (Reader r = Files.newBufferedReader(FILE)) {
                JsonObject in = GSON.fromJson(r, JsonObject.class);
                // Any key with a non-blank string value is taken, including keys other than the
                // four defaults; other value types are skipped.
                if (in != null) for (String k : in.keySet()) {
                    JsonElement v = in.get(k);
                    if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                            && !v.getAsString().isBlank()) o.add(k, v);
                }
            } catch (Exception ignored) {
            }
        } else {
            // The file is created only when it is absent, holding the defaults; write errors are
            // ignored.
            try (Writer w = Files.newBufferedWriter(FILE)) {
                GSON.toJson(o, w);
            } catch (Exception ignored) {
            }
        }
        return o;
    }

    /** Muster → Servername ("farm" + 7 ⇒ "farm-7"). */
    public static String serverName(String base, int n) {
        if (patterns == null) patterns = loadPatterns();
        // base must be a key present in the patterns, since get returns null otherwise; every
        // "{n}" is replaced, e.g. "cb{n}" with 3 gives "cb3".
        return patterns.get(base).getAsString().replace("{n}", String.valueOf(n));
    }

    public static void register() {
        // The callback captures p, so the registered command targets use the patterns loaded here.
        JsonObject p = loadPatterns();
        patterns = p;
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Number of cb commands is SwList.CBS.
            add(dispatcher, "cb", SwList.CBS, p.get("cb").getAsString(), false, null);
            // Registers farm1 to farm12 plus the aliases f1 to f12 that run the same command.
            add(dispatcher, "farm", 12, p.get("farm").getAsString(), false, "f");     // Alias f1–f12
            add(dispatcher, "nether", 2, p.get("nether").getAsString(), false, "n");
            add(dispatcher, "end", 2, p.get("end").getAsString(), false, "e");
            // Luxury Island: eigenständig, ohne Nummer.
            dispatcher.register(ClientCommandManager.literal("luxury-island").executes(ctx -> {
                // Fixed server name, not taken from the patterns file.
                RtpMenu.send("server luxury-island");
                return 1;
            }));
        });
    }

    private static void add(CommandDispatcher<FabricClientCommandSource> d, String base, int count,
                            String pattern, boolean unused, String alias) {
        // Numbering is 1-based, so commands run from base1 to base+count; a count of 0 registers
        // nothing.
        for (int i = 1; i <= count; i++) {
            final int n = i;
            String server = pattern.replace("{n}", String.valueOf(n));
            Command<FabricClientCommandSource> run = ctx -> {
                // Only farm (false) and nether (true) worlds are remembered for RTP; cb and end
                // are not.
                if (base.equals("farm")) RtpMenu.rememberWorld(false, n);     // für den RTP-Merker
                if (base.equals("nether")) RtpMenu.rememberWorld(true, n);
                RtpMenu.send("server " + server);
                // Called after the switch command is sent, with the base name of the world.
                RtpMenu.expectWorld(base);
                return 1;
            };
            d.register(ClientCommandManager.literal(base + n).executes(run));
            // The alias shares the same Command object, so both names behave identically.
            if (alias != null) d.register(ClientCommandManager.literal(alias + n).executes(run));
        }
    }
}
