/*
 * Wraps Launcher.run for the job tests and adds polling helpers that rerun a script, or reread a
 * config file, until expected text shows up or a deadline passes. Polling is needed because the
 * booted mod writes files and receives web data on other threads. configFile and game start the
 * client first, so the config dir property and the Boot class loader exist before they are used.
 * catchErr and log swap System.err for a buffer and put the old stream back on close.
 */
package de.renvivex.opcore.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.boot.Boot;
import standin.boot.Launcher;

/** Helpers the job tests share: runs through the start, config files, waits for background work, the booted game's classes, the log. */
final class Jobs {

    private Jobs() {}

    static String run(String lines) throws Exception {
        return Launcher.run(lines);
    }

    /** A file in the booted client's config dir. */
    static Path configFile(String name) throws Exception {
        // The property is read only after the start, as the booted client's config dir.
        Launcher.startForTests();
        return Path.of(System.getProperty("opcore.configDir"), name);
    }

    /** The text of a file in the config dir, "" while there is none. */
    static String cfgFile(String name) throws Exception {
        Path p = configFile(name);
        // A missing file yields "" rather than an exception, so fileUntil just keeps waiting for
        // it to appear.
        return Files.exists(p) ? Files.readString(p) : "";
    }

    /** Waits (at most 10 s) until the config file holds the text: the mod writes it in the background. */
    static String fileUntil(String name, String text) throws Exception {
        // The text is checked before the clock. On timeout the current content is still returned,
        // so the caller's assertion message shows what the file held.
        for (long end = System.currentTimeMillis() + 10_000; !cfgFile(name).contains(text) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        return cfgFile(name);
    }

    /** Runs the lines again until the output holds the text (web data and files come in the background), at most 45 s. */
    static String until(String text, String lines) throws Exception {
        String out = run(lines);
        // The whole script runs again on every round, so it has to be repeatable. After 45 s the
        // last output is returned without failing; the caller's assert decides.
        for (long end = System.currentTimeMillis() + 45_000; !out.contains(text) && System.currentTimeMillis() < end; ) {
            Thread.sleep(300);
            out = run(lines);
        }
        return out;
    }

    /** Runs the lines again until the output has a match of the pattern (web answers come on other threads), at most 20 s. */
    static String untilMatch(String regex, String lines) throws Exception {
        String out = run(lines);
        // find() accepts a match anywhere in the output, not only the whole text. The pattern is
        // compiled anew on each round.
        for (long end = System.currentTimeMillis() + 20_000; !Pattern.compile(regex).matcher(out).find() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            out = run(lines);
        }
        return out;
    }

    /** "x y" a little inside the first drawn text of exactly this label in a "print screen" output. */
    static String at(String screen, String label) {
        // (?m) anchors the pattern to single lines, the label is quoted so that its characters
        // match literally, and the coordinates may be negative. "text 10,-4 \"Diamant\"" gives "12
        // -2".
        Matcher m = Pattern.compile("(?m)^text (-?\\d+),(-?\\d+) \"" + Pattern.quote(label) + "\"$").matcher(screen);
        assertTrue(m.find(), "kein Text " + label + " in:\n" + screen);
        return (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2);
    }

    /** A class of the booted game (the mod's classes there carry the mixins and the game's state). */
    static Class<?> game(String name) throws Exception {
        Launcher.startForTests();
        // The name is resolved through the loader from Boot.boot() and its static initializers
        // run, so the fields reached are those of the booted game.
        return Class.forName(name, true, Boot.boot());
    }

    /**
     * A static field (private too) of a class of the booted game. Tests set wall-clock times and
     * once-a-session flags through it, which ticks cannot reach.
     */
    static Field gameField(String cls, String name) throws Exception {
        Field f = game(cls).getDeclaredField(name);
        // Needed for private fields; tests then read or write them with a null target because they
        // are static.
        f.setAccessible(true);
        return f;
    }

    /** Catches what the mod logs (SLF4J simple writes to System.err) until close(), which puts the old System.err back. */
    static ByteArrayOutputStream catchErr() {
        PrintStream old = System.err;
        // The anonymous subclass turns close() into "restore the old System.err". Calling it twice
        // only restores the same stream again, and the buffer stays readable afterwards.
        ByteArrayOutputStream err = new ByteArrayOutputStream() {
            @Override
            public void close() {
                System.setErr(old);
            }
        };
        // Autoflush is on, so each log line lands in the buffer as soon as it is printed.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        return err;
    }

    /** Runs the lines and returns what the mod logged meanwhile. */
    static String log(String lines) throws Exception {
        ByteArrayOutputStream err = catchErr();
        try {
            run(lines);
        } finally {
            // The finally block restores System.err even when the script throws.
            err.close();
        }
        return err.toString(StandardCharsets.UTF_8);
    }

    /** The AH data has reached the item catalog: it holds custom items. */
    static void catalogLoaded() throws Exception {
        // The count must start with 1-9, so "(0 Custom)" does not end the wait. After 20 s it
        // returns silently.
        untilMatch("\\([1-9]\\d* Custom\\)", "say /opcore itemdb status\nprint chat");
    }
}
