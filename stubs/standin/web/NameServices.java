// Stand-in for the name services: Mojang's session server profiles and GeyserMC's Xbox gamertags.
package standin.web;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** names.json: "java" maps a UUID (32 hex digits, no dashes) to a name, "bedrock" an XUID to a gamertag. */
final class NameServices {

    private NameServices() {}

    /** GET /session/minecraft/profile/{uuid}: {id, name, properties}; 204 without a body for an unknown UUID. */
    static WebServer.Reply profile(WebServer.Request req, Matcher path) throws IOException {
        String id = path.group(1).replace("-", "").toLowerCase(Locale.ROOT);
        if (!id.matches("[0-9a-f]{32}")) return WebServer.Reply.error(400, "not a UUID");
        JsonObject java = WebServer.json("names.json").getAsJsonObject().getAsJsonObject("java");
        if (!java.has(id)) return WebServer.Reply.empty(204);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", java.get(id).getAsString());
        // Always an empty list in this stub, while Mojang's session server lists the profile's
        // textures property here.
        o.add("properties", new JsonArray());
        return WebServer.Reply.json(o);
    }

    /** GET /v2/xbox/gamertag/{xuid}: {gamertag}; 404 for an unknown XUID. */
    static WebServer.Reply gamertag(WebServer.Request req, Matcher path) throws IOException {
        JsonObject bedrock = WebServer.json("names.json").getAsJsonObject().getAsJsonObject("bedrock");
        String xuid = path.group(1);
        if (!bedrock.has(xuid)) return WebServer.Reply.error(404, "unknown xuid");
        JsonObject o = new JsonObject();
        o.addProperty("gamertag", bedrock.get(xuid).getAsString());
        return WebServer.Reply.json(o);
    }
}
