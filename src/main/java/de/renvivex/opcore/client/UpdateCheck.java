/*
 * Runs a single update check per session when the client first joins a server. register hooks the
 * join event and starts a daemon thread that runs check. check reads the installed version, then
 * asks Modrinth for the highest fabric release and the project API for the latest CurseForge
 * version. It compares both against the installed version with compare, and if either is newer it
 * queues a chat line with clickable links back onto the client. Every network or parse failure is
 * only logged and produces no message.
 */
package de.renvivex.opcore.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.renvivex.opcore.Opcore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Asynchroner Update-Check gegen Modrinth UND CurseForge. Läuft einmal pro Sitzung beim
 * ersten Server-Beitritt in einem Hintergrund-Thread und blockiert das Spiel nicht; Fehler
 * landen nur im Log. Opt-out über "updateCheckEnabled".
 *
 * Auf Modrinth zählen nur RELEASE-Builds – ein höherer Beta/Alpha-Build ist KEIN Update.
 * Versionen werden numerisch verglichen (1.0.10 > 1.0.9). Der CurseForge-Abgleich läuft
 * über die OPCore-API.
 */
@Environment(EnvType.CLIENT)
public final class UpdateCheck {

    private static final String SLUG = "opcore";
    // Modrinth-Index, nach Loader gefiltert: %5B%22fabric%22%5D = ["fabric"].
    private static final String API = "https://api.modrinth.com/v2/project/" + SLUG
            + "/version?loaders=%5B%22fabric%22%5D";
    private static final String PAGE = "https://modrinth.com/mod/" + SLUG;
    private static final String CF_PAGE = "https://www.curseforge.com/minecraft/mc-mods/" + SLUG;
    // Die OPCore-API liefert unter /cfversion unsere neueste CurseForge-Version: {version, url}.
    private static final String CF_API = "https://auction-api.example/prices".replaceFirst("/prices$", "/cfversion");

    /**
     * Both fetches reuse this client; the 8-second limit covers only connecting, and each request
     * adds its own 10-second overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).build();
    private static boolean done = false;

    private UpdateCheck() {}

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            if (done || !OpcoreConfig.updateCheckEnabled) return;
            // Set before the thread starts, so a failing check is never repeated; with the option
            // off, done stays false and a later join after enabling it still checks.
            done = true;
            Thread t = new Thread(UpdateCheck::check, "opcore-update-check");
            // Daemon so a hanging request cannot keep the JVM running on exit.
            t.setDaemon(true);
            t.start();
        });
    }

    /** Tatsächlich installierte OPCore-Version (leer, falls nicht ermittelbar). */
    private static String currentVersion() {
        // An empty result makes check return at once, because there is nothing to compare against.
        return FabricLoader.getInstance().getModContainer(SLUG)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }

    // ── Modrinth (primär) ────────────────────────────────────────────

    private static String fetchModrinth(String current) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(API))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "ExampleDev/OPCore/" + current)
                    .GET().build();
            HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (res.statusCode() != 200) return null;
            JsonElement el = JsonParser.parseString(res.body());
            if (!el.isJsonArray()) return null;
            // ALLE gemeldeten Versionen betrachten; nur echte Releases zählen; die numerisch höchste gewinnt.
            String best = null;
            for (JsonElement v : el.getAsJsonArray()) {
                // Entries without version_number are skipped, and an entry lacking version_type
                // counts as a release.
                if (!v.isJsonObject() || !v.getAsJsonObject().has("version_number")) continue;
                String type = v.getAsJsonObject().has("version_type")
                        ? v.getAsJsonObject().get("version_type").getAsString() : "release";
                if (!type.equals("release")) continue; // Beta/Alpha ≠ Update
                String n = v.getAsJsonObject().get("version_number").getAsString();
                // Keeps the numerically highest release, not the first listed: for 1.0.9 and
                // 1.0.10 the result is 1.0.10.
                if (best == null || compare(n, best) > 0) best = n;
            }
            // Null when the list is empty or holds only beta/alpha builds, which check treats as
            // no Modrinth update.
            return best;
        } catch (Throwable t) {
            Opcore.LOGGER.info("[OPCore] Update-Prüfung (Modrinth) nicht möglich: {}", t.toString());
            return null;
        }
    }

    // ── CurseForge (ergänzend, via API-Proxy) ────────────────────────

    /** Liefert {version, url} unserer neuesten CurseForge-Version oder null. */
    private static String[] fetchCurseForge(String current) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(CF_API))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "ExampleDev/OPCore/" + current)
                    .GET().build();
            HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (res.statusCode() != 200) return null;
            JsonElement el = JsonParser.parseString(res.body());
            if (!el.isJsonObject() || !el.getAsJsonObject().has("version")) return null;
            String v = el.getAsJsonObject().get("version").getAsString();
            String url = el.getAsJsonObject().has("url")
                    ? el.getAsJsonObject().get("url").getAsString() : CF_PAGE;
            // Any url not starting with the CurseForge site prefix is replaced by CF_PAGE, so the
            // chat link points only there or to the project page.
            if (!url.startsWith("https://www.curseforge.com/")) url = CF_PAGE;
            return new String[]{v, url};
        } catch (Throwable t) {
            Opcore.LOGGER.info("[OPCore] Update-Prüfung (CurseForge) nicht möglich: {}", t.toString());
            return null;
        }
    }

    private static void check() {
        try {
            String current = currentVersion();
            if (current.isEmpty()) return;
            String mr = fetchModrinth(current);
            String[] cf = fetchCurseForge(current);
            // A source counts only if it answered and is strictly newer; installed 1.1.0, Modrinth
            // 1.2.0 and CurseForge 1.1.0 give mrNew true and cfNew false.
            boolean mrNew = mr != null && compare(mr, current) > 0;
            boolean cfNew = cf != null && compare(cf[0], current) > 0;
            if (!mrNew && !cfNew) return; // alles aktuell → kein Button

            // If both are newer, the higher one is shown and a tie keeps the Modrinth string;
            // 1.2.0 against 1.1.5 shows 1.2.0.
            String newest = mrNew && cfNew
                    ? (compare(mr, cf[0]) >= 0 ? mr : cf[0])
                    : (mrNew ? mr : cf[0]);
            String cfUrl = cf != null ? cf[1] : CF_PAGE;

            class_310 mc = class_310.method_1551();
            // The message is built and sent through execute instead of on this worker thread; the
            // player may have left by then, hence the null check.
            mc.execute(() -> {
                if (mc.field_1724 == null) return;
                class_2561 msg = class_2561.method_43470("[OPCore] ")
                        .method_27692(class_124.field_1075)
                        .method_10852(class_2561.method_43470("Neue Version " + newest + " verfügbar (du hast "
                                + current + "). ").method_27692(class_124.field_1060));
                // Each link is added only for the source that actually has a newer version.
                if (mrNew) msg = msg.method_27661().method_10852(linkTo("[Modrinth]", PAGE)).method_10852(class_2561.method_43470(" "));
                if (cfNew) msg = msg.method_27661().method_10852(linkTo("[CurseForge]", cfUrl));
                mc.field_1724.method_7353(msg, false);
            });
        } catch (Throwable t) {
            Opcore.LOGGER.info("[OPCore] Update-Prüfung nicht möglich: {}", t.toString());
        }
    }

    /** Ein anklickbarer Chat-Link (öffnet die Seite im Browser). */
    private static class_2561 linkTo(String text, String url) {
        return class_2561.method_43470(text).method_27694(s -> s
                .method_10977(class_124.field_1075).method_30938(true)
                .method_10958(new class_2558.class_10608(URI.create(url))));
    }

    /** Vergleicht zwei Versionsstrings numerisch (z.B. 1.0.10 > 1.0.9). Negativ = a kleiner. */
    static int compare(String a, String b) {
        // Missing components count as 0, so "1.0" equals "1.0.0", and "1.0.10" beats "1.0.9" at
        // index 2 (10 > 9).
        int[] x = parts(a), y = parts(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? x[i] : 0, yi = i < y.length ? y[i] : 0;
            if (xi != yi) return Integer.compare(xi, yi);
        }
        return 0;
    }

    private static int[] parts(String v) {
        // Drops any leading non-digits and everything from the first '+' or '-': "v1.2.3-beta+7"
        // becomes "1.2.3".
        String core = v.replaceFirst("^[^0-9]*", "").split("[+-]")[0];
        String[] p = core.split("\\.");
        int[] out = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            // Non-digits inside a part are removed ("3rc1" becomes 31); an empty or overflowing
            // part throws and is stored as 0.
            try { out[i] = Integer.parseInt(p[i].replaceAll("[^0-9]", "")); }
            catch (NumberFormatException e) { out[i] = 0; }
        }
        return out;
    }
}
