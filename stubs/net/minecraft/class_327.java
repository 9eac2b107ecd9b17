// Stand-in for Minecraft's class_327 (TextRenderer): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Measures and wraps text with a fixed advance: every visible character is 6 px wide and a
 * line is 9 px high. A legacy code (§ and the char after it) has no width.
 */
public class class_327 {
    /**
     * The game takes each glyph's advance from the font, so narrow characters such as 'i' measure
     * less; here every visible character counts 6, so "hi" is 12 px wide.
     */
    private static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        return visibleChars(text, text.length()) * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        int[] width = {0};
        text.method_27658((style, part) -> {
            width[0] += method_1727(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return width[0];
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** trimToWidth(String, int): the longest start of text that fits in maxWidth. */
    public String method_27523(String text, int maxWidth) {
        return text.substring(0, fittingEnd(text, maxWidth));
    }

    /** trimToWidth(StringVisitable, int): the longest start of text that fits in maxWidth, styles kept. */
    public class_5348 method_1714(class_5348 text, int maxWidth) {
        List<class_5348> parts = new ArrayList<>();
        int[] left = {maxWidth};
        text.method_27658((style, part) -> {
            int end = fittingEnd(part, left[0]);
            if (end > 0) parts.add(class_5348.method_29431(part.substring(0, end), style));
            if (end < part.length()) return Optional.of(Boolean.TRUE);
            left[0] -= method_1727(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return class_5348.method_29432(parts);
    }

    /**
     * wrapLines: splits text into lines no wider than maxWidth, breaking at '\n', else after the
     * last space that fits (the space is dropped), else before the character that does not fit.
     */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        class_2477.glyphs(text, cps, styles);
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            if (cp == '\n') {
                lines.add(class_2477.ordered(cps, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if ((i - start + 1) * CHAR_WIDTH > maxWidth && i > start) {
                if (cp == ' ') {
                    lines.add(class_2477.ordered(cps, styles, start, i));
                    start = i + 1;
                    lastSpace = -1;
                    continue;
                }
                if (lastSpace >= start) {
                    lines.add(class_2477.ordered(cps, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.add(class_2477.ordered(cps, styles, start, i));
                    start = i;
                }
                lastSpace = -1;
            }
            if (cp == ' ') lastSpace = i;
        }
        lines.add(class_2477.ordered(cps, styles, start, cps.size()));
        return lines;
    }

    /** Visible characters in text before index end. */
    private static int visibleChars(String text, int end) {
        int n = 0;
        for (int i = 0; i < end; ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7') {
                i++;
                continue;
            }
            n++;
        }
        return n;
    }

    /** The end index of the longest start of text whose width is at most maxWidth. */
    private static int fittingEnd(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7') {
                i = Math.min(text.length(), i + 2);
                continue;
            }
            if (width + CHAR_WIDTH > maxWidth) break;
            width += CHAR_WIDTH;
            i += Character.charCount(cp);
        }
        return i;
    }
}
