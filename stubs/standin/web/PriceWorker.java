// Stand-in for the price worker (price-worker.example): auction averages and market prices per price key, and the trader rates.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /prices answers {"updated", "items": {key: {avg30d, lastSellPrice, sellCount, buy, sell}},
 * "rates": [{k, t, b, r, n}]}. The auction fields come from the sales of the last 30 days filed
 * under the key (see {@link SalesHistory#priceKey}), prices per piece; buy and sell are the best
 * market orders of the material. A field without data is left out. The rates are those in
 * rates.json that have k, t and numbers b and r.
 */
final class PriceWorker {

    private static final long WINDOW_MS = 30 * WebServer.DAY_MS;

    private PriceWorker() {}

    static WebServer.Reply prices(WebServer.Request req, Matcher path) throws IOException {
        long now = System.currentTimeMillis();
        Map<String, List<JsonObject>> byKey = new TreeMap<>();
        for (JsonObject s : SalesHistory.sales()) {
            if (now - s.get("sold_ms").getAsLong() > WINDOW_MS) continue;
            byKey.computeIfAbsent(SalesHistory.priceKey(s), k -> new ArrayList<>()).add(s);
        }
        Map<String, JsonObject> items = new TreeMap<>();
        for (Map.Entry<String, List<JsonObject>> e : byKey.entrySet()) {
            List<JsonObject> list = e.getValue();
            double sum = 0;
            for (JsonObject s : list) sum += SalesHistory.unit(s);
            JsonObject o = new JsonObject();
            o.addProperty("avg30d", WebServer.round2(sum / list.size()));
            // The sales come newest first.
            o.addProperty("lastSellPrice", WebServer.round2(SalesHistory.unit(list.get(0))));
            o.addProperty("sellCount", list.size());
            items.put(e.getKey(), o);
        }
        for (Map.Entry<String, OpsuchtApi.Book> e : OpsuchtApi.books().entrySet()) {
            OpsuchtApi.Book b = e.getValue();
            JsonObject o = items.computeIfAbsent(e.getKey().toUpperCase(Locale.ROOT), k -> new JsonObject());
            if (b.buyOrders() > 0) o.addProperty("buy", b.buy());
            if (b.sellOrders() > 0) o.addProperty("sell", b.sell());
        }
        JsonObject itemsJson = new JsonObject();
        items.forEach(itemsJson::add);

        JsonArray rates = new JsonArray();
        for (JsonElement e : WebServer.json("rates.json").getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("k") && r.has("t") && number(r, "b") && number(r, "r")) rates.add(r);
        }
        JsonObject root = new JsonObject();
        root.addProperty("updated", now);
        root.add("items", itemsJson);
        root.add("rates", rates);
        return WebServer.Reply.json(root);
    }

    private static boolean number(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() && o.getAsJsonPrimitive(k).isNumber();
    }
}
