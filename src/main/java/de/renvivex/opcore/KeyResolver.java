/*
 * Builds a price key for a stack and returns it only when the price cache holds that key or the
 * stack's lines mark it as a server item. The key combines the upper-case material name, the
 * normalized field_49631 text and, in some cases, a value taken from the field_49632 text lines.
 * resolve() is the entry point and caches compute() results in an identity map keyed by the
 * component objects, so later calls with the same component instances skip the string work.
 * compute() filters the lines through lore() and isMetaLine() and normalizes text with norm(). For
 * some names it appends an fnv1a hash of the sorted effect lines or a digit variant. The memo map
 * is the only shared state, and every access to it is synchronized on the map.
 */
package de.renvivex.opcore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Löst ein Item auf seinen Preis-Schlüssel im Cache auf:
 * {MATERIAL}|n=<name> [|c=<fnv1a(effekt)>] [|v=<var>].
 *
 * Server-Items (Gewinntyp, LuckyBlock, Signiert, OP CARS) ergeben ihren Schlüssel auch ohne
 * Cache-Eintrag; alle anderen nur, wenn der Schlüssel im Preis-Cache steht.
 */
public final class KeyResolver {

    private KeyResolver() {}

    /**
     * Lines starting with any of these prefixes are left out of hashLore in compute(), so they
     * affect neither the effect hash nor the variant number; server-item detection still sees
     * them.
     */
    private static final String[] META_PREFIXES = {
        "Gewinntyp »", "Seltenheit »", "Spieler:", "Haltbarkeit:",
        "Startgebot:", "Sofortkauf:", "Aktuelles Gebot:", "Gesamt Gebote:", "Endet in:"
    };
    /**
     * Compared against the normalized name after NON_ALNUM has removed every character outside a-z
     * and 0-9, so spaces and punctuation in the name do not matter.
     */
    private static final Set<String> VARIANT_NAMES = new HashSet<>(List.of(
        "entitycaperweiterung", "mobcaperweiterung", "trichterlimit"));
    /**
     * Preferred variant source: the first number after the word "um", in any case, e.g. "um 1.000"
     * captures 1.000, which variantOf reduces to 1000.
     */
    private static final Pattern VARIANT_UM = Pattern.compile("\\bum\\s+(\\d[\\d.,]*)", Pattern.CASE_INSENSITIVE);
    /**
     * Fallback when no "um" number exists: the first digit run anywhere in the joined text.
     */
    private static final Pattern VARIANT_ANY = Pattern.compile("\\d[\\d.,]*");

    /** Preis-Schlüssel oder null, wenn das Item keinen hat. */
    public static String resolve(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        // Registry path without namespace, upper-cased, e.g. diamond_sword becomes DIAMOND_SWORD.
        String material = class_7923.field_41178.method_10221(stack.method_7909()).method_12832().toUpperCase(Locale.ROOT);
        // Spawn eggs short-circuit only when they are priced under their bare material; unpriced
        // eggs continue on the name-based path.
        if (material.endsWith("_SPAWN_EGG") && PriceCache.get(material) != null) {
            return material; // bepreiste Mob-Eier keyen direkt auf ihr Material
        }
        // Memo: Identität von Lore-Komponente + Name-Komponente
        class_2561 custom = stack.method_58694(class_9334.field_49631);
        if (custom == null) return null; // ohne Eigennamen kein Schlüssel
        class_9290 loreComp = stack.method_58694(class_9334.field_49632);
        // Memo-Schlüssel: bevorzugt die Lore-Komponente, ohne Lore der Eigenname;
        // Treffer muss Lore, Name und Itemtyp identisch bestaetigen.
        Object memoKey = loreComp != null ? loreComp : custom;
        Object[] hit;
        // Reads happen under the same lock as writes, because IdentityHashMap is not thread-safe.
        synchronized (MEMO) { hit = MEMO.get(memoKey); }
        // Entry layout: [0] field_49632 component, [1] name component, [2] item, [3] key or null,
        // [4] "1"/"0" server flag. All are compared by reference, so a hit under the same map key
        // still recomputes when the name or item differs.
        if (hit == null || hit[0] != loreComp || hit[1] != custom
                || hit[2] != stack.method_7909()) {
            String[] pre = compute(stack, material);
            hit = new Object[]{loreComp, custom, stack.method_7909(), pre[0], pre[1]};
            synchronized (MEMO) {
                // bei Ueberlauf komplett leeren statt LRU
                if (MEMO.size() > 4096) MEMO.clear();
                MEMO.put(memoKey, hit);
            }
        }
        // A null key is memoized too, so keyless items do not recompute on every call.
        String key = (String) hit[3];
        if (key == null) return null;
        boolean serverItem = "1".equals(hit[4]);
        // The cache check is not memoized and runs on every call, so a key becomes valid as soon
        // as a later refresh adds it; server items skip this check.
        if (serverItem || PriceCache.get(key) != null) return key;
        return null;
    }

    private static final IdentityHashMap<Object, Object[]> MEMO = new IdentityHashMap<>();

    /**
     * Returns {key, server flag}; the key is null for an empty normalized name, or for a server
     * item with no lines left after meta filtering.
     */
    private static String[] compute(class_1799 stack, String material) {
        // Lore bis zur OPMOD-Zeile, ohne Leerzeilen
        List<String> lore = lore(stack);

        // Server-Items: Gewinntyp-, LuckyBlock-, Signiert- oder OP-CARS-Zeile
        boolean serverItem = false;
        for (String l : lore) {
            if (l.contains("Gewinntyp »") || l.contains("OPSUCHT LuckyBlock")
                    || l.contains("Signiert von OPSUCHT") || l.contains("OP CARS")) {
                serverItem = true;
                break;
            }
        }

        // Metazeilen (Auktionsangaben, Trennlinien) zaehlen nicht
        List<String> hashLore = new ArrayList<>();
        for (String l : lore) if (!isMetaLine(l)) hashLore.add(l);
        String sv = serverItem ? "1" : "0";
        // A non-server item with no remaining lines still gets a plain name key.
        if (serverItem && hashLore.isEmpty()) return new String[]{null, sv};
        class_2561 nameText = stack.method_58694(class_9334.field_49631);
        // norm strips § codes, collapses whitespace and lowercases, e.g. "§6Big  Sword " becomes
        // "big sword".
        String name = nameText == null ? "" : norm(nameText.getString());
        if (name.isEmpty()) return new String[]{null, sv};
        String key = material + "|n=" + name;
        String all = String.join(" ", hashLore);

        // OP CARS: sortierte Effekt-Zeilen als Hash
        boolean car = false;
        for (String l : hashLore) if (l.contains("OP CARS")) { car = true; break; }
        if (car) {
            List<String> eff = new ArrayList<>();
            for (String l : hashLore) {
                // Takes each line from "Effekt:" onward, so text before the label does not enter
                // the hash.
                int i = l.indexOf("Effekt:");
                if (i >= 0) eff.add(norm(l.substring(i)));
            }
            // Sorting makes the hash independent of line order.
            Collections.sort(eff);
            if (!eff.isEmpty()) key += "|c=" + fnv1a(String.join("\n", eff));
        }

        // Varianten (Zahl aus der Lore) fuer bestimmte Namen
        if (VARIANT_NAMES.contains(NON_ALNUM.matcher(name).replaceAll(""))) {
            String v = variantOf(all);
            if (v != null) key += "|v=" + v;
        }
        return new String[]{key, sv};
    }

    private static String variantOf(String text) {
        Matcher m = VARIANT_UM.matcher(text);
        String num = null;
        if (m.find()) num = m.group(1);
        else {
            Matcher m2 = VARIANT_ANY.matcher(text);
            if (m2.find()) num = m2.group();
        }
        if (num == null) return null;
        // Removes separators, so "1.000" and "1,000" both become 1000.
        String digits = NON_DIGIT.matcher(num).replaceAll("");
        return digits.isEmpty() ? null : digits;
    }

    /** Lore-Zeilen bis zur Zeile "OPMOD", getrimmt, ohne Leerzeilen. */
    private static List<String> lore(class_1799 stack) {
        List<String> out = new ArrayList<>();
        class_9290 comp = stack.method_58694(class_9334.field_49632);
        if (comp == null) return out;
        List<String> lines = new ArrayList<>();
        for (class_2561 t : comp.comp_2400()) lines.add(t.getString().trim());
        // Only a line that is exactly "OPMOD" after trimming cuts the list; without one, all lines
        // are kept.
        int idx = lines.indexOf("OPMOD");
        List<String> cut = idx >= 0 ? lines.subList(0, idx) : lines;
        for (String s : cut) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static boolean isMetaLine(String line) {
        for (String p : META_PREFIXES) if (line.startsWith(p)) return true;
        // After the prefix check, lines shorter than three characters never count as separators,
        // so a lone "-" stays.
        if (line.length() < 3) return false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c != '─' && c != '-' && c != '—') return false;
        }
        return true; // reine Trennlinie
    }

    private static final Pattern STRIP_COLOR = Pattern.compile("§.");
    private static final Pattern WS = Pattern.compile("\\s+");
    private static final Pattern NON_ALNUM = Pattern.compile("[^a-z0-9]");
    private static final Pattern NON_DIGIT = Pattern.compile("[^0-9]");

    /** Farbcodes strippen, Whitespace zusammenfassen, trim, lowercase. */
    private static String norm(String s) {
        if (s == null) return "";
        return WS.matcher(STRIP_COLOR.matcher(s).replaceAll("")).replaceAll(" ").trim()
                .toLowerCase(Locale.ROOT);
    }

    private static String fnv1a(String s) {
        // 32-bit FNV-1a over UTF-16 chars rather than bytes; int overflow provides the modulo 2^32
        // multiply.
        int h = 0x811C9DC5;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x01000193;
        }
        // toHexString treats h as unsigned; padding keeps the suffix at eight digits, e.g.
        // 0xab12cd gives 00ab12cd.
        String hex = Integer.toHexString(h);
        while (hex.length() < 8) hex = "0" + hex;
        return hex;
    }
}
