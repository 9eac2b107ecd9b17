package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.renvivex.opcore.OpcoreTooltip;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

/**
 * The web stand-in itself: one start, every host reachable through the hosts file and the
 * certificate. Also the helpers of the callers' tests in this package.
 */
class WebServerTest {

    private static boolean tooltips = false;

    /** A config dir for the mod (set before any mod class loads) and the running server. */
    static void start() {
        try {
            if (System.getProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY) == null)
                System.setProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY, Files.createTempDirectory("opcore-web-test").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        WebServer.start();
    }

    /** Waits up to 20 s for the condition, running the client's queued tasks meanwhile. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            class_310.method_1551().runTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The client, joined to a server. */
    static class_310 joined() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1558() == null) mc.connect(new class_642("Test", "play.example"));
        return mc;
    }

    /** The mod's tooltip lines (market, ABC, shard and AH price), registered once, on a server. */
    static synchronized void tooltips() {
        start();
        joined();
        if (tooltips) return;
        tooltips = true;
        OpcoreTooltip.register();
    }

    /** A stack's tooltip lines as plain text. */
    static List<String> tooltip(class_1799 stack) {
        List<String> out = new ArrayList<>();
        for (class_2561 line : stack.method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070))
            out.add(line.getString());
        return out;
    }

    /** The texts of one frame of the open screen. */
    static List<class_332.Draw> frameTexts() {
        return class_310.method_1551().renderFrame(0f).draws.stream().filter(d -> d.kind().equals("text")).toList();
    }

    static boolean drawn(String text) {
        return frameTexts().stream().anyMatch(d -> d.text().equals(text));
    }

    @Test
    void startsOnceAndServesEveryHostOfItsRoutes() throws Exception {
        start();
        start();
        List<String> named = new ArrayList<>();
        for (String line : Files.readAllLines(WebServer.dataDir().resolve("hosts"))) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            if (fields.length > 1 && fields[0].equals("127.0.0.1")) named.addAll(List.of(fields).subList(1, fields.length));
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(WebServer.dataDir().resolve("truststore.p12"))) {
            trust.load(in, WebServer.STORE_PASSWORD.toCharArray());
        }
        X509Certificate cert = (X509Certificate) trust.getCertificate("standin-web");
        List<String> sans = cert.getSubjectAlternativeNames().stream().map(n -> (String) n.get(1)).toList();
        HttpClient http = HttpClient.newHttpClient();
        for (String host : WebServer.hosts()) {
            assertTrue(named.contains(host), host);
            assertTrue(sans.contains(host), host);
            // Reachable over TLS: any answer, even 404 for this path, has passed resolving and the handshake.
            HttpResponse<String> res = http.send(HttpRequest.newBuilder(URI.create("https://" + host + "/-")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertTrue(res.statusCode() == 404 || res.statusCode() == 405, host + " " + res.statusCode());
        }
        // The invite host is only opened in a browser (class_156 reports it): it resolves, but nothing is served.
        HttpResponse<String> invite = http.send(HttpRequest.newBuilder(URI.create("https://community.example/invite")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(404, invite.statusCode());
    }
}
