// Stand-in for the auction history service (auction-history.example, auction.example): the sales in sales.json.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * sales.json holds one object per sale: material, name, amount, seller, buyer (player UUIDs, ""
 * or the zero UUID when unknown), price (for the whole amount), kind ("sofort" for an instant buy,
 * "gebot" for a won bid), daysAgo and, for a server item, custom: true.
 */
final class SalesHistory {

    private SalesHistory() {}

    /** All sales, newest first, each with sold_ms worked out from daysAgo. */
    static List<JsonObject> sales() throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : WebServer.json("sales.json").getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("material", text(in, "material"));
            o.addProperty("name", text(in, "name"));
            o.addProperty("amount", in.has("amount") ? in.get("amount").getAsInt() : 1);
            o.addProperty("seller", text(in, "seller"));
            o.addProperty("buyer", text(in, "buyer"));
            o.addProperty("price", in.get("price").getAsDouble());
            o.addProperty("kind", text(in, "kind"));
            o.addProperty("sold_ms", WebServer.epoch() - (long) (in.get("daysAgo").getAsDouble() * WebServer.DAY_MS));
            o.addProperty("custom", in.has("custom") && in.get("custom").getAsBoolean());
            out.add(o);
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get("sold_ms").getAsLong()).reversed());
        return out;
    }

    /** The price per piece of a sale. */
    static double unit(JsonObject sale) {
        return sale.get("price").getAsDouble() / Math.max(1, sale.get("amount").getAsInt());
    }

    /**
     * The price key the worker files a sale under: the material in capitals, for a server item
     * followed by "|n=" and its name without colour codes, in lower case with single spaces.
     */
    static String priceKey(JsonObject sale) {
        String key = sale.get("material").getAsString().toUpperCase(Locale.ROOT);
        if (!sale.get("custom").getAsBoolean()) return key;
        String name = sale.get("name").getAsString().replaceAll("§.", "").replaceAll("\\s+", " ").trim();
        return key + "|n=" + name.toLowerCase(Locale.ROOT);
    }

    /** GET /sales?limit&q or ?limit&player: the matching sales, newest first. */
    static WebServer.Reply sales(WebServer.Request req, Matcher path) throws IOException {
        long limit = req.number("limit", 100, 1000);
        String q = req.param("q");
        String player = req.param("player");
        String who = player == null ? null : player.replace("-", "");
        JsonArray out = new JsonArray();
        for (JsonObject s : sales()) {
            if (out.size() >= limit) break;
            if (who != null && !who.equalsIgnoreCase(s.get("seller").getAsString().replace("-", ""))
                    && !who.equalsIgnoreCase(s.get("buyer").getAsString().replace("-", ""))) continue;
            if (q != null && !WebServer.matches(q, hay(s))) continue;
            JsonObject row = s.deepCopy();
            row.remove("custom");
            out.add(row);
        }
        return WebServer.Reply.json(out);
    }

    /**
     * GET /sales/items?limit&q: the matching sales per item (name and material), most
     * sold first: n sales, avg price per piece, last sale time.
     */
    static WebServer.Reply items(WebServer.Request req, Matcher path) throws IOException {
        long limit = req.number("limit", 100, 1000);
        String q = req.param("q");
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject s : sales()) {
            if (q != null && !WebServer.matches(q, hay(s))) continue;
            String key = WebServer.fold(s.get("name").getAsString()) + "|" + s.get("material").getAsString();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(s);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (List<JsonObject> g : groups.values()) {
            double sum = 0;
            for (JsonObject s : g) sum += unit(s);
            JsonObject newest = g.get(0);
            JsonObject row = new JsonObject();
            row.addProperty("name", newest.get("name").getAsString());
            row.addProperty("material", newest.get("material").getAsString());
            row.addProperty("n", g.size());
            row.addProperty("avg", WebServer.round2(sum / g.size()));
            row.addProperty("last", newest.get("sold_ms").getAsLong());
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> r.get("n").getAsInt())
                .thenComparingLong(r -> r.get("last").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) if (out.size() < limit) out.add(r);
        return WebServer.Reply.json(out);
    }

    /** What q is matched against: the name and the material in words. */
    private static String hay(JsonObject sale) {
        return sale.get("name").getAsString() + " " + sale.get("material").getAsString().replace('_', ' ');
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
