package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Die Home-Liste: gespeicherte Home-Namen in opcore-home.json. Per Taste oder /homelist wird die
 * Auswahl geoeffnet, ein Eintrag schickt "/home &lt;name&gt;".
 */
@Environment(EnvType.CLIENT)
public final class HomeList {

    @Environment(EnvType.CLIENT)
    private static final class Data {
        List<String> names = new ArrayList<>();
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-home.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Replaced as a whole by load(). names() hands out this live list, so callers see later edits.
     */
    private static List<String> names = new ArrayList<>();
    /**
     * Key state from the previous tick; the list opens on the press edge only, not while the key
     * is held. A key down while a screen is open counts as held, so the key that closes the list
     * does not reopen it.
     */
    private static boolean wasDown = false;
    /** GLFW-Fensterhandle, einmal per Reflexion ermittelt und gemerkt. */
    private static long windowHandle = 0L;
    /**
     * Opening waits until field_1755 is null, so a request made while a screen is open waits for
     * that screen to close.
     */
    private static boolean openRequested = false;

    private HomeList() {}

    public static List<String> names() { return names; }

    public static void register() {
        load();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean down = keyDown(client, effectiveKey());
            // The world and screen checks apply only to the key; the command sets openRequested
            // without them.
            if (down && !wasDown && OpcoreConfig.homeListEnabled
                    && client.field_1755 == null && client.field_1724 != null) {
                openRequested = true;
            }
            wasDown = down || client.field_1755 != null;
            if (openRequested && client.field_1755 == null) {
                openRequested = false;
                client.method_1507(new HomeListScreen(null));
            }
        });
        // /homelist oeffnet die Liste ebenfalls
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("homelist")
                        .executes(ctx -> {
                            openRequested = true;
                            return 1;
                        })));
    }

    /** Taste direkt per GLFW abfragen, unabhaengig von Minecrafts Tastenbelegung. */
    private static boolean keyDown(class_310 mc, int code) {
        try {
            // 0 means not yet resolved, so a failed lookup is tried again on the next call.
            if (windowHandle == 0L) {
                Object window = mc.method_22683();
                Method method;
                try {
                    // Tries method_4490() first, then getWindow(), looked up by reflection.
                    method = window.getClass().getMethod("method_4490");
                } catch (NoSuchMethodException e) {
                    method = window.getClass().getMethod("getWindow");
                }
                windowHandle = (Long) method.invoke(window);
            }
            return GLFW.glfwGetKey(windowHandle, code) == GLFW.GLFW_PRESS;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isKey(int glfwKey) {
        return glfwKey == effectiveKey();
    }

    public static boolean keyHeld() {
        return keyDown(class_310.method_1551(), effectiveKey());
    }

    /** Eingestellte Taste, sonst H. */
    private static int effectiveKey() {
        // A config value of zero or less falls back to H.
        return OpcoreConfig.homeKey > 0 ? OpcoreConfig.homeKey : GLFW.GLFW_KEY_H;
    }

    /** Anzeigename der Taste. */
    public static class_2561 keyLabel() {
        int code = effectiveKey();
        try {
            // glfwGetKeyName returns null for keys without a printable name; the translated key
            // name is then used instead.
            String n = GLFW.glfwGetKeyName(code, 0);
            if (n != null && !n.isBlank()) return class_2561.method_43470(n.toUpperCase());
        } catch (Throwable ignored) {}
        try {
            return class_3675.class_307.field_1668.method_1447(code).method_27445();
        } catch (Throwable t) {
            return class_2561.method_43470("Taste " + code);
        }
    }

    /** Schickt "home &lt;name&gt;" ueber das RTP-Menue, nur in einer Welt. */
    public static void go(String name) {
        class_310 mc = class_310.method_1551();
        // Outside a world the call is silently dropped.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        RtpMenu.send("home " + name);
    }

    /** Entfernt Leerraum, einen fuehrenden Schraegstrich und ein vorangestelltes "home ". */
    public static String clean(String in) {
        String n = in == null ? "" : in.trim();
        if (n.startsWith("/")) n = n.substring(1).trim();
        // "/HOME base" becomes "base"; a plain "home" is kept, because after trim it is not longer
        // than 5.
        if (n.length() > 5 && n.regionMatches(true, 0, "home ", 0, 5)) n = n.substring(5).trim();
        return n;
    }

    /** Ersetzt old durch name oder fuegt name neu hinzu (ohne Duplikate), hoechstens 32 Zeichen. */
    public static void put(String old, String name) {
        // Cleaning runs here as well, so callers may pass raw input.
        name = clean(name);
        if (name.isEmpty()) return;
        // Truncation happens after cleaning, so "/home " followed by 40 characters stores the
        // first 32 characters of the name.
        if (name.length() > 32) name = name.substring(0, 32);
        // old is matched exactly and case-sensitively. The case-insensitive duplicate check below
        // applies only when adding.
        int i = old == null ? -1 : names.indexOf(old);
        if (i >= 0) {
            names.set(i, name);
        } else {
            for (String x : names) {
                if (x.equalsIgnoreCase(name)) return; // schon drin
            }
            names.add(name);
        }
        save();
    }

    public static void remove(int i) {
        if (i < 0 || i >= names.size()) return;
        names.remove(i);
        save();
    }

    private static void load() {
        // Without a file the list stays as it is, empty at start.
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE)) {
            Data data = GSON.fromJson(r, Data.class);
            List<String> loaded = new ArrayList<>();
            if (data != null && data.names != null) {
                for (String s : data.names) {
                    if (s != null && !s.isBlank())
                        loaded.add(s.length() > 32 ? s.substring(0, 32) : s);
                }
            }
            // The list is replaced only after a full parse, so an unreadable file leaves the
            // previous list unchanged. Blank entries are dropped and long ones are cut to 32
            // characters, the same as in put.
            names = loaded;
        } catch (Exception e) {
            FileUtil.backupBroken(FILE);
            Opcore.LOGGER.warn("[OPCore] Home-Liste nicht lesbar ({}), Kopie: opcore-home.json.broken", e.toString());
        }
    }

    private static void save() {
        Data data = new Data();
        // toJson runs here on the calling thread, so changes made after this call do not alter the
        // text that gets written.
        data.names = names;
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
    }
}
