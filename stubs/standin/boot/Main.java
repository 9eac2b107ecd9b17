// Stand-in for the Fabric loader's launcher: the one start command of the README.
//   java ... standin.boot.Main [--config DIR] [--menus FILE] [--script FILE] [--mods ID,...]
// Boots Mixin, starts the mod and the stand-in client, then reads console lines from the script
// or from standard input.
package standin.boot;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        String config = "run/config", menus = "stubs/menus", script = null, mods = "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--config" -> config = args[i + 1];
                case "--menus" -> menus = args[i + 1];
                case "--script" -> script = args[i + 1];
                case "--mods" -> mods = args[i + 1];
                default -> throw new IllegalArgumentException("Unbekannte Option: " + args[i]);
            }
        }
        Launcher.start(Path.of(config), Path.of(menus), mods.isEmpty() ? Set.of() : Set.of(mods.split(",")));
        try (Reader in = script == null ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : new FileReader(script, StandardCharsets.UTF_8)) {
            Launcher.game("standin.Console").getMethod("run", Reader.class, java.io.PrintStream.class)
                    .invoke(null, in, System.out);
        }
        System.exit(0);
    }
}
