/*
 * Starts WebServer, then polls NameResolver.get for a Java UUID and a Bedrock UUID until the
 * expected names appear, and polls NameResolver.display for a UUID with no known name until it
 * shows the shortened start. await retries each check every 20 ms for up to 20 s, so a lookup that
 * answers late still passes.
 */
package standin.web;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import de.renvivex.opcore.client.NameResolver;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.Test;

/** NameResolver through sessionserver.mojang.com and api.geysermc.org: names from names.json. */
class NameResolverWebTest {

    @Test
    void resolvesJavaAndBedrockNames() throws IOException {
        // Uses a fresh temporary config directory only when the property is unset, so a run that
        // already sets it keeps its own.
        if (System.getProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY) == null)
            System.setProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY, Files.createTempDirectory("opcore-web-test").toString());
        WebServer.start();
        String java = "5c3e7a91-2b4f-4d6a-8e1c-9f0b2d4a6c8e";
        // A Bedrock player's UUID carries the XUID 2535412345678901 in its lower half.
        String bedrock = "00000000-0000-0000-0009-01f1b0392c35";
        // It starts like the Java UUID, so the expected display is its first eight characters,
        // 5c3e7a91, followed by an ellipsis.
        String unknown = "5c3e7a91-2b4f-4d6a-8e1c-000000000001";
        await("Java name", () -> "Kiesel".equals(NameResolver.get(java)));
        await("gamertag", () -> "Nachtfalke".equals(NameResolver.get(bedrock)));
        // Unknown to the session server: the lookup fails and the display falls back to the UUID's start.
        await("failed lookup", () -> "5c3e7a91…".equals(NameResolver.display(unknown)));
    }

    /** Waits up to 20 s for the condition. */
    private static void await(String what, BooleanSupplier condition) {
        // The condition is tested before any sleep, so a condition that is already true returns at
        // once.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
