package de.renvivex.opcore.client;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * The modern UI primitive set: gradient/outline buttons with truncated, shadowed labels,
 * row tints for list cards, scrollbars, toggles, sliders and small vector icons, each with
 * a flat vanilla fallback drawn via {@link class_332#method_25294}. All functions draw in
 * the current coordinate space.
 */
@Environment(EnvType.CLIENT)
public final class Ui {

    /**
     * Static helpers only; not instantiable.
     */
    private Ui() {
    }

    // ---- color math (RGB only; alpha re-applied for outlines) ----

    private static Color rgb(int argb) {
        // Drops the alpha byte and yields an opaque colour. Translucency is applied later through
        // al().
        return new Color(argb & 0xFFFFFF);
    }

    /**
     * Linear blend per channel with rounding; t=0 gives a and t=1 gives b. Example: black to white
     * at 0.5 gives 128 (127.5 rounded). The result is always opaque.
     */
    private static Color mix(Color a, Color b, float t) {
        return new Color(
                Math.round(a.getRed() + (b.getRed() - a.getRed()) * t),
                Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t));
    }

    private static Color al(Color c, int a) {
        // The alpha is clamped because Color rejects components outside 0..255. plate relies on
        // this when it adds 14 to an alpha that may already be 255.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, a)));
    }

    private static Color light(Color c, float t) {
        return mix(c, Color.WHITE, t);
    }

    private static Color dark(Color c, float t) {
        return mix(c, Color.BLACK, t);
    }

    /**
     * A plain, selected or primary button; selected and primary ones are filled with the
     * accent colour. Truncates long labels.
     */
    public static void button(class_332 g, class_327 font, int x, int y, int w, int h,
            class_2561 label, boolean hover, boolean enabled, boolean selected, boolean primary) {
        buttonImpl(g, font, x, y, w, h, label, hover, enabled, selected, primary, -1);
    }

    /**
     * A primary button filled with {@code tintRgb} instead of the accent. Still hover-lit,
     * with pressed and disabled states. Truncates long labels.
     */
    public static void tinted(class_332 g, class_327 font, int x, int y, int w, int h,
            String label, boolean hover, boolean enabled, int tintRgb) {
        // Masking to 24 bits makes any tint non-negative, so buttonImpl can use tint >= 0 to mean
        // "caller colour" and -1 to mean "use the accent". Even black (0) counts as a tint.
        buttonImpl(g, font, x, y, w, h, class_2561.method_43470(label), hover, enabled, false, true,
                tintRgb & 0xFFFFFF);
    }

    private static void buttonImpl(class_332 g, class_327 font, int x, int y, int w, int h,
            class_2561 label, boolean hover, boolean enabled, boolean selected, boolean primary,
            int tint) {
        // Pressed requires enabled and hover. A disabled or unhovered button never sinks, whatever
        // the mouse check returns.
        boolean pressed = enabled && hover && class_310.method_1551().field_1729.method_1608();
        // Fit the plate (pad inside); ellipsize with the real glyph's width.
        int tw = font.method_27525(label);
        class_5481 shown = null;
        if (tw > w - 6) {
            int ew = font.method_1727("…");
            // The cut keeps room for the ellipsis and 3px padding per side, and never goes below
            // 4px. Example: w=60 and an ellipsis 8 wide leave 46px of label.
            class_5348 cut = font.method_1714(label, Math.max(4, w - 6 - ew));
            shown = class_2477.method_10517()
                    .method_30934(class_5348.method_29433(cut, class_5348.method_29430("…")));
            // Centering uses the width of the truncated text. The min(w - 4) keeps the left edge
            // at least 2px inside the plate.
            tw = Math.min(w - 4, font.method_30880(shown));
        }
        // Centres a 9-unit text line. Example: h=20 puts the text 5 below y, or 6 when pressed.
        int ty = y + (h - 9) / 2 + (pressed ? 1 : 0); // sink on press
        if (InventoryTheme.useVanilla()) {
            int face = !enabled ? 0xFF6B6B6B : ((selected || pressed) ? 0xFF8B8B8B
                    : (hover ? 0xFFD8D8D8 : 0xFFC6C6C6));
            g.method_25294(x, y, x + w, y + h, 0xFF000000);
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, face);
            if (enabled && !selected && !pressed) {
                g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFFF);
                g.method_25294(x + 1, y + 1, x + 2, y + h - 1, 0xFFFFFFFF);
                g.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF555555);
                g.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFF555555);
            }
            int vc = !enabled ? 0xFFA0A0A0 : ((selected || hover) ? 0xFFFFFFA0 : 0xFF202020);
            boolean sh = enabled && (selected || hover);
            if (shown != null) {
                g.method_51430(font, shown, x + (w - tw) / 2, ty, vc, sh);
            } else {
                g.method_51439(font, label, x + (w - tw) / 2, ty, vc, sh);
            }
            return;
        }
        // Selected and primary buttons are filled with the accent (or the caller's tint).
        int acc = tint >= 0 ? tint : (InventoryTheme.uiAccent() & 0xFFFFFF);
        int card = InventoryTheme.uiCard() & 0xFFFFFF;
        int border = InventoryTheme.uiBorder() & 0xFFFFFF;
        // Precedence is disabled (3) over pressed (2) over hover (1) over idle (0). Exactly one
        // state is painted.
        int state = !enabled ? 3 : pressed ? 2 : hover ? 1 : 0;
        // The cache key covers every input the painted graphic depends on.
        String key = "btn|" + w + "x" + h + "|" + state
                + (selected ? "s" : "") + (primary ? "p" : "")
                + "|" + acc + "|" + card + "|" + border;
        // The graphic is 2px taller than the button so the drop shadow fits; it is offset 1.4
        // down.
        InventoryTheme.paintGraphic(g, key, x, y, w, h + 2, (g2, px) -> {
            // The radius is capped at half the height, so short buttons become capsules. Example:
            // h=8 gives r=4.
            double r = Math.min(4.5, h / 2.0);
            Color a = rgb(acc);
            Color base = light(rgb(card), 0.06F);
            Color edge = rgb(border);
            Color top;
            Color bot;
            Color line;
            if (selected || primary) {
                top = light(a, state == 1 ? 0.30F : 0.16F);
                bot = dark(a, state == 2 ? 0.50F : 0.32F);
                line = light(a, 0.55F);
            } else {
                top = light(base, state == 1 ? 0.24F
                        : state == 2 ? 0.02F : 0.12F);
                bot = dark(base, state == 2 ? 0.22F
                        : state == 1 ? 0.02F : 0.14F);
                line = state == 1 ? a : al(edge, 230);
            }
            if (state == 3) {
                top = mix(top, new Color(0x303030), 0.55F);
                bot = mix(bot, new Color(0x202020), 0.55F);
                line = al(edge, 120);
            }
            if (state != 2) { // drop shadow unless pressed in
                g2.setColor(new Color(0, 0, 0, 90));
                g2.fill(new RoundRectangle2D.Double(0.3, 1.4, w - 0.6, h - 0.6, r + 0.6, r + 0.6));
            }
            RoundRectangle2D.Double body = new RoundRectangle2D.Double(
                    0.5, 0.5 + (state == 2 ? 0.8 : 0), w - 1, h - 1.2, r, r);
            g2.setPaint(new GradientPaint(0, 0, top, 0, h, bot));
            g2.fill(body);
            // Top highlight line on raised buttons.
            if (state != 2 && state != 3) {
                g2.setStroke(new BasicStroke(0.8F));
                g2.setColor(new Color(255, 255, 255, (selected || primary) ? 80 : 46));
                g2.draw(new Line2D.Double(r, 1.4, w - r, 1.4));
            }
            g2.setStroke(new BasicStroke(1F));
            g2.setColor(line);
            g2.draw(body);
        });
        // White label, grey when disabled; shadowed only when enabled.
        int tc = !enabled ? 0xFF8C8C96 : -1;
        if (shown != null) {
            g.method_51430(font, shown, x + (w - tw) / 2, ty, tc, enabled);
        } else {
            g.method_51439(font, label, x + (w - tw) / 2, ty, tc, enabled);
        }
    }

    /**
     * Button objects flagged for special styling; held weakly so marked objects can still
     * be garbage-collected.
     */
    private static final java.util.Set<Object> MARKED = java.util.Collections
            .newSetFromMap(new java.util.WeakHashMap<>());

    public static void mark(Object button) {
        MARKED.add(button);
    }

    public static boolean marked(Object button) {
        return MARKED.contains(button);
    }

    /**
     * A list-row card fill, keyed to the active look: vanilla = flat row washes; modern = a
     * rounded card that is faint when idle, lighter on hover, accent-tinted when selected and
     * dimmed when disabled, outlined on hover and selection.
     */
    public static void row(class_332 g, int x1, int y1, int x2, int y2, int state) {
        int w = x2 - x1;
        int h = y2 - y1;
        // Boxes narrower than 4 or shorter than 3 are skipped. State values other than 1..3 draw
        // as idle but still get their own key.
        if (w < 4 || h < 3) {
            return;
        }
        if (InventoryTheme.useVanilla()) {
            // Vanilla: hover and selected lighten and disabled darkens. Any other state gets the
            // faint idle wash.
            g.method_25294(x1, y1, x2, y2, state == 1 ? 0x33FFFFFF : state == 2 ? 0x55FFFFFF
                    : state == 3 ? 0x55000000 : 0x14000000);
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        // states: 0 idle, 1 hover, 2 selected, 3 disabled — each its own cached pane.
        InventoryTheme.paintGraphic(g, "row|" + w + "x" + h + "|" + state + "|" + acc, x1, y1, w, h,
                (g2, px) -> {
                    RoundRectangle2D.Double r = new RoundRectangle2D.Double(0.5, 0.5, w - 1, h - 1, 4, 4);
                    Color a = rgb(acc);
                    g2.setColor(state == 1 ? new Color(255, 255, 255, 40) // clear lift toward the light
                            : state == 2 ? al(a, 85) : state == 3 ? new Color(0, 0, 0, 95)
                            : new Color(255, 255, 255, 16));
                    g2.fill(r);
                    // Only hover and selected get an outline. Idle and disabled are fill-only.
                    if (state == 1 || state == 2) {
                        g2.setStroke(new BasicStroke(1f));
                        g2.setColor(al(a, state == 2 ? 230 : 120));
                        g2.draw(r);
                    }
                });
    }

    /**
     * The scroll track + thumb, keyed to the active look: vanilla = flat fills; modern = a
     * dark rounded track and a capsule thumb, drawn in the accent when active.
     */
    public static void scrollbar(class_332 g, int x, int y, int trackH, int w, int barY, int barH,
            boolean active) {
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + trackH, 0x44000000);
            g.method_25294(x, barY, x + w, barY + barH, active ? 0xFFFFFFFF : 0xCCCCCCCC);
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        // The track key omits the accent because the track does not use it. An arc equal to w
        // makes both ends fully round.
        InventoryTheme.paintGraphic(g, "sbt|" + w + "x" + trackH, x, y, w, trackH, (g2, px) -> {
            g2.setColor(new Color(0, 0, 0, 100)); // sunken track
            g2.fill(new RoundRectangle2D.Double(0, 0, w, trackH, w, w));
        });
        // The thumb is keyed by length, not position. Scrolling reuses one image and only barY
        // moves.
        InventoryTheme.paintGraphic(g, "sbh|" + w + "x" + barH + "|" + active + "|" + acc, x, barY, w, barH,
                (g2, px) -> {
                    g2.setPaint(new GradientPaint(0, 0, active ? light(rgb(acc), 0.5F) : new Color(0xE6E9F5),
                            0, barH, active ? rgb(acc) : new Color(0x9AA0B8)));
                    g2.fill(new RoundRectangle2D.Double(0, 0, w, barH, w, w));
                });
    }

    /**
     * A check box for multi-select toggles. Modern: a rounded box whose checked state is a
     * translucent accent fill with a drawn green check; hover switches its border to the
     * accent. Vanilla keeps the classic filled box.
     */
    public static void check(class_332 g, int x, int y, int size, boolean checked, boolean hover) {
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + size, y + size, 0xFF555555);
            g.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, hover ? 0xFFD8D8D8 : 0xFFC6C6C6);
            if (checked) {
                // The vanilla check is a block inset 3px on each side.
                g.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, 0xFF1E7A1E);
            }
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        int border = InventoryTheme.uiBorder() & 0xFFFFFF;
        InventoryTheme.paintGraphic(g, "chk|" + size + "|" + checked + "|" + hover + "|" + acc
                + "|" + border, x, y, size, size, (g2, px) -> {
                    RoundRectangle2D.Double r = new RoundRectangle2D.Double(0.5, 0.5, size - 1, size - 1, 3.5, 3.5);
                    g2.setColor(checked ? al(rgb(acc), 70) : new Color(0, 0, 0, hover ? 120 : 150));
                    g2.fill(r);
                    g2.setStroke(new BasicStroke(1f));
                    // When checked, the border is the accent whether hovered or not.
                    g2.setColor(checked ? rgb(acc) : (hover ? rgb(acc) : al(rgb(border), 230)));
                    g2.draw(r);
                    if (checked) { // a crisp drawn check, never a font glyph
                        g2.setStroke(new BasicStroke(1.7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                        g2.setColor(new Color(0x5CFF9A));
                        java.awt.geom.Path2D.Double p = new java.awt.geom.Path2D.Double();
                        p.moveTo(size * 0.25, size * 0.52);
                        p.lineTo(size * 0.43, size * 0.70);
                        p.lineTo(size * 0.76, size * 0.30);
                        g2.draw(p);
                    }
                });
    }

    /**
     * An empty-state message for a blank list: a bold white title and an optional dim hint
     * line below it, centered on {@code cx}. Callers place it.
     */
    public static void emptyState(class_332 g, class_327 font, int cx, int cy,
            String title, String sub) {
        class_2561 t = class_2561.method_43470(title).method_27695(class_124.field_1068, class_124.field_1067);
        g.method_51439(font, t, cx - font.method_27525(t) / 2, cy - 6, 0xFFFFFFFF, true);
        // A null or empty hint draws nothing. The title sits 6 above cy and the hint 6 below.
        if (sub != null && !sub.isEmpty()) {
            g.method_51433(font, sub, cx - font.method_1727(sub) / 2, cy + 6, 0xFF9AA0B4, false);
        }
    }

    // ---- vector glyphs (self-drawn, in a known color -- no font arrows) ----

    /** A pencil — a wooden barrel, tapered tip with graphite point, metal ferrule and eraser. */
    public static void iconPencil(class_332 g, int x, int y, int size) {
        // Keyed by size only. The pencil colours are fixed.
        InventoryTheme.paintGraphic(g, "ico-pencil|" + size, x, y, size, size, (g2, px) -> {
            // Drawn about the image centre and turned -45°. Example: size=16 gives a 13.12-long,
            // 3.84-thick pencil with a 3.2 tip and a 2.56 eraser.
            g2.translate(size / 2.0, size / 2.0);
            g2.rotate(-Math.PI / 4);
            double L = size * 0.82;
            double t = size * 0.24;
            double x0 = -L / 2;
            // segment boundaries along the pencil's long axis
            double tip = size * 0.20; // tip length
            double er = size * 0.16; // eraser length
            g2.setColor(new Color(0, 0, 0, 90)); // soft drop shadow
            g2.fill(new RoundRectangle2D.Double(x0 + tip - 0.3, -t / 2 + 0.9, L - tip - er + 0.6, t, 1.5, 1.5));
            // wood barrel
            g2.setPaint(new GradientPaint(0, (float) -t / 2, new Color(0xFFE27A), 0, (float) t / 2,
                    new Color(0xE8A91C)));
            g2.fill(new java.awt.geom.Rectangle2D.Double(x0 + tip, -t / 2, L - tip - er, t));
            // wood tip
            java.awt.geom.Path2D.Double tp = new java.awt.geom.Path2D.Double();
            tp.moveTo(x0, 0);
            tp.lineTo(x0 + tip, -t / 2);
            tp.lineTo(x0 + tip, t / 2);
            tp.closePath();
            g2.setColor(new Color(0xF0CFA0));
            g2.fill(tp);
            g2.setColor(new Color(0x3A3A48)); // graphite point
            g2.fill(new java.awt.geom.Rectangle2D.Double(x0, -0.5, 1.4, 1.0));
            // metal ferrule
            g2.setColor(new Color(0xC8CEDA));
            g2.fill(new java.awt.geom.Rectangle2D.Double(x0 + L - er - 1.2, -t / 2, 1.2, t));
            // eraser
            g2.setColor(new Color(0xFF7F95));
            g2.fill(new RoundRectangle2D.Double(x0 + L - er, -t / 2, er, t, 2, 2));
            // highlight stripe
            g2.setColor(new Color(255, 255, 255, 110));
            g2.fill(new java.awt.geom.Rectangle2D.Double(x0 + tip, -t / 2 + 0.6, L - tip - er - 1.2, 0.8));
        });
    }

    /** A rounded ✕ in {@code rgb}. */
    public static void iconCross(class_332 g, int x, int y, int size, int rgb) {
        int c = rgb & 0xFFFFFF;
        InventoryTheme.paintGraphic(g, "ico-cross|" + size + "|" + c, x, y, size, size, (g2, px) -> {
            g2.setStroke(new BasicStroke(1.9F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(rgb(c));
            // The strokes span 30%..70% of the box. Example: size=10 draws from 3 to 7.
            double a = size * 0.30;
            double b = size * 0.70;
            g2.draw(new Line2D.Double(a, a, b, b));
            g2.draw(new Line2D.Double(b, a, a, b));
        });
    }

    /**
     * A progress-bar fill in {@code rgb}: modern = a gradient with rounded top corners and a
     * glossy sheen; vanilla = a flat block with a light top line. Callers place it.
     */
    public static void bar(class_332 g, int x, int y, int w, int h, int rgb) {
        // A bar narrower than 2 or with zero height draws nothing.
        if (w < 2 || h < 1) {
            return;
        }
        int c = rgb & 0xFFFFFF;
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + h, 0xFF000000 | c);
            g.method_25294(x, y, x + w, y + 1, 0x55FFFFFF); // a hint of vanilla's bevel
            return;
        }
        InventoryTheme.paintGraphic(g, "bar|" + w + "x" + h + "|" + c, x, y, w, h, (g2, px) -> {
            // The rectangle extends 2r past the bottom edge, so its lower rounded corners fall
            // outside this clip. Only the top corners stay rounded.
            g2.setClip(0, 0, w, h); // square the bottom corners off
            // The radius is capped by both half the width and the height, so thin or short bars
            // stay valid. Example: w=4, h=10 gives r=2.
            double r = Math.min(3.5, Math.min(w / 2.0, h));
            Color base = rgb(c);
            g2.setPaint(new GradientPaint(0, 0, light(base, 0.28F), 0, h, dark(base, 0.12F)));
            g2.fill(new RoundRectangle2D.Double(0, 0, w, h + r * 2, r * 2, r * 2));
            g2.setColor(new Color(255, 255, 255, 70)); // glossy upper sheen
            g2.fill(new RoundRectangle2D.Double(0.8, 0.6, Math.max(0.5, w * 0.32), Math.max(0.5, h - 1.2),
                    1.6, 1.6));
        });
    }

    /**
     * A color swatch — a rounded rectangle of {@code rgb} with a soft vertical gradient.
     * Vanilla keeps a flat fill.
     */
    public static void swatch(class_332 g, int x, int y, int w, int h, int rgb) {
        int c = rgb & 0xFFFFFF;
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + h, 0xFF000000 | c);
            return;
        }
        InventoryTheme.paintGraphic(g, "sw|" + w + "x" + h + "|" + c, x, y, w, h, (g2, px) -> {
            g2.setPaint(new GradientPaint(0, 0, light(rgb(c), 0.22F), 0, h, dark(rgb(c), 0.10F)));
            g2.fill(new RoundRectangle2D.Double(0, 0, w, h, 3.5, 3.5));
        });
    }

    /**
     * An ON/OFF toggle switch, centered in {@code w x h} (at most 44x18): modern = a green or
     * slate capsule with a knob at the on/off end; vanilla = a flat green/red block. Both
     * carry an "AN"/"AUS" label.
     */
    public static void toggle(class_332 g, class_327 font, int x, int y, int w, int h, boolean on,
            boolean hover, boolean enabled) {
        // The switch is capped at 44x18 and centred in the given box, so larger boxes get a
        // margin, not a larger switch.
        int tw = Math.min(w, 44), th = Math.min(h, 18);
        int tx = x + (w - tw) / 2, ty = y + (h - th) / 2;
        if (InventoryTheme.useVanilla()) {
            g.method_25294(tx, ty, tx + tw, ty + th, 0xFF000000);
            g.method_25294(tx + 1, ty + 1, tx + tw - 1, ty + th - 1,
                    on ? 0xFF3C9B3C : 0xFF8B3C3C);
            String s = on ? "AN" : "AUS";
            g.method_51433(font, s, tx + (tw - font.method_1727(s)) / 2, ty + (th - 9) / 2, -1, true);
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        InventoryTheme.paintGraphic(g, "tgl|" + tw + "x" + th + "|" + on + "|" + hover + "|" + enabled
                + "|" + acc, tx, ty, tw, th, (g2, px) -> {
                    double r = th;
                    RoundRectangle2D.Double track = new RoundRectangle2D.Double(0.5, 0.5, tw - 1, th - 1, r, r);
                    Color a = on ? new Color(0x2FBF6B) : new Color(0x3A3F58); // green-on, slate-off
                    if (!enabled) {
                        a = new Color(0x2A2A30);
                    }
                    g2.setPaint(new GradientPaint(0, 0, light(a, hover ? 0.22F : 0.12F), 0, th, dark(a, 0.18F)));
                    g2.fill(track);
                    g2.setStroke(new BasicStroke(1f));
                    g2.setColor(on ? new Color(0x7CF0A8) : al(new Color(0x9AA0B8), hover ? 220 : 150));
                    g2.draw(track);
                    double d = th - 5; // knob diameter
                    // The knob sits at the right end when on and the left when off. Example: th=18
                    // gives d=13, so on puts it at 44-13-2.5 = 28.5.
                    double kx = on ? (tw - d - 2.5) : 2.5;
                    g2.setColor(new Color(0, 0, 0, 80)); // knob shadow
                    g2.fill(new java.awt.geom.Ellipse2D.Double(kx, 3.3, d, d));
                    g2.setPaint(new GradientPaint(0, (float) 2.5, Color.WHITE, 0, (float) (2.5 + d),
                            new Color(0xC9CEDE)));
                    g2.fill(new java.awt.geom.Ellipse2D.Double(kx, 2.5, d, d));
                });
        String s = on ? "AN" : "AUS";
        // The label goes on the side opposite the knob: left when on, right when off.
        int sx = on ? tx + 6 : tx + tw - 6 - font.method_1727(s);
        g.method_51433(font, s, sx, ty + (th - 9) / 2, enabled ? -1 : 0xFF8C8C96, true);
    }

    /**
     * A vertical accent bar on a pane edge. Modern: a 3px rounded stroke that is brighter at
     * the top; vanilla: a flat 2px block of the same colour. Keyed by colour + length.
     */
    public static void accentBar(class_332 g, int x, int y, int h, int argb) {
        // Bars shorter than 3 draw nothing. Vanilla is 2px wide and modern 3px.
        if (h < 3) {
            return;
        }
        int c = argb & 0xFFFFFF;
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + 2, y + h, 0xFF000000 | c);
            return;
        }
        InventoryTheme.paintGraphic(g, "acb|" + h + "|" + c, x, y, 3, h, (g2, px) -> {
            g2.setPaint(new GradientPaint(0, 0, light(rgb(c), 0.30F), 0, h, rgb(c)));
            g2.fill(new RoundRectangle2D.Double(0, 0, 3, h, 3, 3));
        });
    }

    /**
     * A slider surface: track, value fill up to {@code value} (clamped to 0..1), a grip knob
     * and a centered label (modern: rounded dark track, accent fill, accent border brighter
     * on hover; vanilla: grey track with a knob). Value handling and input stay with the
     * caller.
     */
    public static void slider(class_332 g, class_327 font, int x, int y, int w, int h,
            double value, class_2561 label, boolean hover, boolean enabled) {
        value = Math.max(0.0, Math.min(1.0, value));
        int tw = font.method_27525(label);
        int ty = y + (h - 9) / 2;
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + h, 0xFF000000);
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
            // The vanilla knob is 8 wide and travels w - 10, so at value 1 its right edge lands at
            // x + w - 1, inside the border.
            int kx = x + 1 + (int) Math.round((w - 10) * value);
            g.method_25294(kx, y + 1, kx + 8, y + h - 1, hover ? 0xFFD8D8D8 : 0xFFC6C6C6);
            g.method_51439(font, label, x + (w - tw) / 2, ty, -1, true);
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        int card = InventoryTheme.uiCard() & 0xFFFFFF;
        double val = value;
        // Only q reaches the key. Values that round to the same q share one image, painted with
        // whichever val came first, so sub-pixel changes are not shown. Example: w=104 gives 100
        // steps, so 0.501 and 0.504 both map to q=50.
        int q = (int) Math.round(value * (w - 4)); // value quantized to whole pixels for the cache key
        InventoryTheme.paintGraphic(g, "sld|" + w + "x" + h + "|" + q + "|" + hover + "|" + enabled
                + "|" + acc + "|" + card, x, y, w, h, (g2, px) -> {
                    double r = Math.min(5, h / 2.0);
                    RoundRectangle2D.Double body = new RoundRectangle2D.Double(0.5, 0.5, w - 1, h - 1, r, r);
                    g2.setPaint(new GradientPaint(0, 0, dark(rgb(card), 0.35F), 0, h, dark(rgb(card), 0.15F)));
                    g2.fill(body);
                    double fw = Math.max(0, (w - 2) * val);
                    // A fill of 1px or less is skipped.
                    if (fw > 1) {
                        // The clip has to be put back before the border is stroked. The 1px stroke
                        // is centred on the outline, and a clip still set to body would cut off
                        // its outer half.
                        java.awt.Shape old = g2.getClip();
                        g2.setClip(body);
                        g2.setPaint(new GradientPaint(0, 0, light(rgb(acc), 0.10F), 0, h, dark(rgb(acc), 0.35F)));
                        g2.fill(new java.awt.geom.Rectangle2D.Double(1, 1, fw, h - 2));
                        g2.setClip(old);
                    }
                    double kx = 1 + (w - 2) * val;
                    double kw = 4, kh = h - 2;
                    g2.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, h, new Color(0xC3C9DC)));
                    // The knob is clamped to stay within 1..w-1-kw, so at 0 or 1 it does not
                    // overhang the rounded ends.
                    g2.fill(new RoundRectangle2D.Double(Math.max(1, Math.min(w - 1 - kw, kx - kw / 2.0)),
                            1, kw, kh, 3, 3));
                    g2.setStroke(new BasicStroke(1f));
                    g2.setColor(hover ? rgb(acc) : al(rgb(acc), 150));
                    g2.draw(body);
                });
        g.method_51439(font, label, x + (w - tw) / 2, ty, enabled ? -1 : 0xFF8C8C96, true);
    }

    /**
     * A halo / focus ring framing a rectangle: a soft 3px glow band plus a crisp inner line
     * in {@code argb}. Cached per size + colour; vanilla keeps a plain 1px outline.
     */
    public static void frame(class_332 g, int x, int y, int w, int h, int argb) {
        if (w < 4 || h < 4) {
            return;
        }
        // Vanilla uses the full ARGB. The modern path drops argb's alpha and uses fixed alphas of
        // 55 and 235, although the key still separates colours that differ only in alpha.
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + 1, argb);
            g.method_25294(x, y + h - 1, x + w, y + h, argb);
            g.method_25294(x, y, x + 1, y + h, argb);
            g.method_25294(x + w - 1, y, x + w, y + h, argb);
            return;
        }
        // Painted 2px outside the rectangle on every side so the 3.4px halo stroke is not clipped.
        // The ring itself sits at 2.5 inside that larger image.
        InventoryTheme.paintGraphic(g, "frm|" + w + "x" + h + "|" + argb, x - 2, y - 2, w + 4, h + 4,
                (g2, px) -> {
                    Color base = new Color(argb & 0xFFFFFF);
                    RoundRectangle2D.Double r = new RoundRectangle2D.Double(2.5, 2.5, w - 1, h - 1, 5, 5);
                    g2.setStroke(new BasicStroke(3.4F));
                    g2.setColor(al(base, 55)); // soft glow halo
                    g2.draw(r);
                    g2.setStroke(new BasicStroke(1.4F));
                    g2.setColor(al(base, 235)); // crisp core
                    g2.draw(r);
                });
    }

    /**
     * A flat but rounded plate in {@code argb} for status / empty / info panels (modern
     * look). Vanilla keeps a flat fill of the same colour.
     */
    public static void plate(class_332 g, int x, int y, int w, int h, int argb) {
        // Plates smaller than 4 in either dimension are skipped. Vanilla fills with argb as given,
        // alpha included.
        if (w < 4 || h < 4) {
            return;
        }
        if (InventoryTheme.useVanilla()) {
            g.method_25294(x, y, x + w, y + h, argb);
            return;
        }
        InventoryTheme.paintGraphic(g, "plt|" + w + "x" + h + "|" + argb, x, y, w, h, (g2, px) -> {
            // An unsigned shift, so an alpha byte of 0xFF reads as 255, not -1. Example:
            // 0xC0xxxxxx gives 192, with the top of the gradient at 206.
            int a = (argb >>> 24);
            Color base = new Color(argb & 0xFFFFFF);
            RoundRectangle2D.Double r = new RoundRectangle2D.Double(0.5, 0.5, w - 1, h - 1, 5, 5);
            // soft vertical wash + faint rim = flat, calm, inset
            g2.setPaint(new GradientPaint(0, 0, al(light(base, 0.08F), Math.min(255, a + 14)),
                    0, h, al(dark(base, 0.10F), a)));
            g2.fill(r);
            g2.setStroke(new BasicStroke(0.8F));
            g2.setColor(new Color(255, 255, 255, 38));
            g2.draw(r);
        });
    }

    /**
     * A focus-aware input field: a dark rounded recess with a faint line near the bottom,
     * its border in the accent when focused, lighter when hovered, calm otherwise. Cached
     * per state; drawn the same in both looks.
     */
    public static void field(class_332 g, int x, int y, int w, int h, boolean focused, boolean hover) {
        // Fields smaller than 6 in either dimension are skipped. There is no vanilla branch; both
        // looks paint this.
        if (w < 6 || h < 6) {
            return;
        }
        int acc = InventoryTheme.uiAccent() & 0xFFFFFF;
        int card = InventoryTheme.uiCard() & 0xFFFFFF;
        int border = InventoryTheme.uiBorder() & 0xFFFFFF;
        InventoryTheme.paintGraphic(g, "fld|" + w + "x" + h + "|" + focused + "|" + hover + "|"
                + acc + "|" + card + "|" + border, x, y, w, h, (g2, px) -> {
                    RoundRectangle2D.Double r = new RoundRectangle2D.Double(0.5, 0.5, w - 1, h - 1, 5, 5);
                    g2.setPaint(new GradientPaint(0, 0, dark(rgb(card), 0.62F), 0, h, dark(rgb(card), 0.42F)));
                    g2.fill(r);
                    g2.setColor(new Color(255, 255, 255, 18)); // recessed inner light
                    g2.setStroke(new BasicStroke(0.8F));
                    g2.draw(new Line2D.Double(4, h - 1.2, w - 4, h - 1.2));
                    g2.setStroke(new BasicStroke(focused ? 1.3F : 1F));
                    g2.setColor(focused ? rgb(acc) : (hover ? al(light(rgb(border), 0.20F), 230) : al(rgb(border), 210)));
                    g2.draw(r);
                });
    }

    /**
     * A small filled dot: the tone in the modern look with a soft glow and a bright core,
     * flat in the vanilla look.
     */
    public static void dot(class_332 g, int cx, int cy, int r, int rgb) {
        int c = rgb & 0xFFFFFF;
        // The image is one pixel larger than the radius on each side for the glow. Example: r=3
        // gives an 8x8 image starting at cx-4.
        int d = r * 2 + 2;
        if (InventoryTheme.useVanilla()) {
            // The vanilla dot is a square 2r+1 wide centred on cx,cy.
            g.method_25294(cx - r, cy - r, cx + r + 1, cy + r + 1, 0xFF000000 | c);
            return;
        }
        InventoryTheme.paintGraphic(g, "dot|" + r + "|" + c, cx - r - 1, cy - r - 1, d, d,
                (g2, px) -> {
                    g2.setColor(al(rgb(c), 70));
                    g2.fill(new java.awt.geom.Ellipse2D.Double(0, 0, d, d)); // glow
                    g2.setColor(rgb(c));
                    g2.fill(new java.awt.geom.Ellipse2D.Double(1.2, 1.2, d - 2.4, d - 2.4));
                    g2.setColor(Color.WHITE); // bright core
                    // The core never shrinks below 1.2, so tiny dots still show a highlight.
                    double k = Math.max(1.2, r * 0.8);
                    g2.fill(new java.awt.geom.Ellipse2D.Double(d / 2.0 - k / 2, d / 2.0 - k / 2, k, k));
                });
    }
}
