/*
 * Tints inventory slots half-transparently by reading a rarity value from the item's lore.
 * `colorFor` looks for the first lore line starting with "Seltenheit" that contains '»'. It takes
 * the text after the arrow, removes formatting codes, lowercases it and looks it up in `COLORS`.
 * Results, including misses, are cached per lore object so `render` stays cheap each frame.
 */
package de.renvivex.opcore.client;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Färbt Slots je nach «Seltenheit» im Tooltip ein (halbtransparent). */
@Environment(EnvType.CLIENT)
public final class RarityHighlighter {

    /**
     * 0x80 is 128 of 255, about half opacity, and is shifted into the top byte of each fill color.
     */
    private static final int ALPHA = 0x80;
    private static final Map<String, Integer> COLORS = new HashMap<>();

    static {
        COLORS.put("selten", 0xFFAA00);                // Gold
        COLORS.put("episch", 0xAA00AA);                // Lila
        COLORS.put("unbezahlbar", 0x00CCCC);           // Cyan
        COLORS.put("legendär", 0xFF0000);              // Rot
        COLORS.put("jackpot", 0x850000);               // Dunkelrot
        COLORS.put("mega jackpot", 0x500000);          // Sehr dunkelrot
        COLORS.put("hauptgewinn", 0x850000);           // Wie Jackpot
    }

    private RarityHighlighter() {}

    /** Zeichnet die Seltenheits-Farben der Slots. */
    public static void render(class_332 graphics, class_465<?> screen, int left, int top) {
        if (!OpcoreConfig.colorsEnabled) return;
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (!slot.method_7681()) continue;
            Integer rgb = colorFor(slot.method_7677());
            if (rgb == null) continue;
            InventoryTheme.fillSlotShape(graphics, left + slot.field_7873, top + slot.field_7872, (ALPHA << 24) | rgb);
        }
    }

    /** Farbe für einen Stack oder null. Ergebnis (auch Ohne-Farbe) wird je Lore gemerkt. */
    private static final Integer NONE = -1;
    /**
     * Keyed by object identity, so equal but separate lore instances are computed separately. The
     * whole map is cleared once it holds more than 4096 entries.
     */
    private static final IdentityHashMap<class_9290, Integer> MEMO = new IdentityHashMap<>();

    public static Integer colorFor(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return null;
        Integer hit = MEMO.get(lore);
        if (hit == null) {
            if (MEMO.size() > 4096) MEMO.clear();
            Integer c = compute(lore);
            // `NONE` (-1) marks "no color" so misses are not computed again. It cannot clash with
            // the 24-bit color values, which are all non-negative.
            hit = c == null ? NONE : c;
            MEMO.put(lore, hit);
        }
        return hit.equals(NONE) ? null : hit;
    }

    private static Integer compute(class_9290 lore) {
        for (class_2561 line : lore.comp_2400()) {
            String s = line.getString().trim();
            // For example, "Seltenheit » §6Selten" leaves " §6Selten" after the arrow, then
            // "selten" after stripping and lowercasing, which maps to 0xFFAA00. An unknown value
            // returns null without checking later lines.
            if (!s.startsWith("Seltenheit")) continue;
            int arrow = s.indexOf('»');
            if (arrow < 0) continue;
            String value = STRIP.matcher(s.substring(arrow + 1)).replaceAll("").trim().toLowerCase(Locale.ROOT);
            return COLORS.get(value);
        }
        return null;
    }

    /**
     * Matches a section sign followed by any single character, which removes a formatting code
     * together with its code letter.
     */
    private static final Pattern STRIP = Pattern.compile("§.");
}
