// Stand-in for the version APIs: /cfversion of the OPCore API (auction-api.example) and Modrinth's project versions (api.modrinth.com).
package standin.web;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * versions.json: "modrinth" lists the Modrinth versions ({id, project, version_number,
 * version_type, loaders, game_versions, published}), "curseforge" the CurseForge files
 * ({version, url}).
 */
final class Versions {

    private Versions() {}

    /** GET /cfversion: the CurseForge file with the highest version, {version, url}. */
    static WebServer.Reply curseForge(WebServer.Request req, Matcher path) throws IOException {
        JsonObject best = null;
        for (JsonElement e : WebServer.json("versions.json").getAsJsonObject().getAsJsonArray("curseforge")) {
            JsonObject o = e.getAsJsonObject();
            if (best == null || compare(o.get("version").getAsString(), best.get("version").getAsString()) > 0) best = o;
        }
        if (best == null) return WebServer.Reply.error(404, "no CurseForge version");
        return WebServer.Reply.json(best);
    }

    /**
     * GET /v2/project/{slug}/version?loaders=[..]&game_versions=[..]: the project's versions, newest
     * first, only those for one of the given loaders and game versions; 404 for a project without
     * versions.
     */
    static WebServer.Reply modrinth(WebServer.Request req, Matcher path) throws IOException {
        String slug = path.group(1);
        List<String> loaders = list(req.param("loaders"));
        List<String> games = list(req.param("game_versions"));
        List<JsonObject> found = new ArrayList<>();
        boolean known = false;
        for (JsonElement e : WebServer.json("versions.json").getAsJsonObject().getAsJsonArray("modrinth")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("project").getAsString().equals(slug)) continue;
            known = true;
            if (!anyOf(loaders, v.getAsJsonArray("loaders")) || !anyOf(games, v.getAsJsonArray("game_versions"))) continue;
            // Only part of a Modrinth version is built; the real API also sends fields such as
            // name, files and dependencies.
            JsonObject o = new JsonObject();
            o.addProperty("id", v.get("id").getAsString());
            // The slug from the path goes into project_id, whereas Modrinth answers with the
            // project's own ID even when asked by slug.
            o.addProperty("project_id", slug);
            o.addProperty("version_number", v.get("version_number").getAsString());
            o.addProperty("version_type", v.get("version_type").getAsString());
            o.add("loaders", v.get("loaders").deepCopy());
            o.add("game_versions", v.get("game_versions").deepCopy());
            o.addProperty("date_published", Instant.parse(v.get("published").getAsString()).toString());
            found.add(o);
        }
        if (!known) return WebServer.Reply.error(404, "project not found");
        found.sort(Comparator.comparing((JsonObject o) -> Instant.parse(o.get("date_published").getAsString())).reversed());
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return WebServer.Reply.json(out);
    }

    /** A filter parameter as Modrinth takes it, a JSON list of strings; null when not given. */
    private static List<String> list(String param) {
        if (param == null || param.isBlank()) return null;
        List<String> out = new ArrayList<>();
        // A filter that is not a JSON list of strings throws here and reaches the client as a 500,
        // where Modrinth answers 400.
        for (JsonElement e : JsonParser.parseString(param).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    private static boolean anyOf(List<String> wanted, JsonArray have) {
        if (wanted == null) return true;
        for (JsonElement e : have) if (wanted.contains(e.getAsString())) return true;
        return false;
    }

    /** Compares the dotted numbers before any '-' or '+' part by part; a missing part is 0. */
    static int compare(String a, String b) {
        String[] x = a.split("[-+]")[0].split("\\."), y = b.split("[-+]")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
