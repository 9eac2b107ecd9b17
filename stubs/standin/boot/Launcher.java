// Stand-in for the Fabric loader's launcher, for the start command and the tests: boots once per
// JVM (config dir, game server menu file, other mods), then runs console lines in the game class
// loader.
package standin.boot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Launcher {

    private static ClassLoader game;
    /** The stand-ins of other mods that a start can install (--mods): id and client entrypoint. */
    public static final Map<String, String> MODS = Map.of("drophider", "de.randomauto.drophider.DropHider");
    private static final Set<String> installed = new HashSet<>();

    private Launcher() {}

    /** Boots Mixin and starts the mod with the config dir, menu file and other mods; later calls do nothing. */
    public static synchronized void start(Path configDir, Path menus, Set<String> mods) throws Exception {
        if (game != null) return;
        for (String id : mods) if (!MODS.containsKey(id)) throw new IllegalArgumentException("Unbekannter Mod: " + id);
        installed.addAll(mods);
        System.setProperty("opcore.configDir", configDir.toAbsolutePath().toString());
        game = Boot.boot();
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("standin.web.WebServer", true, game).getMethod("start").invoke(null);
        } catch (ClassNotFoundException ignored) {
            // no web stand-in in this build
        }
        game("standin.Start").getMethod("start", Path.class).invoke(null, Files.exists(menus) ? menus : null);
    }

    /** Starts with a fresh temporary run and config dir, the example menu files and the other mod's stand-in, for the tests. */
    public static synchronized void startForTests() throws Exception {
        // A fresh run dir (options.txt) with the config dir inside, as in the game.
        start(Files.createTempDirectory("opcore-run").resolve("config"), Path.of("stubs/menus"), Set.of("drophider"));
    }

    /** The other mods this start installed. */
    public static Set<String> installed() {
        return installed;
    }

    /** False for a class of another mod's stand-in that this start did not install: the game does not find it. */
    static boolean found(String className) {
        for (Map.Entry<String, String> mod : MODS.entrySet()) {
            String pkg = mod.getValue().substring(0, mod.getValue().lastIndexOf('.') + 1);
            if (className.startsWith(pkg) && !installed.contains(mod.getKey())) return false;
        }
        return true;
    }

    static Class<?> game(String name) throws ClassNotFoundException {
        return Class.forName(name, true, game);
    }

    /** Runs console lines (one command a line) and returns what they printed. */
    public static String run(String lines) throws Exception {
        startForTests();
        return (String) game("standin.Console").getMethod("script", String.class).invoke(null, lines);
    }
}
