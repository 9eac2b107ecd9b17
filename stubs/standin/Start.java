// Stand-in for the Fabric loader's game start: reads fabric.mod.json, calls the mod's entrypoints
// (then those of the other mods the start installs), makes the client, runs the REI plugin, joins
// the client commands and the game server, and keeps the ModMenu factory. Loaded by
// standin.boot.GameClassLoader, so the mixins apply.
package standin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.impl.client.ReiState;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import standin.boot.Launcher;

public final class Start {

    static ConfigScreenFactory<?> modMenuFactory;
    static final List<REIClientPlugin> reiPlugins = new ArrayList<>();
    static CommandDispatcher<FabricClientCommandSource> commands;

    private Start() {}

    /** The mod's start: entrypoints, client, REI, commands, game server (from the menu file, may be null). */
    public static synchronized void start(Path menus) throws Exception {
        if (commands != null) return;
        JsonObject mod;
        try (Reader r = new InputStreamReader(Start.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        FabricLoaderImpl.INSTANCE.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
        FabricLoaderImpl.INSTANCE.addMod("minecraft", "1.21.9");
        FabricLoaderImpl.INSTANCE.addMod("roughlyenoughitems", "20.0.0");
        FabricLoaderImpl.INSTANCE.addMod("modmenu", "15.0.0");
        System.out.println("[start] Mod " + mod.get("name").getAsString() + " " + mod.get("version").getAsString());

        // As in the game, the client exists when the entrypoints run; the mod's keys join the options after.
        Path config = FabricLoaderImpl.INSTANCE.getConfigDir();
        class_310 client = new class_310(config.getParent() == null ? new File(".") : config.getParent().toFile());
        JsonObject entry = mod.getAsJsonObject("entrypoints");
        for (JsonElement e : entry.getAsJsonArray("client")) {
            ((ClientModInitializer) instance(e.getAsString())).onInitializeClient();
        }
        for (JsonElement e : entry.getAsJsonArray("modmenu")) {
            modMenuFactory = ((ModMenuApi) instance(e.getAsString())).getModConfigScreenFactory();
        }
        for (JsonElement e : entry.getAsJsonArray("rei_client")) reiPlugins.add((REIClientPlugin) instance(e.getAsString()));
        // The other mods this start installs (--mods) start after it.
        for (String id : Launcher.installed()) {
            FabricLoaderImpl.INSTANCE.addMod(id, "1.0.0");
            ((ClientModInitializer) instance(Launcher.MODS.get(id))).onInitializeClient();
        }

        List<class_304> keys = new ArrayList<>(List.of(client.field_1690.field_1839));
        for (class_304 k : KeyBindingHelper.getKeyBindings()) if (!keys.contains(k)) keys.add(k);
        client.field_1690.field_1839 = keys.toArray(new class_304[0]);
        List<class_1799> items = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) items.add(new class_1799(item));
        items.removeIf(class_1799::method_7960);
        ReiState.reload(items, reiPlugins);

        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() {});
        class_634.clientCommandHook = Start::runClientCommand;
        GameServer.install(menus);
        System.out.println("[start] Client bereit, Konfiguration in " + FabricLoaderImpl.INSTANCE.getConfigDir());
        client.method_1574();
    }

    private static Object instance(String className) throws Exception {
        return Class.forName(className, true, Start.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    /** A typed command that the client dispatcher knows runs here (true); else it goes to the server. */
    static boolean runClientCommand(String command) {
        String head = command.split(" ", 2)[0];
        if (commands.getRoot().getChild(head) == null) return false;
        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = msg -> client.field_1705.method_1743().method_1812(msg);
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFeedback(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
        }
        return true;
    }
}
