// Stand-in for the Fabric loader's launcher, for the start command and the tests: boots once per
// JVM (config dir, game server menu file), then runs console lines in the game class loader.
package standin.boot;

import java.nio.file.Files;
import java.nio.file.Path;

public final class Launcher {

    private static ClassLoader game;

    private Launcher() {}

    /** Boots Mixin and starts the mod with the config dir and menu file; later calls do nothing. */
    public static synchronized void start(Path configDir, Path menus) throws Exception {
        if (game != null) return;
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

    /** Starts with a fresh temporary run and config dir and the example menu files, for the tests. */
    public static synchronized void startForTests() throws Exception {
        // A fresh run dir (options.txt) with the config dir inside, as in the game.
        start(Files.createTempDirectory("opcore-run").resolve("config"), Path.of("stubs/menus"));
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
