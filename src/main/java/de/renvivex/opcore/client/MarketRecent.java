package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.PriceCache;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_7923;

/**
 * "Zuletzt gekauft": the last three purchases in the marketplace. A purchase is recognized
 * from the buy order messages in the chat ("Erstelle Kaufauftrag ... mit dem Preis" +
 * "... wurde erfolgreich ausgef..."); the clicked item with a purchase price ("Kaufpreis")
 * serves as material fallback. A small panel left of the marketplace window shows the
 * items (with tooltip); a click navigates to the item via the MarktNavigator.
 */
@Environment(EnvType.CLIENT)
public final class MarketRecent {

    @Environment(EnvType.CLIENT)
    private record Entry(String name, String material) {}

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-market-recent.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int MAX = 3;
    private static final int BTN = 22;
    private static final int GAP = 4;

    private static List<Entry> recent = new ArrayList<>();
    private static boolean loaded = false;
    /** Last clicked marketplace item with a purchase price (name + material). */
    private static Entry candidate = null;
    /** Lowest inventory count of the candidate material seen since the click. */
    private static int candCount = 0;
    private static long candAt = 0L;
    /** Tick of the last open container screen (the candidate expires without one). */
    private static int lastContainerTick = 0;
    private static int tickNo = 0;
    /** Entry of the current list-click search (for follow + window fallback). */
    private static Entry pendingEntry = null;
    /** Follow: entry we still want to click in the result window. */
    private static Entry follow = null;
    private static int followTicks = 0;
    /** Ticks the current result window has been open. */
    private static int followSettle = 0;
    /** Container id of the search window; the follow ignores it. */
    private static int searchCid = -1;
    /** Container id of the result window being scanned. */
    private static int followCid = -1;

    /** If the marketplace page has no search item, we go back first ("Zurueck") and retry. */
    private static Entry navEntry = null;
    private static int navTicks = 0;
    private static int navCid = -1;
    private static int navSettle = 0;
    private static int navHops = 0;

    /** Search text waiting for the search window (see startSearch). */
    private static String pending = null;
    private static int pendingTicks = 0;
    private static int atSearch = 0;

    private MarketRecent() {}

    // -------------------------------------------------- purchase detection

    /** Chat line when a buy order is created: "Erstelle Kaufauftrag fuer 1x ... mit dem Preis". */
    private static final Pattern CREATE =
            java.util.regex.Pattern.compile("Erstelle Kaufauftrag für (\\d+)x (.+?) mit dem Preis");
    private static String buyName = null;
    private static long buyAt = 0L;
    /** normalized German item name -> material id, built from the DB (for purchase detection). */
    private static Map<String, String> nameToMaterial = null;
    private static final String TITLE = "Zuletzt gekauft";
    private static final int HEAD = 18;
    private static final int ROW = 20;

    /** Subscribes the tick handler and the chat detector (buy -> remember). */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(MarketRecent::tick);
        net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
            // Action-bar overlay messages are skipped, so only regular chat lines can create or
            // complete a purchase.
            if (overlay) return;
            // Any failure while parsing is caught and logged, so a bad chat line never propagates
            // out of the message callback.
            try { onChat(msg.getString()); } catch (Throwable t) { Diag.log("market-recent-err", 5, "Chat-Auswertung: " + t); }
        });
    }

    private static void onChat(String text) {
        Matcher m = CREATE.matcher(text);
        if (m.find()) {
            // Group 2 is the item name between "x " and the first " mit dem Preis". The reluctant
            // match stops there even if the phrase appears again.
            buyName = m.group(2).trim();
            buyAt = System.currentTimeMillis();
            Diag.log("market-recent", 60, "Kaufauftrag erstellt: " + buyName);
            return;
        }
        // The completion line only counts after a remembered create line. buyName is cleared in
        // both branches, so one buy order yields at most one entry.
        if (buyName != null && text.contains("Kaufauftrag wurde erfolgreich ausgef")) {
            // The completion must follow the create line within 10 seconds. A late completion
            // discards the name without recording anything.
            if (System.currentTimeMillis() - buyAt < 10_000) {
                String mat = materialFor(buyName);
                Diag.log("market-recent", 60, "Kauf erkannt (Chat): " + buyName + " Material=" + mat);
                add(new Entry(buyName, mat));
            }
            buyName = null;
        }
    }

    /** Material for a bought German name: only the exact German DB name of a material. */
    private static String materialFor(String german) {
        Map<String, String> map = nameToMaterial;
        if (map == null) {
            map = new HashMap<>();
            try {
                for (String k : PriceCache.marketKeys()) {
                    var item = class_7923.field_41178.method_17966(class_2960.method_60656(k.toLowerCase(Locale.ROOT)));
                    if (item.isPresent()) {
                        String n = TabSuggest.germanNameOf(item.get());
                        if (n != null) map.put(AhApi.normalize(n), k.toLowerCase(Locale.ROOT));
                    }
                }
            } catch (Exception ignored) {}
            // The map is cached only when non-empty. A lookup made before PriceCache has keys
            // builds the map again on the next call.
            if (!map.isEmpty()) nameToMaterial = map;
        }
        String mat = map.get(AhApi.normalize(german));
        // Fallback: unknown item name -> material of the last marketplace-clicked item
        // with a purchase price.
        if (mat == null && candidate != null) mat = candidate.material();
        // "barrier" means no material could be found. It still resolves to a registry item, so the
        // panel always has an icon to draw.
        return mat == null ? "barrier" : mat;
    }

    private static void load() {
        if (loaded) return;
        // This is set before reading, so a missing or unreadable file is not retried. The list
        // then stays empty and the next save overwrites the file.
        loaded = true;
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE)) {
            List<Entry> l = GSON.fromJson(r, new TypeToken<List<Entry>>() {}.getType());
            // The result is copied into an ArrayList because add() mutates the list. Gson returns
            // null for an empty file, which leaves the list unchanged.
            if (l != null) recent = new ArrayList<>(l);
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Zuletzt gekauft nicht lesbar: {}", e.toString());
        }
    }

    private static void save() {
        try (Writer w = Files.newBufferedWriter(FILE)) {
            GSON.toJson(recent, w);
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Zuletzt gekauft nicht speicherbar: {}", e.toString());
        }
    }

    // -------------------------------------------------- candidate detection

    private static boolean isMarket(class_437 s) {
        return s instanceof class_465<?> && s.method_25440().getString().contains("Marktplatz");
    }

    /** Inventory count of a material (inventory + cursor stack). */
    private static int count(class_310 mc, String material) {
        if (mc.field_1724 == null) return 0;
        int n = 0;
        class_1661 inv = mc.field_1724.method_31548();
        // Only the first 36 inventory slots are counted, plus the stack on the cursor below.
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            // Only the path of the registry id is compared, without the namespace, to match the
            // lowercase material ids stored in entries.
            if (!st.method_7960() && class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals(material)) {
                n += st.method_7947();
            }
        }
        class_1799 c = mc.field_1724.field_7512.method_34255();
        if (!c.method_7960() && class_7923.field_41178.method_10221(c.method_7909()).method_12832().equals(material)) {
            n += c.method_7947();
        }
        return n;
    }

    private static void tick(class_310 mc) {
        tickNo++;
        // Without a player every flow is dropped, so no stale search or follow resumes after a
        // reconnect.
        if (mc.field_1724 == null) { pendingEntry = null; follow = null; navEntry = null; pending = null; candidate = null; return; }
        if (mc.field_1755 instanceof class_465<?>) lastContainerTick = tickNo;
        // Candidate: track the lowest inventory count of its material while the
        // marketplace stays open; expires after two minutes or without a container.
        if (candidate != null) {
            // The candidate lives at most 120 s, and only while a container screen was open within
            // the last 40 ticks.
            boolean expired = System.currentTimeMillis() - candAt > 120_000L || tickNo - lastContainerTick > 40;
            if (expired) {
                candidate = null;
            } else {
                int now = count(mc, candidate.material());
                // candCount only ever decreases. It keeps the lowest count seen since the
                // click-time baseline.
                if (now < candCount) {
                    candCount = now;
                }
            }
        }
        // Follow: result window is open — find the item (retried over a few ticks).
        if (follow != null) {
            followTicks++;
            // After 200 ticks without a match the follow gives up and tells the player.
            if (followTicks > 200) {
                Diag.log("market-recent", 60, "Item " + follow.material() + " im Ergebnisfenster nicht gefunden (Zeit abgelaufen, Fenster: "
                        + (mc.field_1755 == null ? "keins" : mc.field_1755.method_25440().getString()) + ")");
                mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §cItem im Suchergebnis nicht gefunden."), true);
                follow = null;
            } else if (mc.field_1755 instanceof class_465<?> acs && !(mc.field_1755 instanceof SearchScreen)
                    && !(mc.field_1755 instanceof class_471)
                    && acs.method_17577().field_7763 != searchCid && isMarket(acs)) {
                // OPCore's own search menu and the old search window are not result windows.
                if (acs.method_17577().field_7763 != followCid) {
                    // A new container id means a new result window. The settle counter restarts so
                    // scanning waits for that window's contents.
                    followCid = acs.method_17577().field_7763;
                    followSettle = 0;
                }
                // The scan starts only on the second tick in the same window. Slot contents can
                // arrive after the window itself opens.
                if (++followSettle >= 2) {
                    int hit = -1;
                    class_1703 m = acs.method_17577();
                    // 72 slots: the buy window is already open, nothing left to click.
                    if (m.field_7761.size() == 72) {
                        Diag.log("market-recent", 60, "Kauffenster erreicht (72 Plaetze) nach " + followTicks + " Ticks");
                        follow = null; return;
                    }
                    for (int i = 0; i < m.field_7761.size() && hit < 0; i++) {
                        class_1735 sl = m.field_7761.get(i);
                        // The player's own inventory slots and empty slots are skipped, so only
                        // the result window's offers can match.
                        if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue; // only the result window
                        // The material alone is not enough. The stack must also show "kaufpreis"
                        // in its tooltip, so a non-offer item of the same material is never
                        // clicked.
                        if (class_7923.field_41178.method_10221(sl.method_7677().method_7909()).method_12832().equals(follow.material())
                                && AhApi.normalize(tipOf(sl.method_7677())).contains("kaufpreis")) hit = i;
                    }
                    if (hit >= 0) {
                        Diag.log("market-recent", 60, "Klicke " + follow.name() + " im Ergebnisfenster (Platz " + hit + ", nach " + followTicks + " Ticks)");
                        mc.field_1761.method_2906(m.field_7763, hit, 0, class_1713.field_7790, mc.field_1724);
                        follow = null;
                    } else if (followSettle == 2) {
                        StringBuilder dmp = new StringBuilder();
                        for (int i = 0; i < m.field_7761.size(); i++) {
                            class_1735 sl = m.field_7761.get(i);
                            if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
                            dmp.append(i).append('=').append(class_7923.field_41178.method_10221(sl.method_7677().method_7909()).method_12832()).append(' ');
                        }
                        Diag.log("market-recent", 30, "Ergebnisfenster " + m.field_7763 + " ohne " + follow.material()
                                + " (Plaetze=" + m.field_7761.size() + "), Inhalt: " + dmp);
                    }
                }
            } else {
                // Any other screen resets the settle counter. Returning to a result window
                // therefore waits two ticks again.
                followSettle = 0;
            }
        }
        // Way back to the marketplace start page: once a new marketplace window has settled, retry the search.
        if (navEntry != null) {
            navTicks++;
            if (navTicks > 160) {
                Diag.log("market-recent", 60, "Weg zur Marktplatz-Startseite: Zeit abgelaufen");
                mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §cStartseite des Marktplatzes nicht erreicht."), true);
                navEntry = null;
            } else if (mc.field_1755 instanceof class_465<?> acs && isMarket(acs) && acs.method_17577().field_7763 != navCid) {
                if (++navSettle >= 2) {
                    // navEntry is cleared before startSearch, because startSearch may set it again
                    // for another back hop.
                    Entry e = navEntry;
                    navEntry = null;
                    startSearch(mc, acs, e);
                }
            } else {
                navSettle = 0;
            }
        }
        // Pending search: submit once the search window is open, give up after 100 ticks.
        if (pending != null) {
            pendingTicks++;
            if (mc.field_1755 instanceof SearchScreen) {
                // Wait until the search window has content and a few ticks have passed.
                if (mc.field_1724.field_7512.method_7611(0).method_7681() && ++atSearch >= 3) {
                    String q = pending;
                    pending = null;
                    // follow is armed before submitting. searchCid records the search window so
                    // the follow never mistakes it for a result window.
                    follow = pendingEntry;
                    followTicks = 0;
                    followSettle = 0;
                    searchCid = mc.field_1724.field_7512.field_7763;
                    Diag.log("market-recent", 60, "Suche aus Zuletzt-gekauft: " + q);
                    SearchGui.submit(q, true);
                }
            } else if (pendingTicks > 100) {
                Diag.log("market-recent", 60, "Suche aus Zuletzt-gekauft abgebrochen (kein Such-Fenster, Fenster: "
                        + (mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName() + " '" + mc.field_1755.method_25440().getString() + "'") + ")");
                mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §cSuch-Fenster hat sich nicht geöffnet."), true);
                pending = null;
            }
        }
    }

    private static void add(Entry e) {
        load();
        // Entries are deduplicated by name, ignoring case, and the newest goes first, capped at
        // MAX. Example: [A,B,C] plus D gives [D,A,B,C], trimmed to [D,A,B]. [A,B,C] plus b gives
        // [b,A,C].
        recent.removeIf(x -> x.name().equalsIgnoreCase(e.name()));
        recent.add(0, e);
        while (recent.size() > MAX) recent.remove(recent.size() - 1);
        save();
    }

    // -------------------------------------------------- UI (panel beside the window)

    private static String tipOf(class_1799 st) {
        StringBuilder sb = new StringBuilder();
        try {
            for (class_2561 line : class_437
                    .method_25408(class_310.method_1551(), st)) sb.append(line.getString()).append(' ');
        } catch (Throwable ignored) {}
        return sb.toString();
    }

    private static int[] panel(int left, int top) {
        class_327 font = class_310.method_1551().field_1772;
        // Width example: a title of width 70 gives 94, and a name of width 80 gives 22+6+80+6 =
        // 114. The result is capped at 140.
        int w = font.method_1727(TITLE) + 24;
        for (Entry e : recent) w = Math.max(w, BTN + 6 + font.method_1727(e.name()) + 6);
        w = Math.min(w, 140);
        // Height example with 3 entries: 22 + 3*20 + 4 = 86.
        int h = BTN + recent.size() * ROW + GAP;
        // The panel sits 3 px left of the window and is clamped to x >= 2 on narrow screens.
        int x = Math.max(2, left - w - 3);
        return new int[]{x, top, w, h};
    }

    /**
     * Row i starts at top + 22 + 20*i, for example 22, 42 and 62 for three entries.
     */
    private static int rowY(int[] p, int i) { return p[1] + HEAD + GAP + i * ROW; }

    public static void render(class_332 g, class_465<?> cs, int left, int top, int mx, int my) {
        class_310 mc = class_310.method_1551();
        // The panel is drawn only for the current marketplace screen and only when market search
        // is enabled.
        if (mc.field_1755 != cs || !isMarket(cs) || !OpcoreConfig.marketSearchEnabled) return;
        load();
        if (recent.isEmpty()) return;
        int[] p = panel(left, top);
        boolean van = InventoryTheme.useVanilla();
        if (van) {
            InvShortcuts.drawBox(g, p[0], p[1], p[2], p[3], false);
            g.method_51433(mc.field_1772, TITLE, p[0] + 6, p[1] + 5, 0xFF404040, false); // dark title like a vanilla inventory
        } else {
            // HUB theme panel
            InventoryTheme.hubPanel(g, p[0], p[1], p[0] + p[2], p[1] + p[3], HEAD, mc.field_1772.method_1727(TITLE) + 14);
            g.method_51433(mc.field_1772, TITLE, p[0] + InventoryTheme.hubTextDx(), p[1] + InventoryTheme.hubTextDy(),
                    0xFFFFFFFF, InventoryTheme.hubTitleShadow());
        }
        for (int i = 0; i < recent.size(); i++) {
            Entry e = recent.get(i);
            int x = p[0] + GAP; int y = rowY(p, i); int w = p[2] - GAP * 2;
            boolean over = mx >= x && mx < x + w && my >= y && my < y + ROW;
            // The highlight is 2 px shorter than the row, which leaves a gap between adjacent
            // rows.
            if (over) g.method_25294(x, y, x + w, y + ROW - 2, 0x40FFFFFF);
            Optional<class_1792> item =
                    class_7923.field_41178.method_17966(class_2960.method_60656(e.material()));
            // An unknown material gives the empty stack, so only the icon is skipped and the name
            // is still drawn.
            class_1799 st = item.isPresent() ? new class_1799(item.get()) : class_1799.field_8037;
            if (!van) InventoryTheme.hubCell(g, x, y, 18);
            if (!st.method_7960()) g.method_51427(st, x + 1, y + 1);
            // The name is trimmed to w - 24 because the icon cell takes the first 22 px.
            g.method_51433(mc.field_1772, mc.field_1772.method_27523(e.name(), w - 24),
                    x + 22, y + 5, van ? 0xFF404040 : (over ? 0xFFFFFFFF : 0xFFDDDDDD), false);
            if (over) g.method_51434(mc.field_1772, List.of(
                    class_2561.method_43470(e.name()).method_27692(class_124.field_1068),
                    class_2561.method_43470("Klick: im Markt suchen und öffnen").method_27692(class_124.field_1063)), mx, my);
        }
    }

    /** Marketplace click handling: list entries (consumed) + buy detection (pass-through). */
    public static boolean onClick(class_465<?> cs, class_11909 event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != cs || !isMarket(cs) || !OpcoreConfig.marketSearchEnabled) return false;
        // Window left and top come from the Geo view. Without it, hit tests are impossible and the
        // click passes through.
        if (!(cs instanceof SettingsButton.Geo geo)) return false;
        // Only button 0 is handled. Other buttons pass through untouched.
        if (event.method_74245() != 0) return false;
        load();
        double mx = event.comp_4798(); double my = event.comp_4799();
        int left = geo.opcore$left(); int top = geo.opcore$top();
        // list click
        final int[] p = recent.isEmpty() ? null : panel(left, top);
        for (int i = 0; p != null && i < recent.size(); i++) {
            int x = p[0] + GAP; int y = rowY(p, i); int w = p[2] - GAP * 2;
            if (mx >= x && mx < x + w && my >= y && my < y + ROW) {
                Entry r = recent.get(i);
                // "Zuletzt gekauft": direct navigation via the MarktNavigator.
                Diag.log("market-recent", 60, "Zuletzt gekauft: direkte Navigation zu " + r.material());
                de.renvivex.opcore.client.MarktNavigator.start(r.material(), r.name());
                return true; // consume (don't click the grid underneath)
            }
        }
        // buy detection: a clicked item with "Kaufpreis" in its tooltip becomes the candidate
        for (class_1735 sl : cs.method_17577().field_7761) {
            // Player inventory slots and disabled slots are not checked for purchase candidates.
            if (!sl.method_7682() || sl.field_7871 == mc.field_1724.method_31548()) continue;
            // The hit area is the 16x16 slot square offset by the window origin. Only the first
            // slot under the cursor is examined.
            if (mx >= left + sl.field_7873 && mx < left + sl.field_7873 + 16 && my >= top + sl.field_7872 && my < top + sl.field_7872 + 16 && sl.method_7681()) {
                class_1799 st = sl.method_7677();
                String tip = AhApi.normalize(tipOf(st));
                if (tip.contains("kaufpreis")) {
                    String mat = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
                    candidate = new Entry(AhApi.plain(st.method_7964().getString()), mat);
                    // The inventory count at click time is the baseline for the candidate's
                    // tracked minimum.
                    candCount = count(mc, mat);
                    candAt = System.currentTimeMillis();
                    Diag.log("market-recent", 60, "Kauf-Kandidat: " + candidate.name() + " (im Inventar: " + candCount + ")");
                }
                break;
            }
        }
        return false; // never consume — purchase flow keeps running
    }

    /**
     * Clicks the search item in the marketplace. Search items are recognized by name
     * (such/search/find) or by tooltip (suche/suchen/search). If none is found, we go back
     * via "Zurueck" and retry; otherwise a hint is shown.
     */
    private static void startSearch(class_310 mc, class_465<?> cs, Entry e) {
        int found = -1;
        class_1703 m = cs.method_17577();
        StringBuilder dump = new StringBuilder();
        for (int i = 0; i < m.field_7761.size(); i++) {
            class_1735 sl = m.field_7761.get(i);
            if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
            String name = AhApi.normalize(sl.method_7677().method_7964().getString());
            dump.append(i).append('=').append(name).append(" | ");
            // The first slot whose name matches wins, but the dump still lists every non-empty
            // slot.
            if (found < 0 && (name.contains("such") || name.contains("search") || name.contains("find"))) found = i;
        }
        if (found < 0) {
            // No item named like a search — look for it by tooltip (suche/search).
            for (int i = 0; i < m.field_7761.size() && found < 0; i++) {
                class_1735 sl = m.field_7761.get(i);
                if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
                String tip = AhApi.normalize(tipOf(sl.method_7677()));
                if (tip.contains("suche") || tip.contains("suchen") || tip.contains("search")) found = i;
            }
        }
        Diag.log("market-recent-slots", 20, "Marktplatz-Plaetze: " + dump);
        if (found < 0) {
            // Not even a tooltip search item — maybe we are not on the start page:
            // go back via "Zurueck" and retry.
            int back = -1;
            for (int i = 0; i < m.field_7761.size() && back < 0; i++) {
                class_1735 sl = m.field_7761.get(i);
                if (sl.field_7871 == mc.field_1724.method_31548() || !sl.method_7681()) continue;
                String n = AhApi.normalize(sl.method_7677().method_7964().getString());
                // Names are compared in normalized form, so "zuruck" covers the umlaut spelling
                // after AhApi.normalize.
                if (n.equals("zuruck") || n.contains("zuruck") || n.equals("back")) back = i;
            }
            // Back hops are limited by navHops to six. Each hop clicks "Zurueck", then the tick
            // handler re-runs startSearch on the next marketplace window.
            if (back >= 0 && navHops++ < 6) {
                navTicks = 0; navEntry = e; navCid = m.field_7763; navSettle = 0;
                Diag.log("market-recent", 60, "Kein Such-Item hier: gehe ueber Zurueck (Platz " + back + ") zur Startseite");
                mc.field_1761.method_2906(m.field_7763, back, 0, class_1713.field_7790, mc.field_1724);
                return;
            }
            Diag.log("market-recent", 60, "Kein Such-Item im Marktplatz gefunden (Fenster: " + cs.method_25440().getString() + ")");
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§b[OPCore] §cSuch-Item im Marktplatz nicht gefunden."), true);
            // With no search item and no usable back hop, the navigation ends here.
            navEntry = null;
            return;
        }
        // Click the search item; the tick handler submits the name once the search window is open.
        pending = e.name(); pendingEntry = e; pendingTicks = 0; atSearch = 0;
        Diag.log("market-recent", 60, "Klicke Such-Item (Platz " + found + ") fuer " + e.name());
        mc.field_1761.method_2906(m.field_7763, found, 0,
                class_1713.field_7790, mc.field_1724);
        // -> follow: search query -> result -> click on the result
    }
}
