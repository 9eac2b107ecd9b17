package de.renvivex.opcore.client;

import de.renvivex.opcore.PriceCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1078;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_7923;

/**
 * Tab-Vorschlaege fuer das Suchfeld: hoechstens drei Vorschlaege in einem Popup neben oder unter dem Feld.
 * Tab bzw. Klick uebernimmt einen Vorschlag, x oder Rechtsklick blendet das Popup aus.
 */
@Environment(EnvType.CLIENT)
final class TabSuggest {

    /**
     * At most this many suggestions are shown and cycled through.
     */
    private static final int MAX = 3;
    private final class_342 box;
    private List<String> shown = new java.util.ArrayList<>();
    private String lastQuery = null;
    private String applied = null;   // zuletzt eingesetzter Vorschlag: gleicher Vollwert -> nicht neu bauen (sonst rastet Tab auf dem ersten ein)
    private int idx = -1;
    private boolean dismissed = false;
    private java.util.List<String> pool = new java.util.ArrayList<>();
    private int poolKey = -1;

    TabSuggest(class_342 box) { this(box, false); }
    /** {@code market}: Marktplatz-Modus — nur Items der Marktliste bzw. des PriceCache,
     *  ohne Favoriten, Verlauf und Katalog. */
    private final boolean market;
    TabSuggest(class_342 box, boolean market) { this.box = box; this.market = market; }

    // deutsche Item-Namen via Sprachdatei de_de, nur clientseitig
    private static class_2477 deLang = null;
    private static boolean deTried = false;
    /** Deutscher Item-Name oder null. */
    static String germanNameOf(class_1792 item) { return germanName(item); }
    private static String germanName(class_1792 item) {
        class_1799 st = new class_1799(item);
        // The German language file is attempted once per process. If loading fails, every later
        // lookup returns null without retrying.
        if (!deTried) { deTried = true; try { deLang = class_1078.method_4675(class_310.method_1551().method_1478(), java.util.List.of("de_de"), false); } catch (Throwable t) { deLang = null; } }
        if (deLang != null) { String key = item.method_7876(); if (deLang.method_4678(key)) return deLang.method_48307(key); }
        return null;
    }

    /** Baut den Vorschlags-Pool neu, sobald sich die Quellen geaendert haben. */
    private void buildPool() {
        // This cheap fingerprint of the source sizes decides when to rebuild. With 100 market
        // items and 50 cache entries it is 1350, plus recent count, plus favorites times three.
        int key = (market ? (MarktApi.items().size() * 13 + PriceCache.size()) : (AhApi.entries().size() * 31 + ItemCatalog.size() * 7)) + SearchGui.recent().size() + SearchGui.favorites().size() * 3;
        if (key == poolKey) return;
        poolKey = key;
        // Insertion order keeps favorites before recent entries. putIfAbsent keeps the first
        // spelling for each normalized name.
        Map<String, String> m = new LinkedHashMap<>();
        if (!market) {
            for (String s : SearchGui.favorites()) add(m, s); // Favoriten zuerst
            for (String s : SearchGui.recent()) add(m, s);
        }
        if (market) {
            // Marktplatz: deutsche Namen der gehandelten Items; ohne MarktApi-Liste die Keys aus dem PriceCache
            int german = 0;
            // Registry ids are built from the lower-cased keys. An exception stops the loop but
            // keeps the names already added.
            try { for (String k : (MarktApi.items().isEmpty() ? PriceCache.marketKeys() : MarktApi.items().keySet()))
                {
                    Optional<class_1792> item = class_7923.field_41178.method_17966(class_2960.method_60656(k.toLowerCase(java.util.Locale.ROOT)));
                    if (item.isPresent()) { String n = germanName(item.get()); if (n != null) { add(m, n); german++; } }
                } } catch (Exception ignored) {}
            Diag.log("tab-pool", 10, "Tab-Vorschlaege: " + german + " deutsche Markt-Namen (Sprachdatei " + (deLang != null ? "geladen" : "FEHLT") + ")");
        } else {
            // Besitz-Suche: Namen aus ItemCatalog und AhApi
            try { for (ItemCatalog.Item i : ItemCatalog.list("", "")) add(m, i.name()); } catch (Exception ignored) {}
            try { for (AhApi.Entry e : AhApi.entries())   add(m, e.name());   } catch (Exception ignored) {}
        }
        pool = new java.util.ArrayList<>(m.values());
    }
    private static void add(Map<String, String> m, String s) {
        if (s == null) return;
        String p = AhApi.plain(s).trim();
        // Names shorter than 2 characters after plain/trim are ignored.
        if (p.length() < 2) return;
        m.putIfAbsent(AhApi.normalize(p), p);
    }

    private void compute(String q) {
        lastQuery = q;
        dismissed = false; idx = -1;
        shown = new java.util.ArrayList<>();
        String n = AhApi.normalize(q);
        // An empty normalized query yields no suggestions and skips the pool rebuild.
        if (n.isEmpty()) return;
        buildPool();
        java.util.List<String> pre = new java.util.ArrayList<>(), word = new java.util.ArrayList<>(), any = new java.util.ArrayList<>();
        for (String s : pool) {
            String ns = AhApi.normalize(s);
            // An exact match is skipped because applying it would not change the text.
            if (ns.equals(n)) continue;
            if (ns.startsWith(n)) pre.add(s);
            else if (ns.contains(" " + n)) word.add(s);
            // Teiltreffer nur ausserhalb des Marktplatzes
            else if (!market && ns.contains(n)) any.add(s);
            // The scan stops once 3 prefix hits exist. Word-start and substring hits only fill
            // what is left.
            if (pre.size() >= MAX) break; // genug Anfangstreffer
        }
        // Suggestions are ranked prefix first, then word start, then substring, capped at MAX.
        for (java.util.List<String> l : java.util.List.of(pre, word, any)) {
            for (String s : l) if (shown.size() < MAX) shown.add(s);
        }
    }

    /** Berechnet die Vorschlaege neu, sobald sich der Text geaendert hat. */
    private void refresh() {
        String v = box.method_1882();
        // noch der zuletzt eingesetzte Vorschlag: nicht neu berechnen, sonst springt Tab immer auf den ersten
        if (applied != null && v.equals(applied)) return;
        applied = null;
        // Recomputed only when the text differs from the last query. Recomputing resets the
        // selection and clears any dismissal.
        if (!v.equals(lastQuery)) compute(v);
    }

    /** true, wenn Tab verbraucht wurde (Suchfeld fokussiert). */
    boolean onTab(boolean back) {
        if (!box.method_25370()) return false;
        refresh();
        dismissed = false; // Tab zeigt das Popup wieder an
        if (shown.isEmpty()) return true;
        // Forward from -1 starts at 0. Backward from -1 or 0 wraps to the last entry, e.g. with 3
        // shown: 0→1→2→0.
        idx = back ? (idx <= 0 ? shown.size() - 1 : idx - 1) : (idx + 1) % shown.size();
        applied = shown.get(idx);
        box.method_1852(applied);
        box.method_1872(false);
        return true; // Tab verbrauchen
    }

    /** Popup-Rechteck: links neben dem Feld, wenn dort genug Platz ist, sonst unter dem Feld. */
    private int[] rect(class_327 tr) {
        // 11 px per row plus 2 px for the border, so 3 rows give 35 px.
        int h = shown.size() * 11 + 2;
        int maxW = 0;
        for (String t : shown) maxW = Math.max(maxW, tr.method_1727(t));
        // Width is at least 70 and leaves 18 px for padding and the close mark, e.g. 100 px of
        // text gives 118.
        int want = Math.max(70, maxW + 18);
        int left = box.method_46426() - 4;
        if (left >= 70) { // links neben dem Feld, 4 Px Abstand
            // Clamped so the popup never extends past the left edge.
            int w = Math.min(want, left);
            return new int[] { box.method_46426() - 4 - w, box.method_46427(), w, h };
        }
        // Falls back to just below the field, using the field's width with a 1 px gap.
        return new int[] { box.method_46426(), box.method_46427() + box.method_25364() + 1, box.method_25368(), h }; // Notloesung unter dem Feld
    }

    /** Popup-Klick: Vorschlag uebernehmen oder Popup schliessen. false = nicht konsumiert. */
    boolean onClick(double mx, double my, int button) {
        if (dismissed || shown.isEmpty() || !box.method_25370()) return false;
        // Uses the same font and rectangle as render, so click positions match what is drawn.
        int[] r = rect(class_310.method_1551().field_1772);
        int x = r[0], y = r[1], w = r[2];
        if (mx < x || mx >= x + w || my < y || my >= y + r[3]) return false;
        // A right click anywhere, or a left click in the top-right 12×12 area, hides the popup. It
        // stays hidden until the text changes or Tab is pressed.
        if (button == 1 || (button == 0 && mx >= x + w - 12 && my < y + 12)) { dismissed = true; idx = -1; return true; } // x = weg bis zur naechsten Eingabe
        if (button != 0) return false;
        // Row i spans y+1+11i to y+12+11i, matching the highlight bar drawn in render.
        int i = (int) ((my - y - 1) / 11);
        if (i >= 0 && i < shown.size()) { applied = shown.get(i); idx = i; box.method_1852(applied); box.method_1872(false); return true; }
        return false;
    }

    void render(class_332 g, class_327 tr) {
        if (!box.method_25370()) return;
        refresh();
        if (shown.isEmpty() || dismissed) return;
        int[] r = rect(tr);
        int x = r[0], y = r[1], w = r[2], h = r[3];
        g.method_71048();
        g.method_25294(x, y, x + w, y + h, 0xF0101010);
        g.method_25294(x, y, x + w, y + 1, 0xFF555555);
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF555555);
        g.method_25294(x, y, x + 1, y + h, 0xFF555555);
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF555555);
        for (int i = 0; i < shown.size(); i++) {
            int ty = y + 2 + i * 11;
            if (i == idx) g.method_25294(x + 1, ty - 1, x + w - 1, ty + 10, 0xFF2A4A6A); // gewaehlter Vorschlag hervorgehoben
            // Text is trimmed to w-16 so it does not overlap the close mark.
            g.method_51433(tr, tr.method_27523(shown.get(i), w - 16), x + 3, ty, i == idx ? 0xFFFFFFFF : 0xFFBBBBBB, false);
        }
        g.method_51433(tr, "x", x + w - 9, y + 2, 0xFFCC6666, false); // Schliessen
        String hint = "Tab";
        g.method_51433(tr, hint, x + w - tr.method_1727(hint) - 3, y + h + 2, 0xFF777777, false);
    }
}
