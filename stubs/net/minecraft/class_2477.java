// Stand-in for Minecraft's class_2477 (Language): only the members the mod uses.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The current language: translations by key. Until one is set (method_10519), the instance holds
 * the translations of assets/minecraft/lang/en_us.json on the class path, or none.
 */
public abstract class class_2477 {
    private static volatile class_2477 instance;

    /** getInstance */
    public static class_2477 method_10517() {
        if (instance == null) instance = new class_1078(loadClasspath("/assets/minecraft/lang/en_us.json"));
        return instance;
    }

    /** setInstance */
    public static void method_10519(class_2477 language) {
        instance = language;
    }

    /** get(key): the translation, or the key itself when there is none. */
    public abstract String method_48307(String key);

    /** hasTranslation */
    public abstract boolean method_4678(String key);

    /** reorder: the visible characters of text, left to right; legacy § codes restyle and are dropped. */
    public class_5481 method_30934(class_5348 text) {
        // No right-to-left reordering is done, so characters stay in their stored order, while the
        // game reorders bidirectional text for right-to-left languages.
        List<Integer> codePoints = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        glyphs(text, codePoints, styles);
        return ordered(codePoints, styles, 0, codePoints.size());
    }

    /** Collects the visible code points of text with their styles (a § and the char after it are a format code). */
    static void glyphs(class_5348 text, List<Integer> codePoints, List<class_2583> styles) {
        text.method_27658((partStyle, part) -> {
            class_2583 style = partStyle;
            for (int i = 0; i < part.length(); ) {
                int cp = part.codePointAt(i);
                i += Character.charCount(cp);
                if (cp == '\u00a7') {
                    if (i >= part.length()) break;
                    class_124 f = class_124.byCode(part.charAt(i));
                    if (f != null) style = f == class_124.field_1070 ? partStyle : style.method_27706(f);
                    i++;
                    continue;
                }
                codePoints.add(cp);
                styles.add(style);
            }
            return Optional.empty();
        }, class_2583.field_24360);
    }

    /** An OrderedText over the glyphs from (inclusive) to to (exclusive). */
    static class_5481 ordered(List<Integer> codePoints, List<class_2583> styles, int from, int to) {
        int[] cps = new int[to - from];
        class_2583[] st = new class_2583[to - from];
        for (int i = from; i < to; i++) {
            cps[i - from] = codePoints.get(i);
            st[i - from] = styles.get(i);
        }
        return visitor -> {
            for (int i = 0; i < cps.length; i++)
                if (!visitor.accept(i, st[i], cps[i])) return false;
            return true;
        };
    }

    /** The string of an OrderedText's characters. */
    static String string(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /** Reads a lang JSON file (key to string) from the class path; empty when it is missing. */
    private static Map<String, String> loadClasspath(String path) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = class_2477.class.getResourceAsStream(path)) {
            if (in != null) read(in, map);
        } catch (IOException | RuntimeException e) {
            map.clear();
        }
        return map;
    }

    /** Adds the entries of one lang JSON object to map. */
    static void read(InputStream in, Map<String, String> map) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored as written; the game's loader also rewrites numeric format tokens such
        // as %d into %s.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
    }
}
