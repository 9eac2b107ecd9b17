// Stand-in for the game server: plain and in-process. It answers the commands, chat lines and
// slot clicks that the client sends, from a menu file (format in the README): a command opens a
// menu (title, rows, items) or answers with chat lines; a click on a menu item opens another
// menu, changes the menu's contents, sends chat lines or closes the window. A merchant menu's
// trade offers go to the client after its contents; closing it gives the payments back.
package standin;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1707;
import net.minecraft.class_1714;
import net.minecraft.class_1728;
import net.minecraft.class_1733;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2561;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_476;
import net.minecraft.class_479;
import net.minecraft.class_492;
import net.minecraft.class_495;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_7439;

public final class GameServer {

    private static JsonObject menus = new JsonObject();
    private static JsonObject commands = new JsonObject();
    private static int nextSyncId = 1;
    /** The menu the server has open for the player: its definition, its id and its contents. */
    private static JsonObject open;
    private static int openSync = -1;
    private static final List<class_1799> contents = new ArrayList<>();

    private GameServer() {}

    static void install(Path menuFile) throws Exception {
        if (menuFile != null) load(menuFile);
        // As over a network, the server answers after the client's send call has returned.
        class_634.commandHook = command -> later(() -> onCommand(command));
        class_634.chatHook = line -> later(() -> answer(commands, "chat:" + line));
        class_636.clickHook = click -> later(() -> onClick(click));
        class_634.screenOpener = GameServer::openScreen;
        class_634.packetHook = p -> { if (p instanceof class_2815 c) onClose(c); };
    }

    /** Reads a menu file, or every *.json file of a folder (merged in name order). */
    static void load(Path menuFile) throws Exception {
        menus = new JsonObject();
        commands = new JsonObject();
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(menuFile)) {
            try (var s = Files.list(menuFile)) {
                s.filter(f -> f.toString().endsWith(".json")).sorted().forEach(files::add);
            }
        } else {
            files.add(menuFile);
        }
        for (Path f : files) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                if (root.has("menus")) root.getAsJsonObject("menus").entrySet().forEach(e -> menus.add(e.getKey(), e.getValue()));
                if (root.has("commands")) root.getAsJsonObject("commands").entrySet().forEach(e -> commands.add(e.getKey(), e.getValue()));
            }
        }
    }

    /** Queues the answer for the client thread: it runs with the client's next tasks, before the next frame. */
    private static void later(Runnable answer) {
        class_310.method_1551().send(answer);
    }

    private static void onCommand(String command) {
        answer(commands, command);
    }

    /** Runs the action of the first key (a regular expression over the whole line) that matches. */
    private static void answer(JsonObject table, String line) {
        for (Map.Entry<String, JsonElement> e : table.entrySet()) {
            Matcher m = Pattern.compile(e.getKey()).matcher(line);
            if (m.matches()) {
                act(e.getValue(), m);
                return;
            }
        }
    }

    private static void act(JsonElement action, Matcher m) {
        if (action.isJsonPrimitive()) {
            openMenu(subst(action.getAsString(), m));
            return;
        }
        if (action.isJsonArray()) {
            for (JsonElement a : action.getAsJsonArray()) act(a, m);
            return;
        }
        JsonObject a = action.getAsJsonObject();
        if (a.has("chat")) {
            JsonElement c = a.get("chat");
            for (JsonElement line : c.isJsonArray() ? c.getAsJsonArray() : single(c)) chat(subst(line.getAsString(), m));
        }
        if (a.has("set")) {
            for (JsonElement s : a.getAsJsonArray("set")) {
                JsonObject o = s.getAsJsonObject();
                int slot = o.get("slot").getAsInt();
                class_1799 st = o.has("item") && !o.get("item").isJsonNull() ? Items.parse(o.get("item")) : class_1799.field_8037;
                while (contents.size() <= slot) contents.add(class_1799.field_8037);
                contents.set(slot, st);
            }
            sendContents();
        }
        if (a.has("close") && a.get("close").getAsBoolean()) close();
        if (a.has("world")) {
            class_310.method_1551().changeWorld();
            Console.setSidebar(subst(a.get("world").getAsString(), m));
        }
        if (a.has("open")) openMenu(subst(a.get("open").getAsString(), m));
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static String subst(String s, Matcher m) {
        for (int i = m.groupCount(); i >= 1; i--) s = s.replace("$" + i, m.group(i) == null ? "" : m.group(i));
        return s;
    }

    /** A chat line from the server. */
    static void chat(String text) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) client.method_1562().method_43596(new class_7439(class_2561.method_43470(text), false));
    }

    /** Opens a menu of the file for the player: the open-screen packet, then the contents. */
    static void openMenu(String id) {
        JsonObject def = menus.has(id) ? menus.getAsJsonObject(id) : null;
        if (def == null) {
            System.out.println("[server] Menü unbekannt: " + id);
            return;
        }
        int rows = def.has("rows") ? def.get("rows").getAsInt() : 6;
        List<class_1799> items = new ArrayList<>();
        if (def.has("items")) {
            for (JsonElement e : def.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject();
                int slot = o.get("slot").getAsInt();
                while (items.size() <= slot) items.add(class_1799.field_8037);
                items.set(slot, Items.parse(o));
            }
        }
        open(def.has("type") ? def.get("type").getAsString() : "generic_9x" + rows, def.get("title").getAsString(), items, def);
    }

    /** Opens a container for the player with the given type, title (text, or {"translate": key}) and contents (the console's "open" too). */
    static void open(String type, String title, List<class_1799> items, JsonObject def) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return;
        open = def;
        openSync = nextSyncId++;
        if (nextSyncId > 100) nextSyncId = 1;
        contents.clear();
        contents.addAll(items);
        // A title written as a text component {"translate":"container.chest"} is sent translatable, as for an unnamed block.
        class_2561 text = title.startsWith("{") ? class_2561.method_43471(JsonParser.parseString(title).getAsJsonObject().get("translate").getAsString())
                : class_2561.method_43470(title);
        client.method_1562().method_17587(new class_3944(openSync, Items.screenType(type), text));
        sendContents();
        sendOffers(def);
    }

    /** The trade offers packet of a merchant menu ("offers": [{"buy", "buyB", "sell", "uses", "maxUses"}]): the open merchant menu takes them. */
    private static void sendOffers(JsonObject def) {
        class_310 client = class_310.method_1551();
        if (def == null || !def.has("offers") || client.field_1724 == null) return;
        if (!(client.field_1724.field_7512 instanceof class_1728 m) || m.field_7763 != openSync) return;
        class_1916 list = new class_1916();
        for (JsonElement e : def.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            list.add(new class_1914(Items.parse(o.get("buy")), o.has("buyB") ? Items.parse(o.get("buyB")) : class_1799.field_8037, Items.parse(o.get("sell")),
                    o.has("uses") ? o.get("uses").getAsInt() : 0, o.has("maxUses") ? o.get("maxUses").getAsInt() : 12));
        }
        // Only the offers reach the menu here, whereas the game's trade-offers packet also sets
        // the merchant's experience, level progress and the leveled and refreshable flags on the
        // client's menu.
        m.method_17437(list);
    }

    /** The inventory packet: the contents go to the player's current menu when its id matches. */
    private static void sendContents() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        class_1703 menu = client.field_1724.field_7512;
        if (menu == null || menu.field_7763 != openSync) return;
        int containerSlots = menu.field_7761.size() - 36;
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < menu.field_7761.size(); i++) {
            if (i < containerSlots) stacks.add(i < contents.size() ? contents.get(i).method_7972() : class_1799.field_8037);
            else stacks.add(menu.method_7611(i).method_7677());
        }
        // Revision and cursor stack come from the client's own menu, where the game's inventory
        // packet carries the server's revision and cursor.
        menu.method_7610(menu.method_37421(), stacks, menu.method_34255());
    }

    private static void close() {
        class_310 client = class_310.method_1551();
        open = null;
        openSync = -1;
        if (client.field_1724 != null) {
            // Only a container screen is closed here and the menu is swapped directly, whereas the
            // game's close-screen packet sets the screen to none whatever screen is open.
            client.field_1724.field_7512 = client.field_1724.field_7498;
            if (client.field_1755 instanceof class_465<?>) client.method_1507(null);
        }
    }

    /** The player closed a window: what lies in a merchant's payment slots goes back into the inventory (the server's onClosed). */
    private static void onClose(class_2815 close) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.field_7512 instanceof class_1728 m && m.field_7763 == close.syncId())
            for (int i = 0; i < 2; i++) m.method_7601(client.field_1724, i);
    }

    /** A slot click reached the server: the clicked menu item's "right" action for a right click, else its "click" action runs. */
    private static void onClick(class_2813 click) {
        if (open == null || click.syncId() != openSync || !open.has("items")) return;
        for (JsonElement e : open.getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("slot").getAsInt() != click.slot()) continue;
            String action = click.button() == 1 && o.has("right") ? "right" : "click";
            if (o.has(action)) {
                // An item with an action is a button: the server undoes the pickup (empty cursor, contents sent again).
                class_310.method_1551().field_1724.field_7512.method_34254(class_1799.field_8037);
                sendContents();
                act(o.get(action), Pattern.compile("").matcher(""));
                return;
            }
        }
    }

    /** The client's own screen for an opened container (the game's HandledScreens). */
    private static void openScreen(class_3944 packet) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        class_3917<?> type = packet.method_17593();
        class_1703 menu = type.method_17434(packet.method_17592(), client.field_1724.method_31548());
        client.field_1724.field_7512 = menu;
        class_437 screen;
        var inv = client.field_1724.method_31548();
        class_2561 title = packet.method_17594();
        // Only these five menu kinds get a screen here and any other throws, unlike the game's
        // HandledScreens, which covers every vanilla menu type and only logs a warning for a type
        // without a screen.
        if (menu instanceof class_1707 m) screen = new class_476(m, inv, title);
        else if (menu instanceof class_1706 m) screen = new class_471(m, inv, title);
        else if (menu instanceof class_1728 m) screen = new class_492(m, inv, title);
        else if (menu instanceof class_1733 m) screen = new class_495(m, inv, title);
        else if (menu instanceof class_1714 m) screen = new class_479(m, inv, title);
        else throw new IllegalArgumentException("Kein Fenster für " + type);
        client.method_1507(screen);
    }
}
