/*
 * Writes text files by first writing a sibling .tmp file and then moving it over the target,
 * either on the calling thread or queued on a single background thread. A shutdown hook gives
 * queued writes up to ten seconds to finish before the JVM exits. backupBroken keeps a copy of an
 * unreadable file before it gets replaced.
 */
package de.renvivex.opcore.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import de.renvivex.opcore.Opcore;

/** Atomares Schreiben der Konfigurationsdateien. */
public final class FileUtil {

    // One thread keeps the asynchronous writes to each file in their order.
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "opcore-file-writer");
        // Daemon thread, so it does not hold the JVM open by itself; flushing the queue is left to
        // the shutdown hook.
        t.setDaemon(true);
        return t;
    });

    static {
        // The writes queued before the program ends still reach the disk: the JVM waits for them.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // shutdown still runs the queued tasks but refuses new ones; after 10 s the hook
            // returns whether or not the queue has finished.
            WRITER.shutdown();
            try {
                WRITER.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, "opcore-file-flush"));
    }

    private FileUtil() {}

    /** Schreibt UTF-8 in eine Temp-Datei neben dem Ziel und verschiebt sie atomar darüber. */
    public static void writeAtomic(Path file, String content) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        // Placed in the target's own directory so the move stays on one file system; opcore.json
        // is written as opcore.json.tmp first.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, content, StandardCharsets.UTF_8);
        try {
            // With ATOMIC_MOVE a reader sees either the old file or the new one; file systems that
            // refuse it fall back to a plain replacing move.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Wie {@link #writeAtomic}, im Hintergrund; Fehler werden nur geloggt. */
    public static void writeAtomicAsync(Path file, String content) {
        // The exception is caught inside the task, so one failed write never stops the queue.
        WRITER.execute(() -> {
            try {
                writeAtomic(file, content);
            } catch (Exception e) {
                Opcore.LOGGER.warn("[OPCore] {} konnte nicht gespeichert werden: {}", file.getFileName(), e.toString());
            }
        });
    }

    /** Behält eine unlesbare Datei als {@code <name>.broken}. */
    public static void backupBroken(Path file) {
        try {
            if (Files.exists(file)) {
                // Replaces any earlier .broken copy; a file that does not exist is silently
                // skipped.
                Files.copy(file, file.resolveSibling(file.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Keine Kopie von {}: {}", file.getFileName(), e.toString());
        }
    }
}
