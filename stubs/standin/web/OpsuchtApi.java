// Stand-in for the game server's public API (api.opsucht.net): market prices, active auctions, auction categories.
package standin.web;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * market-orders.json holds the open market orders, one object each: category, item, side ("buy"
 * or "sell") and price. auctions.json holds the auctions in the shape /auctions/active gives them,
 * with endsInMin (minutes after the server start) instead of endMs. categories.json is the
 * category tree.
 */
final class OpsuchtApi {

    private OpsuchtApi() {}

    /**
     * One item's order book: the best buy order (the highest) and the best sell order (the
     * lowest), 0 when a side has none, and how many orders each side has.
     */
    record Book(String category, double buy, int buyOrders, double sell, int sellOrders) {}

    /** The order books per item id (lower case), in the order the items first appear. */
    static Map<String, Book> books() throws IOException {
        Map<String, Book> out = new LinkedHashMap<>();
        for (JsonElement e : WebServer.json("market-orders.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String item = o.get("item").getAsString().toLowerCase(Locale.ROOT);
            double price = o.get("price").getAsDouble();
            boolean buy = o.get("side").getAsString().equalsIgnoreCase("buy");
            Book b = out.getOrDefault(item, new Book(o.get("category").getAsString(), 0, 0, 0, 0));
            if (buy) b = new Book(b.category(), Math.max(b.buy(), price), b.buyOrders() + 1, b.sell(), b.sellOrders());
            else b = new Book(b.category(), b.buy(), b.buyOrders(),
                    b.sellOrders() == 0 ? price : Math.min(b.sell(), price), b.sellOrders() + 1);
            out.put(item, b);
        }
        return out;
    }

    /** GET /market/prices: per category, per item, one entry per side with orders. */
    static WebServer.Reply marketPrices(WebServer.Request req, Matcher path) throws IOException {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Book> e : books().entrySet()) {
            Book b = e.getValue();
            if (!root.has(b.category())) root.add(b.category(), new JsonObject());
            JsonArray sides = new JsonArray();
            if (b.buyOrders() > 0) sides.add(side("BUY", b.buy(), b.buyOrders()));
            if (b.sellOrders() > 0) sides.add(side("SELL", b.sell(), b.sellOrders()));
            root.getAsJsonObject(b.category()).add(e.getKey(), sides);
        }
        return WebServer.Reply.json(root);
    }

    private static JsonObject side(String side, double price, int orders) {
        JsonObject o = new JsonObject();
        o.addProperty("orderSide", side);
        o.addProperty("price", price);
        o.addProperty("activeOrders", orders);
        return o;
    }

    /** GET /auctions/active: the auctions that have not ended yet, with endMs. */
    static WebServer.Reply active(WebServer.Request req, Matcher path) throws IOException {
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : WebServer.json("auctions.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long end = WebServer.epoch() + (long) (o.remove("endsInMin").getAsDouble() * 60_000L);
            if (end <= now) continue;
            o.addProperty("endMs", end);
            out.add(o);
        }
        return WebServer.Reply.json(out);
    }

    /** GET /auctions/categories: the category tree. */
    static WebServer.Reply categories(WebServer.Request req, Matcher path) throws IOException {
        return WebServer.Reply.json(WebServer.json("categories.json").getAsJsonArray());
    }
}
