// Stand-in for the shared item catalog worker: its listing (items-worker.example) and its upload (auction-worker.example).
package standin.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The catalog starts from items.json ({"blocked": [keys], "items": [{name, material, icon,
 * category, lore, model}]}), read at the first request, and takes in what is posted to
 * /items/submit. Each item has a sequence number; a new or changed item gets the next one, which
 * is what /items?since=n pages through. A key is the material and the name in search form,
 * "material|name"; blocked keys are compared without spaces.
 */
final class ItemsWorker {

    /** Items per page of /items. */
    static final int PAGE = 4;

    private record Entry(long seq, String key, JsonObject item) {}

    private static final List<Entry> items = new ArrayList<>();
    private static final Set<String> blocked = new LinkedHashSet<>();
    private static long seq = 0;
    private static boolean loaded = false;

    private ItemsWorker() {}

    private static void load() throws IOException {
        if (loaded) return;
        JsonObject root = WebServer.json("items.json").getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("blocked")) blocked.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("items")) put(e.getAsJsonObject().deepCopy());
        loaded = true;
    }

    static String key(String material, String name) {
        return material.toLowerCase(Locale.ROOT) + "|" + WebServer.fold(name);
    }

    private static boolean isBlocked(String key) {
        String sq = key.replace(" ", "");
        for (String b : blocked) if (b.replace(" ", "").equals(sq)) return true;
        return false;
    }

    /** Stores the item under the next number, replacing an item with the same key. */
    private static void put(JsonObject item) {
        String key = key(item.get("material").getAsString(), item.get("name").getAsString());
        items.removeIf(e -> e.key().equals(key));
        items.add(new Entry(++seq, key, item));
    }

    /**
     * GET /items?since=n: the items numbered above n, in order, at most {@link #PAGE}; "last" is
     * the number of the last one given (n when none), "more" whether more follow, "blocked" all
     * blocked keys.
     */
    static synchronized WebServer.Reply list(WebServer.Request req, Matcher path) throws IOException {
        load();
        long since = req.number("since", 0, Long.MAX_VALUE);
        JsonArray page = new JsonArray();
        long last = since;
        boolean more = false;
        for (Entry e : items) {
            if (e.seq() <= since) continue;
            if (page.size() == PAGE) {
                more = true;
                break;
            }
            page.add(e.item());
            last = e.seq();
        }
        JsonArray bl = new JsonArray();
        for (String b : blocked) bl.add(b);
        JsonObject o = new JsonObject();
        o.add("items", page);
        o.addProperty("last", last);
        o.addProperty("more", more);
        o.add("blocked", bl);
        return WebServer.Reply.json(o);
    }

    /**
     * POST /items/submit with {"id": 32 hex digits, "items": [{material, name, lore: [lines],
     * model}]}: stores each item that has a material and a name and is not blocked (lore joined by
     * line breaks; an item already known keeps its icon and category).
     */
    static synchronized WebServer.Reply submit(WebServer.Request req, Matcher path) throws IOException {
        load();
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(req.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return WebServer.Reply.error(400, "body is not a JSON object");
        }
        if (!body.has("id") || !body.get("id").getAsString().matches("[0-9a-f]{32}"))
            return WebServer.Reply.error(400, "id must be 32 hex digits");
        if (!body.has("items") || !body.get("items").isJsonArray())
            return WebServer.Reply.error(400, "items must be a list");
        int accepted = 0, skipped = 0;
        for (JsonElement e : body.getAsJsonArray("items")) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String material = text(in, "material"), name = text(in, "name");
            if (material.isEmpty() || name.isEmpty() || isBlocked(key(material, name))) {
                skipped++;
                continue;
            }
            List<String> lore = new ArrayList<>();
            if (in.has("lore") && in.get("lore").isJsonArray())
                for (JsonElement l : in.getAsJsonArray("lore")) lore.add(l.getAsString());
            JsonObject old = null;
            for (Entry x : items) if (x.key().equals(key(material, name))) old = x.item();
            JsonObject item = new JsonObject();
            item.addProperty("name", name);
            item.addProperty("material", material);
            item.addProperty("icon", old == null ? "" : text(old, "icon"));
            item.addProperty("category", old == null ? "" : text(old, "category"));
            item.addProperty("lore", String.join("\n", lore));
            item.addProperty("model", text(in, "model"));
            put(item);
            accepted++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        o.addProperty("accepted", accepted);
        o.addProperty("skipped", skipped);
        return WebServer.Reply.json(o);
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
