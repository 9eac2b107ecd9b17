/*
 * Paints the mod's look for the player inventory, chests, generic container screens, the recipe
 * book, HUD cells, hub panels and small UI parts, in five themed styles or the vanilla-image
 * Original style. Themed backgrounds are painted with Java2D into a BufferedImage at the current
 * GUI scale, round-tripped through PNG, registered as a texture and cached under a string key
 * built from style, scale, size and layout; a texture is rebuilt when its key changes or after
 * eviction. Style state is OpcoreConfig.invStyle plus, for Custom, snapshot copies of the
 * configured colour and shape arrays, which invalidateCustom refreshes after edits. Layout methods
 * move slots through the SlotAccess mixin before painting, and draw methods call rememberHeader so
 * that headerOverlay, later in the frame, can repaint the header above items.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.mixin.SlotAccess;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1704;
import net.minecraft.class_1706;
import net.minecraft.class_1707;
import net.minecraft.class_1708;
import net.minecraft.class_1714;
import net.minecraft.class_1716;
import net.minecraft.class_1718;
import net.minecraft.class_1720;
import net.minecraft.class_1722;
import net.minecraft.class_1724;
import net.minecraft.class_1726;
import net.minecraft.class_1728;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3803;
import net.minecraft.class_3910;
import net.minecraft.class_3971;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_4862;
import net.minecraft.class_490;
import net.minecraft.class_507;
import net.minecraft.class_512;
import net.minecraft.class_8881;

/**
 * Static-only helper with a private constructor; its caches and remembered header and tooltip
 * fields are plain unsynchronised statics, so callers must stay on one thread.
 */
@Environment(EnvType.CLIENT)
public final class InventoryTheme {

    /**
     * The array index is the stored invStyle: 0 Bubble, 1 Arcade, 2 Cyberpunk, 3 Steampunk, 4
     * Original, 5 Custom. orig(), cus(), arcade() and pal() test these numbers directly, so
     * reordering the array changes what every style check means.
     */
    public static final String[] STYLES = {
            "Bubble", "Arcade", "Cyberpunk", "Steampunk", "Original", "Custom"};

    /**
     * Size in GUI units of the sample inventory that previewWindow paints; its baked texture adds
     * 2 * M on both axes plus HEADER in height.
     */
    public static final int W = 192;
    public static final int H = 172;

    /**
     * Bubble-style colours as packed ARGB ints, negative because the alpha byte is set; B_TOP and
     * B_BOT are the ends of the body gradient, the others are edge, title pill, ender and hotbar
     * tints.
     */
    private static final int B_TOP = -14933432, B_BOT = -15723733;
    private static final int B_EDGE = -13353864, B_BLUE = -11152385, B_BLUE2 = -12939777, B_VIOLET = -5800961, B_VIOLET2 = -9479169, B_AMBER = -19129;

    /** Preset-Palette eines Stils (Deco: 0 keine, 1 LED, 2 Steampunk, 3 Punkte, 4 Streifen). */
    @Environment(EnvType.CLIENT)
    private record Pal(int top, int bot, int slot, int hot, int ring, int shadow, int accent,
                       int headL, int headR, boolean fadeOut, int headText, int deco) {}

    /**
     * Preset palettes that pal() returns for styles 1 to 3. An accent, headL or headR of 0 means
     * "derive": accent() then uses OpcoreTheme.presetAccent() and headL/headR compute colours from
     * the accent, so the Arcade preset follows the global theme. The last field is the deco code,
     * which for presets also picks frame and slot form.
     */
    private static final Pal P_ARCADE = new Pal(-14671828, -15132381, -14079689, -13619136, -13684928, -15921901, 0,          0, 0, true, -15461349, 0);
    private static final Pal P_CYBER = new Pal(-15462358, -16054248, -15067594, -14541755, -14778470, -16448756, -16718337, -54314, -16718337, false, -16054248, 1);
    private static final Pal P_STEAM = new Pal(-13425125, -14542833, -12636382, -11913174, -6526161, -15857403, -2513855, -2051222, -7579093, false, -14018034, 2);

    /**
     * Lazily cloned snapshots of OpcoreConfig.clr() and shp(), read through cc() and ss(). Config
     * edits stay invisible until invalidateCustom replaces them; previewCustom and releasePreview
     * swap them temporarily and restore them in finally.
     */
    private static int[] snC, snS;

    /** Im Custom-Stil kommt die Palette aus den gespeicherten Farben und Formen. */
    private static Pal pal() {
        // Custom palette: colour slots 0 to 9 become top, bottom, slot, hotbar slot, ring, shadow,
        // accent, header left, header right and header text; fadeOut comes from shape slot 5 and
        // the deco code from shape slot 2. A new Pal is built on every call.
        if (cus()) {
            int[] c = cc();
            return new Pal(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], ss()[5] == 1, c[9], ss()[2]);
        }
        // Style 2 gives Cyberpunk and 3 Steampunk; every other index, Bubble and Original
        // included, gets the Arcade palette, so palette values only matter where arcade() holds.
        return OpcoreConfig.invStyle == 2 ? P_CYBER : OpcoreConfig.invStyle == 3 ? P_STEAM : P_ARCADE;
    }

    /**
     * Colour slots beyond the palette, as read in this class: 10 and 11 deco colours A and B, 12
     * slot ring, 13 header middle stop, 14 header line, 15 crafting label, 16 to 18 rarity glows,
     * 19 player field, 20 hotbar group, 21 arrow, 22 crafting pill.
     */
    private static int[] cc() {
        if (snC == null) snC = OpcoreConfig.clr().clone();
        return snC;
    }

    /**
     * Shape slots: 0 frame, 1 slot form, 2 deco, 3 corner radius (5 leaves it), 4 glow halo, 5
     * header fade-out, 6 minimum ring width, 7 shadow offset, 8 slot ring width, 9 hotbar group,
     * 10 gradient direction, 11 and 14 title x and y, 12 title shadow, 13 glow strength, 15 slot
     * depth, 16 gloss, 17 inner accent line, 18 player field.
     */
    private static int[] ss() {
        if (snS == null) snS = OpcoreConfig.shp().clone();
        return snS;
    }

    /** Slot-Form: ORIGINAL immer eckig (3), Arcade-Stile nach Einstellung, sonst Bubble (0). */
    public static int rarityShape() { return orig() ? 3 : arcade() ? dSlot() : 0; }

    /** Fuellt einen 16x16-Slotgrund zeilenweise in der aktuellen Slot-Form. */
    public static void fillSlotShape(net.minecraft.class_332 g, int x, int y, int argb) {
        // Shape codes match cellShape: 1 chamfered octagon, 2 circle, 3 full square, 4 two
        // opposite chamfers, anything else rounded corners. Each of the 16 rows is filled as a
        // single one-pixel-high span.
        int sh = rarityShape();
        // left/right = pro Zeile ausgesparte Pixel je Seite
        for (int r = 0; r < 16; r++) {
            int left = 0, right = 0;
            switch (sh) {
                case 1 -> {
                    // Chamfer: the inset is 3 on row 0, 2 on row 1, 1 on row 2 and 0 from row 3
                    // on; Math.min(r, 15 - r) mirrors it at the bottom.
                    right = left = Math.max(0, 3 - Math.min(r, 15 - r));
                }
                case 2 -> { // Kreis
                    double dy = r + 0.5 - 8;
                    // Circle of radius 8 sampled at row centres: row 0 has dy -7.5, half =
                    // round(sqrt(7.75)) = 3, so 5 px are cut per side; row 7 gives half 8 and a
                    // full row. Math.max keeps the square root away from negative input.
                    int half = (int) Math.round(Math.sqrt(Math.max(0, 8 * 8 - dy * dy)));
                    right = left = 8 - half;
                }
                case 3 -> { } // voll
                case 4 -> { // zwei gegenueberliegende Schraegecken
                    // Cuts only the top-left and bottom-right corners: row 0 loses 5 px on the
                    // left, row 4 one, and rows 15 down to 11 mirror this on the right.
                    left = Math.max(0, 5 - r);
                    right = Math.max(0, 5 - (15 - r));
                }
                default -> { // runde Ecken (3 px)
                    // Only rows within 3 of an edge are trimmed; row 0 gives dy 2.5 and round(3 -
                    // sqrt(2.75)) = 1, while rows 1 and 2 round to 0, so this form removes one
                    // pixel at each corner.
                    int e = Math.min(r, 15 - r);
                    if (e < 3) {
                        double dy = 3 - (e + 0.5);
                        int in = (int) Math.round(3 - Math.sqrt(Math.max(0, 9 - dy * dy)));
                        right = left = in;
                    }
                }
            }
            // Skips a row whose insets leave no width.
            if (16 - right > left)
                g.method_25294(x + left, y + r, x + 16 - right, y + r + 1, argb);
        }
    }

    /**
     * For presets the three shape queries all return the palette deco code, so one number picks
     * frame, slot form and decoration: Cyberpunk (1) gets a chamfered frame and slots, scanlines
     * and glow, Steampunk (2) a small-radius frame, circular slots and rivets, Arcade (0) round
     * forms.
     */
    private static boolean cus() { return OpcoreConfig.invStyle == 5; }
    private static int dFrame() { return cus() ? ss()[0] : pal().deco(); }
    private static int dSlot() { return cus() ? ss()[1] : pal().deco(); }
    private static int dDeco() { return cus() ? ss()[2] : pal().deco(); }
    private static boolean dGlow() { return cus() ? ss()[4] == 1 : pal().deco() == 1; }
    private static int slotRing() { return cus() ? cc()[12] : pal().ring(); }
    /**
     * Preset fallbacks for the header line and deco colours are fixed ARGB constants, not palette
     * fields.
     */
    private static int headLine() { return cus() ? cc()[14] : -16718337; }
    private static int decoA() { return cus() ? cc()[10] : -16718337; }
    private static int decoB() { return cus() ? cc()[11] : -54314; }
    /**
     * Custom returns shape slot i; every other style returns dflt.
     */
    private static int cs(int i, int dflt) { return cus() ? ss()[i] : dflt; }
    /**
     * Ring width: presets use px, one device pixel; Custom raises it to at least shape slot 6.
     */
    private static double rt(double px) { return cus() ? Math.max(px, ss()[6]) : px; }
    /**
     * Custom takes shape slot 7 as a plain GUI-unit offset; presets shift the shadow by three
     * device pixels.
     */
    private static double shOff(double px) { return cus() ? ss()[7] : 3 * px; }
    private static double slotRingT(double dflt) { return cus() ? ss()[8] : dflt; }
    /** Glow-Staerke 0..3 als Helligkeits-Multiplikator. */
    private static double glowF() { return cus() ? (new double[]{0, 0.5, 1, 1.7})[Math.max(0, Math.min(3, ss()[13]))] : 1; }

    /** Zeigt ein ungespeichertes Custom-Theme, ohne den gespeicherten Stand anzufassen. */
    public static void previewCustom(net.minecraft.class_332 g, int l, int t, int[] colors, int[] shape) {
        // Points cc() and ss(), and thus styleKey(), at the unsaved arrays while previewWindow
        // paints style 5; finally restores the saved snapshots even if painting throws. The arrays
        // are used as given, so changing them between frames just yields a new cache key.
        int[] oc = snC, os = snS;
        snC = colors;
        snS = shape;
        try {
            previewWindow(g, l, t, 5);
        } finally {
            snC = oc;
            snS = os;
        }
    }

    /** Verwirft nur die Vorschau- und Glow-Texturen dieses Themes. */
    public static void releasePreview(int[] colors, int[] shape) {
        // Either array being null means there is nothing to release.
        if (colors == null || shape == null) return;
        int[] oc = snC, os = snS;
        int oldStyle = OpcoreConfig.invStyle;
        snC = colors;
        snS = shape;
        // Pretends style 5 with these arrays only to compute the same styleKey that previewCustom
        // produced, then restores snapshots and style before the cache is touched.
        OpcoreConfig.invStyle = 5;
        String k;
        try {
            k = styleKey();
        } finally {
            snC = oc;
            snS = os;
            OpcoreConfig.invStyle = oldStyle;
        }
        try {
            for (var it = CACHE.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                String key = e.getKey();
                // Only preview and glow textures whose key embeds that style key are dropped;
                // other textures of the same theme stay cached.
                if ((key.startsWith("prev|") || key.startsWith("glow|")) && key.contains(k)) {
                    if (e.getValue().id() != null)
                        net.minecraft.class_310.method_1551().method_1531().method_4615(e.getValue().id());
                    it.remove();
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Custom-Stand neu einlesen und alle Custom-Texturen verwerfen. */
    public static void invalidateCustom() {
        // Re-clones both config arrays so later cc() and ss() calls see the saved values.
        snC = OpcoreConfig.clr().clone();
        snS = OpcoreConfig.shp().clone();
        try {
            for (var it = CACHE.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                // Every key built with styleKey() has the form "prefix|" + styleKey, and Custom
                // style keys start with "A5_", so this drops Custom textures of all colour and
                // shape hashes, previews included.
                if (e.getKey().contains("|A5_")) {
                    if (e.getValue().id() != null)
                        net.minecraft.class_310.method_1551().method_1531().method_4615(e.getValue().id());
                    it.remove();
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Leitet alle Custom-Farben aus der Akzentfarbe ab. */
    public static void deriveFromAccent() {
        // Writes straight into the array that OpcoreConfig.clr() returns; slot 6, the accent, is
        // only read, and slots 16 to 18, the rarity glows, are not written.
        int[] c = OpcoreConfig.clr();
        // Forces full alpha so the blends below start from an opaque accent.
        int a = c[6] | 0xff000000;
        // Komplementaerfarbe des Akzents (Farbton um 180 Grad gedreht)
        float[] hsb = java.awt.Color.RGBtoHSB((a >> 16) & 0xff, (a >> 8) & 0xff, a & 0xff, null);
        // Complement: hue turned half a circle, saturation at least 0.5, brightness 1; a pure red
        // accent (hue 0) becomes hue 0.5, a bright cyan.
        int comp = 0xff000000 | java.awt.Color.HSBtoRGB((hsb[0] + 0.5f) % 1f, Math.max(0.5f, hsb[1]), 1f);
        // Surfaces are one dark base tinted toward the accent with rising weights: 12% top, 16%
        // slot, 24% hotbar slot, 40% slot ring, 45% frame ring.
        int base = -15724520;
        c[0] = lerp(base, a, 0.12f);
        c[1] = lerp(-16250867, a, 0.05f);
        c[2] = lerp(base, a, 0.16f);
        c[3] = lerp(base, a, 0.24f);
        c[4] = lerp(base, a, 0.45f);
        c[5] = -16448248;
        // Header left is the accent 25% toward white, header right 35% toward black.
        c[7] = lerp(a, 0xffffffff, 0.25f);
        c[8] = lerp(a, 0xff000000, 0.35f);
        c[9] = -16053486;
        c[10] = a;
        c[11] = comp;
        c[12] = lerp(base, a, 0.4f);
        c[13] = a;
        c[14] = a;
        c[15] = lerp(a, 0xffffffff, 0.3f);
        c[19] = lerp(0xff000000, a, 0.10f);
        // Hotbar group keeps the accent's RGB under the fixed alpha byte 0x30.
        c[20] = 0x30000000 | (a & 0xffffff);
        c[21] = a;
        c[22] = a;
        // Refreshes the snapshots and drops cached Custom textures so the derived colours show.
        invalidateCustom();
    }

    /** Kopiert einen Preset-Stil als Vorlage in die Custom-Einstellungen. */
    public static void loadTemplate(int style) {
        int old = OpcoreConfig.invStyle;
        // Any style other than 2 or 3 loads the Arcade preset. The index is switched only so pal()
        // and accent() read the preset; finally puts the old value back.
        OpcoreConfig.invStyle = style == 2 ? 2 : style == 3 ? 3 : 1;
        try {
            Pal p = pal();
            int acc = accent();
            int da = style == 3 ? -2513855 : -16718337;
            int db = style == 3 ? -2513855 : -54314;
            // All 23 colour slots in the order cc() reads them; entries the presets lack (middle
            // stop, header line, craft label, rarity glows, player field, hotbar group) are filled
            // from the accent, deco colours, header text or fixed values.
            OpcoreConfig.customColors = new int[]{p.top(), p.bot(), p.slot(), p.hot(), p.ring(), p.shadow(),
                    acc, headL(acc), headR(acc), p.headText(), da, db, p.ring(), headR(acc),
                    da, p.headText(), -11443, -11160065, -4883457,
                    lerp(p.slot(), 0xff000000, 0.55f), 822083583, acc, acc};
            // Starts from the default shape set, copies the preset's deco code into frame, slot
            // and deco slots, enables the glow halo only for deco 1 and copies the fade-out flag,
            // so the template looks like the preset.
            OpcoreConfig.customShape = OpcoreConfig.defaultCustomShape();
            OpcoreConfig.shp()[0] = OpcoreConfig.shp()[1] = OpcoreConfig.shp()[2] = p.deco();
            OpcoreConfig.shp()[4] = p.deco() == 1 ? 1 : 0;
            OpcoreConfig.shp()[5] = p.fadeOut() ? 1 : 0;
        } finally {
            OpcoreConfig.invStyle = old;
        }
        // Runs after the style is restored so the new snapshots come from the just-written config.
        invalidateCustom();
    }

    /** Akzent der Palette; ohne eigenen Akzent die Preset-Akzentfarbe. */
    private static int accent() { int a = pal().accent(); return a != 0 ? a : OpcoreTheme.presetAccent() | 0xff000000; }

    /**
     * UI colours for other screens: arcade styles derive them from the palette, Bubble and
     * Original use the Bubble constants.
     */
    public static int uiAccent() { return arcade() ? accent() : B_BLUE; }

    /**
     * Bar colour: 55% of the way from panel top to slot colour in arcade styles, otherwise the
     * Bubble top tinted 8% toward blue.
     */
    public static int uiBar() { return arcade() ? lerp(pal().top(), pal().slot(), 0.55f) : lerp(B_TOP, B_BLUE, 0.08f); }
    public static int uiBorder() { return arcade() ? pal().ring() : B_EDGE; }

    /**
     * Card colour: the bar tinted toward the UI accent, 8% in arcade styles and 10% otherwise.
     */
    public static int uiCard() { return lerp(uiBar(), uiAccent(), arcade() ? 0.08f : 0.10f); }

    /**
     * A palette value of 0 means "derive": the left header colour becomes the accent lightened
     * 12%, the right one the accent itself.
     */
    private static int headL(int acc) { int c = pal().headL(); return c != 0 ? c : lerp(acc, 0xffffffff, 0.12f); }
    private static int headR(int acc) { int c = pal().headR(); return c != 0 ? c : acc; }

    private InventoryTheme() {
    }

    // ---- Stil ----
    public static String styleName() {
        // Clamps a stored index outside 0..5 to the nearest name instead of throwing.
        return STYLES[Math.max(0, Math.min(STYLES.length - 1, OpcoreConfig.invStyle))];
    }

    public static void nextStyle() {
        // Cycles through all six styles and wraps, so Custom (5) goes back to Bubble (0).
        OpcoreConfig.invStyle = (OpcoreConfig.invStyle + 1) % STYLES.length;
    }

    /** ORIGINAL = die Vanilla-Optik mit den echten Texturen. */
    private static boolean orig() {
        return OpcoreConfig.invStyle == 4;
    }

    /** Alle Stile ausser Bubble und ORIGINAL. */
    private static boolean arcade() {
        // True for 1, 2, 3 and 5 (Arcade, Cyberpunk, Steampunk, Custom) and for any index above 5.
        return OpcoreConfig.invStyle >= 1 && !orig();
    }

    /**
     * Title colour: dark grey for Original, the palette's header text colour in arcade styles,
     * white for Bubble.
     */
    private static int tColor() { return orig() ? 0xff404040 : arcade() ? pal().headText() : 0xffffffff; }

    /**
     * Title x offset from the window's left edge: 8 Original, shape slot 11 for Custom, 9 other
     * arcade styles, 15 Bubble so the text sits inside the title pill that starts at x 8.
     */
    private static int tDx() { return orig() ? 8 : cus() ? ss()[11] : arcade() ? 9 : 15; }

    /**
     * Title y offset measured from the header top, t - HEADER.
     */
    private static int tDy() { return orig() ? 7 : cus() ? ss()[14] : arcade() ? 6 : 7; }

    /**
     * Text shadow only for Bubble, or for Custom when shape slot 12 is 1.
     */
    private static boolean tShadow() { return cus() ? ss()[12] == 1 : !arcade() && !orig(); }

    public static int serverTitleRgb() { return orig() ? 0xff404040 : -1512193; }
    /**
     * Makes the offhand placement log once while the class is loaded.
     */
    private static boolean offLogged = false;

    /** Vanilla-Slotpositionen des Spielerinventars nach Slot-Index. */
    private static void layoutVanilla(List<class_1735> slots) {
        // Index ranges as this layout treats them: 0 result, 1 to 4 crafting grid, 5 to 8 armour,
        // 9 to 35 main inventory, 36 to 44 hotbar, anything later the offhand, on an 18-unit grid;
        // index 20 is column 2, row 1 of the main grid, giving (44, 102).
        for (int i = 0; i < slots.size(); i++) {
            int x;
            int y;
            if (i == 0) {
                x = 154;
                y = 28;
            }
            else if (i <= 4) {
                x = 98 + (i - 1) % 2 * 18;
                y = 18 + (i - 1) / 2 * 18;
            }
            else if (i <= 8) {
                x = 8;
                y = 8 + (i - 5) * 18;
            }
            else if (i <= 35) {
                x = 8 + (i - 9) % 9 * 18;
                y = 84 + (i - 9) / 9 * 18;
            }
            else if (i <= 44) {
                x = 8 + (i - 36) * 18;
                y = 142;
            }
            else {
                x = 77;
                y = 62;
            }
            // Positions are written into the live slot objects through the SlotAccess mixin; the
            // cast throws if a slot class lacks the mixin.
            SlotAccess access = (SlotAccess) slots.get(i);
            access.opcore$setX(x);
            access.opcore$setY(y);
        }
    }

    /** Eigenes Slot-Raster mit 20er-Abstand fuer alle Stile ausser ORIGINAL. */
    public static void layout(class_465<?> cs) {
        // Needs at least 46 slots; smaller menus are left as they are.
        List<class_1735> slots = cs.method_17577().field_7761;
        if (slots.size() < 46) return;
        if (orig()) {
            layoutVanilla(slots);
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            class_1735 sl = slots.get(i);
            // The offhand is found by its container being class_1661 with container index 40, not
            // by list position, so it moves wherever it sits in the list.
            boolean off = sl.field_7871 instanceof class_1661 && sl.method_34266() == 40;
            int x;
            int y;
            if (off) {
                // Offhand
                x = 82;
                y = 65;
                if (!offLogged) {
                    offLogged = true;
                    de.renvivex.opcore.Opcore.LOGGER.info("[OPCore] Offhand-Slot bei Index {} auf ({}, {}) gesetzt", i, x, y);
                }
            }
            else if (i == 0) {
                // Same index ranges as layoutVanilla on a 20-unit grid: index 20 lands at (48,
                // 104), and the result slot and 2x2 grid move to make room.
                x = 160;
                y = 33;
            }
            else if (i <= 4) {
                x = 100 + (i - 1) % 2 * 20;
                y = 23 + (i - 1) / 2 * 20;
            }
            else if (i <= 8) {
                // Armour keeps 18-unit vertical spacing from y 8.
                x = 8;
                y = 8 + (i - 5) * 18;
            }
            else if (i <= 35) {
                x = 8 + (i - 9) % 9 * 20;
                y = 84 + (i - 9) / 9 * 20;
            }
            else if (i <= 44) {
                x = 8 + (i - 36) * 20;
                y = 148;
            }
            else {
                x = 82;
                y = 65;
            }
            SlotAccess access = (SlotAccess) slots.get(i);
            access.opcore$setX(x);
            access.opcore$setY(y);
        }
    }

    /** Setzt die Slots neu, wenn das Spiel sie auf andere Positionen zurueckgesetzt hat. */
    private static int resetCount = 0;
    public static void relayoutIfReset(class_465<?> cs) {
        // Called from drawWindow each frame; instead of checking every slot it compares sentinel
        // coordinates that only the matching layout writes, and reapplies that layout when any
        // differ.
        List<class_1735> slots = cs.method_17577().field_7761;
        if (slots.size() < 46) return;
        if (orig()) {
            // Original sentinels: hotbar slot 36 at y 142, slot 10 at x 26 and crafting slot 1 at
            // x 98, all values from layoutVanilla.
            if (slots.get(36).field_7872 != 142
                    || slots.get(10).field_7873 != 26
                    || slots.get(1).field_7873 != 98)
                layoutVanilla(slots);
            return;
        }
        // Themed sentinels: slot 45 at x 82 and slot 2 at x 120, i.e. 100 + 20.
        if (slots.get(45).field_7873 != 82
                || slots.get(2).field_7873 != 120) {
            // resetCount limits noise: the first five resets log before and after relayout, and a
            // chat message goes to the player only on the first one if the offhand still sits
            // elsewhere.
            if (resetCount++ < 5)
                de.renvivex.opcore.Opcore.LOGGER.info("[OPCore] Slot-Positionen waren zurueckgesetzt (Offhand x={} y={}, Slot-Klasse {}), setze neu",
                        slots.get(45).field_7873, slots.get(45).field_7872, slots.get(45).getClass().getName());
            layout(cs);
            if (resetCount <= 5)
                de.renvivex.opcore.Opcore.LOGGER.info("[OPCore] nach dem Setzen: Offhand x={} y={}", slots.get(45).field_7873, slots.get(45).field_7872);
            if (slots.get(45).field_7873 != 82 && resetCount <= 1 && net.minecraft.class_310.method_1551().field_1724 != null)
                net.minecraft.class_310.method_1551().field_1724.method_7353(net.minecraft.class_2561.method_43470("[OPCore] Offhand-Slot lässt sich nicht verschieben (Position bleibt "
                        + slots.get(45).field_7873 + "/" + slots.get(45).field_7872 + ")."), false);
        }
    }

    /**
     * Clamps t to 0..1 before blending with OpcoreTheme.mix.
     */
    private static int lerp(int a, int b, float t) { return OpcoreTheme.mix(a, b, Math.max(0, Math.min(1, t))); }
    /**
     * Hotbar indices of the player-inventory layout.
     */
    private static boolean isHot(int i) { return i >= 36 && i <= 44; }

    // ---- Fenster als per Java2D gebackene Texturen ----
    @Environment(EnvType.CLIENT)
    private record Tex(class_2960 id, int w, int h) {}

    /**
     * Painting callback for bake: the Graphics2D is already scaled to GUI units, and px is one
     * device pixel in those units (1 / scale), used for hairline widths.
     */
    @Environment(EnvType.CLIENT)
    private interface Painter { void paint(Graphics2D g, double px); }

    /**
     * Baked textures by key. A failed bake is stored too, with a null id, so it is not retried
     * every frame until evicted.
     */
    private static final Map<String, Tex> CACHE = new HashMap<>();
    /**
     * Shared by bake and vanilla to give every registered texture a new id; it is only
     * incremented, so ids are not reused after eviction.
     */
    private static int counter = 0;
    /**
     * Baked windows are 2 * M larger than the window and drawn M up and left, leaving room for
     * shadow and glow.
     */
    private static final int M = 8; // Rand um das Fenster fuer den Schatten
    public static int windowMargin() { return M; }

    /**
     * Device pixels per GUI unit, floored at 1 so image sizes and px stay positive.
     */
    private static int scale() {
        return Math.max(1, class_310.method_1551().method_22683().method_4495());
    }

    /**
     * Keeps the alpha byte of the packed ARGB value.
     */
    private static java.awt.Color col(int argb) { return new java.awt.Color(argb, true); }

    /** Letzte Nutzung je Cache-Eintrag. */
    private static final java.util.Map<String, long[]> USE = new java.util.HashMap<>();
    /**
     * Eviction runs only on a cache miss while more than 160 entries exist.
     */
    private static final int CACHE_SOFT_MAX = 160;

    /** Gibt alle Texturen frei, die in den letzten 4 Sekunden nicht benutzt wurden. */
    private static void evictOld(long now) {
        // Removes every entry used 4 seconds ago or earlier, or without a use record; textures
        // drawn recently keep fresh timestamps because each bake hit updates them. Any error ends
        // the sweep quietly.
        try {
            for (var it = CACHE.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                long[] u = USE.get(e.getKey());
                if (u != null && now - u[0] < 4000) continue; // genutzt -> bleibt
                if (e.getValue().id() != null)
                    net.minecraft.class_310.method_1551().method_1531().method_4615(e.getValue().id());
                USE.remove(e.getKey());
                it.remove();
            }
        } catch (Throwable ignored) {}
    }

    public static String stats() { return "Texturen=" + CACHE.size() + " (Zaehler " + counter + ") Vanilla=" + VAN.size(); }

    private static Tex bake(String key, int wUnits, int hUnits, Painter p) {
        // A hit only refreshes the use time and never calls the painter again, so everything the
        // picture depends on must be part of the key.
        long now = System.currentTimeMillis();
        Tex t = CACHE.get(key);
        if (t != null) {
            long[] u = USE.get(key);
            if (u != null) u[0] = now; else USE.put(key, new long[]{now});
            return t;
        }
        // Eviction happens before the new entry is inserted, so the key being baked cannot be
        // evicted in the same call.
        if (CACHE.size() > CACHE_SOFT_MAX) evictOld(now);
        // Example: 208 x 210 units at scale 3 give a 624 x 630 pixel image; g.scale(S, S) below
        // lets painters work in GUI units.
        int S = scale();
        int pw = wUnits * S;
        int ph = hUnits * S;
        try {
            BufferedImage bi = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Pure stroke control stops Java2D from nudging strokes to pixel centres, so
            // fractional coordinates land where painters place them.
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g.scale(S, S);
            // px = 1 / S is passed so painters can size one-device-pixel details.
            p.paint(g, 1.0 / S);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The image is encoded to PNG because class_1011 is created here from an input stream.
            ImageIO.write(bi, "png", bo);
            class_1011 img = class_1011.method_4309(new ByteArrayInputStream(bo.toByteArray()));
            class_1043 tex = new class_1043(() -> "opcore_gui", img);
            // Each successful bake registers under a new "opcore:gui/b<n>" id.
            class_2960 id = class_2960.method_60655("opcore", "gui/b" + (counter++));
            net.minecraft.class_310.method_1551().method_1531().method_4616(id, tex);
            t = new Tex(id, pw, ph);
        } catch (Throwable e) {
            de.renvivex.opcore.Opcore.LOGGER.warn("[OPCore] Fenster-Textur konnte nicht erzeugt werden: {}", e.toString());
            t = new Tex(null, 0, 0);
        }
        CACHE.put(key, t);
        USE.put(key, new long[]{now});
        return t;
    }

    /** Beliebige Grafik im aktuellen Stil backen und zeichnen (Masse in GUI-Einheiten). */
    public static void paintGraphic(net.minecraft.class_332 g, String key, int x, int y,
                                    int wUnits, int hUnits,
                                    java.util.function.BiConsumer<Graphics2D, Double> painter) {
        // Sizes under 2 units draw nothing. The key adds style and scale, so the same caller key
        // is baked once per style and scale.
        if (wUnits < 2 || hUnits < 2) return;
        Tex t = bake("gfx|" + styleKey() + "|" + scale() + "|" + wUnits + "x" + hUnits + "|" + key,
                wUnits, hUnits, (g2, px) -> painter.accept(g2, px));
        blit(g, t, x, y);
    }

    /**
     * Draws the whole texture at its pixel size divided by the current scale, i.e. its size in GUI
     * units.
     */
    private static void blit(net.minecraft.class_332 g, Tex t, int x, int y) {
        if (t.id() == null) return;
        int S = scale();
        g.method_25302(net.minecraft.class_10799.field_56883, t.id(), x, y,
                0, 0, t.w() / S, t.h() / S, t.w(), t.h(), t.w(), t.h());
    }

    /**
     * Part of nearly every cache key: "O" Original, "B" Bubble, "A<style>_<accent>" for presets,
     * and for Custom the accent plus content hashes of both arrays, so any colour or shape edit
     * yields new keys.
     */
    private static String styleKey() {
        return orig() ? "O" : cus()
                ? "A5_" + accent() + "_" + java.util.Arrays.hashCode(cc()) + "_" + java.util.Arrays.hashCode(ss())
                : arcade() ? "A" + OpcoreConfig.invStyle + "_" + accent() : "B";
    }

    // ---- ORIGINAL: die echten Vanilla-Bilder ----
    @Environment(EnvType.CLIENT)
    private record VTex(class_2960 id, int w, int h) {}

    /**
     * Vanilla textures by resource path; a null value records a path that failed or was not found,
     * so it is not looked up again.
     */
    private static final Map<String, VTex> VAN = new HashMap<>();
    /**
     * Colours of the vanilla-like bevel that Original uses when it paints panels and slots in
     * Java2D.
     */
    private static final int V_FACE = 0xffc6c6c6, V_LIGHT = 0xffffffff, V_DARK = 0xff555555, V_BLACK = 0xff000000;
    private static final int V_SLOT = 0xff8b8b8b, V_SLOT_D = 0xff373737;
    /**
     * Height of the header bar above the window's top edge t; windows are baked HEADER taller and
     * titles drawn at t - HEADER plus an offset.
     */
    public static final int HEADER = 22;

    /**
     * Header state written by rememberHeader during background drawing and read by headerOverlay;
     * ovCs ties it to one screen.
     */
    private static class_465<?> ovCs;
    private static Tex ovTex;
    private static int ovL, ovT, ovW, ovColor, ovDx, ovDy;
    private static boolean ovShadow;
    private static net.minecraft.class_2561 ovTitle;
    /**
     * Tooltip measurement cache for tooltipRect: last stack, measurement time, widest line and
     * line count.
     */
    private static class_1799 ttStack;
    private static long ttAt;
    private static int ttW, ttLines;
    /**
     * Reflection results for the recipe-book tabs, looked up once and then reused.
     */
    private static Field rbField;
    private static Field tabsField;
    private static Field selField;
    /**
     * Limits the tab warning to one log line.
     */
    private static boolean tabLog;
    /**
     * Set before the field search, so a failed search is not repeated and selField stays null.
     */
    private static boolean selSearched;
    /**
     * Last screen for which drawGeneric logged its diagnostic line.
     */
    private static Object genLogged;
    /**
     * Lazily built slot list for the preview window.
     */
    private static java.util.List<class_1735> previewSlots;

    public static boolean useVanilla() { return orig(); }

    /** Laedt eine Vanilla-Textur als eigene Textur (null, wenn nicht vorhanden). */
    private static VTex vanilla(String path) {
        // Uses containsKey so cached nulls also return at once.
        if (VAN.containsKey(path)) return VAN.get(path);
        VTex res = null;
        try {
            class_2960 src = class_2960.method_60655("minecraft", path);
            // Takes the first resource found for the path; an empty list leaves res null.
            java.util.List<net.minecraft.class_3298> st = net.minecraft.class_310.method_1551().method_1478().method_14489(src);
            if (!st.isEmpty()) {
                try (java.io.InputStream in = st.get(0).method_14482()) {
                    class_1011 img = class_1011.method_4309(in);
                    int iw = img.method_4307();
                    int ih = img.method_4323();
                    class_1043 tex = new class_1043(() -> "opcore_vanilla", img);
                    // The copy is registered under a new "opcore:gui/v<n>" id, and the image size
                    // is kept so vBlit can pass the real texture size.
                    class_2960 id = class_2960.method_60655("opcore", "gui/v" + (counter++));
                    net.minecraft.class_310.method_1551().method_1531().method_4616(id, tex);
                    res = new VTex(id, iw, ih);
                }
            }
        } catch (Throwable e) {
            de.renvivex.opcore.Opcore.LOGGER.warn("[OPCore] Vanilla-Textur {} nicht ladbar: {}", path, e.toString());
        }
        VAN.put(path, res);
        return res;
    }

    /** Zeichnet einen Ausschnitt (u, v, w, h) eines Vanilla-Bildes. */
    private static void vBlit(net.minecraft.class_332 g, String path, int x, int y, int u, int v, int w, int h) {
        // Draws nothing when the image could not be loaded.
        VTex t = vanilla(path);
        if (t == null) return;
        g.method_25302(net.minecraft.class_10799.field_56883, t.id(), x, y, u, v, w, h, w, h, t.w(), t.h());
    }

    private static void vRect(Graphics2D g, double x, double y, double w, double h, int c) {
        g.setColor(col(c));
        g.fill(new Rectangle2D.Double(x, y, w, h));
    }

    /** Vanilla-Panel: schwarzer Rand, hell oben-links, dunkel unten-rechts. */
    private static void vPanel(Graphics2D g, double x, double y, double w, double h) {
        // Fill order makes the bevel: two overlapping black rectangles form a border without
        // corner pixels, dark then light paint over the inside so light remains top-left and dark
        // bottom-right, and the face covers all but 3 units.
        vRect(g, x + 1, y, w - 2, h, V_BLACK);
        vRect(g, x, y + 1, w, h - 2, V_BLACK);
        vRect(g, x + 1, y + 1, w - 2, h - 2, V_DARK);
        vRect(g, x + 1, y + 1, w - 4, h - 4, V_LIGHT);
        vRect(g, x + 3, y + 3, w - 6, h - 6, V_FACE);
    }

    private static void vSlot(Graphics2D g, double x, double y) {
        // Light 18-square, then a dark 17-square and the 16-square face at +1: dark remains on the
        // top and left edge, light on the right and bottom.
        vRect(g, x, y, 18, 18, V_LIGHT);
        vRect(g, x, y, 17, 17, V_SLOT_D);
        vRect(g, x + 1, y + 1, 16, 16, V_SLOT);
    }

    private static void vArrow(Graphics2D g, double ax, double cy, double len) {
        // The 6-unit shaft stops 8 before the tip; the 9-wide triangular head overlaps it by one
        // unit and ends at ax + len.
        vRect(g, ax, cy - 3, len - 8, 6, V_SLOT);
        Path2D.Double head = new Path2D.Double();
        head.moveTo(ax + len - 9, cy - 7);
        head.lineTo(ax + len, cy);
        head.lineTo(ax + len - 9, cy + 7);
        head.closePath();
        g.setColor(col(V_SLOT));
        g.fill(head);
    }

    // ---- Zeichenhilfen ----
    private static void rr(Graphics2D g, double x, double y, double w, double h, double r, int c) {
        // RoundRectangle2D takes arc diameters, hence r * 2.
        g.setColor(col(c));
        g.fill(new RoundRectangle2D.Double(x, y, w, h, r * 2, r * 2));
    }

    private static void rg(Graphics2D g, double x, double y, double w, double h, double r, int c0, int c1) {
        // Vertical gradient from c0 at the top edge to c1 at the bottom edge.
        g.setPaint(new GradientPaint(0, (float) y, col(c0), 0, (float) (y + h), col(c1)));
        g.fill(new RoundRectangle2D.Double(x, y, w, h, r * 2, r * 2));
    }

    private static void softShadow(Graphics2D g, double x, double y, double w, double h, double r) {
        // Three faint rounded rectangles 3, 2 and 1 units larger, shifted 2 down; their overlap
        // darkens toward the panel like a soft shadow.
        for (int k = 3; k >= 1; k--)
            rr(g, x - k, y - k + 2, w + 2 * k, h + 2 * k, r + k, 0x14000000);
    }

    /** Rahmenform je Stil: 0 rund, 1 Schraegecken, 2 kleine Rundung, 3 Stufenecken, 4 zwei Schraegecken. */
    private static Shape panelShape(double x, double y, double w, double h, double r) {
        int sh = dFrame();
        // Custom round frames shift the radius by shape slot 3 minus 5: a stored 5 keeps it, 8
        // adds 3.
        if (cus() && sh == 0) r += ss()[3] - 5;
        if (sh == 1) {
            // Chamfered frame: every corner cut at 45 degrees, 6 units each way.
            double c = 6;
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x + c, y);  p.lineTo(x + w - c, y);
            p.lineTo(x + w, y + c); p.lineTo(x + w, y + h - c);
            p.lineTo(x + w - c, y + h); p.lineTo(x + c, y + h);
            p.lineTo(x, y + h - c); p.lineTo(x, y + c);
            p.closePath(); return p;
        }
        if (sh == 3) {
            // Stepped corners: each corner is notched by a 3-unit step inside a 6-unit corner
            // square.
            double c = 6, st = 3;
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x + c, y);            p.lineTo(x + w - c, y);
            p.lineTo(x + w - c, y + st);   p.lineTo(x + w - st, y + st);
            p.lineTo(x + w - st, y + c);   p.lineTo(x + w, y + c);
            p.lineTo(x + w, y + h - c);    p.lineTo(x + w - st, y + h - c);
            p.lineTo(x + w - st, y + h - st); p.lineTo(x + w - c, y + h - st);
            p.lineTo(x + w - c, y + h);    p.lineTo(x + c, y + h);
            p.lineTo(x + c, y + h - st);   p.lineTo(x + st, y + h - st);
            p.lineTo(x + st, y + h - c);   p.lineTo(x, y + h - c);
            p.lineTo(x, y + c);            p.lineTo(x + st, y + c);
            p.lineTo(x + st, y + st);      p.lineTo(x + c, y + st);
            p.closePath(); return p;
        }
        if (sh == 4) {
            // Only the top-left and bottom-right corners are cut, 9 units each.
            double c = 9;
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x + c, y); p.lineTo(x + w, y);
            p.lineTo(x + w, y + h - c); p.lineTo(x + w - c, y + h);
            p.lineTo(x, y + h); p.lineTo(x, y + c);
            p.closePath(); return p;
        }
        // Form 2 caps the radius at 2.5; form 0 and unknown codes use it unchanged.
        double rad = sh == 2 ? Math.min(r, 2.5) : r;
        return new RoundRectangle2D.Double(x, y, w, h, rad * 2, rad * 2);
    }

    /** Flaeche in Rahmenform; beim Schatten mit Glow optional ein Leuchtsaum aussen. */
    private static void pr(Graphics2D g, double x, double y, double w, double h, double r, int c) {
        // The halo is keyed to the colour: a glow style draws it only when filling with the
        // palette's shadow colour. Four layers 4 to 1 units larger go down outermost first, with
        // alphas 0x0c, 0x14, 0x20 and 0x30 in deco colour B.
        if (dGlow() && c == pal().shadow()) {
            int[] al = {0, 0x30, 0x20, 0x14, 0x0c};
            for (int k = 4; k >= 1; k--) {
                g.setColor(col((al[k] << 24) | (decoB() & 0xffffff)));
                g.fill(panelShape(x - k, y - k, w + 2 * k, h + 2 * k, 6 + k));
            }
        }
        g.setColor(col(c));
        g.fill(panelShape(x, y, w, h, r));
    }

    private static void pg(Graphics2D g, double x, double y, double w, double h, double r, int c0, int c1) {
        // Verlaufsrichtung: 0 = senkrecht, 1 = waagrecht, 2 = diagonal
        int dir = cs(10, 0);
        if (dir == 1) g.setPaint(new GradientPaint((float) x, 0, col(c0), (float) (x + w), 0, col(c1)));
        else if (dir == 2) g.setPaint(new GradientPaint((float) x, (float) y, col(c0), (float) (x + w), (float) (y + h), col(c1)));
        else g.setPaint(new GradientPaint(0, (float) y, col(c0), 0, (float) (y + h), col(c1)));
        g.fill(panelShape(x, y, w, h, r));
        // Drawn only for Custom panels taller than 20 units, 1.5 units inside the frame, in the
        // accent at alpha 0x55.
        if (cus() && ss()[17] == 1 && h > 20) { // innere Akzentlinie
            g.setColor(col(0x55000000 | (cc()[6] & 0xffffff)));
            g.setStroke(new java.awt.BasicStroke(1));
            g.draw(panelShape(x + 1.5, y + 1.5, w - 3, h - 3, Math.max(1, r - 1.5)));
        }
    }

    // ---- Slot-Formen ----
    /** Slotkontur: 2 Kreis, 3 Quadrat, sonst Achteck (4 mit groesseren Ecken). */
    private static Shape cellShape(double x, double y, double s, int sh, double inset) {
        if (sh == 2) return new Ellipse2D.Double(x + inset, y + inset, s - 2 * inset, s - 2 * inset);
        if (sh == 3) return new Rectangle2D.Double(x + inset, y + inset, s - 2 * inset, s - 2 * inset);
        // Octagon corners shrink as the inset grows so nested outlines stay close to parallel: at
        // inset 2.2 the corner is 1.66 for the normal octagon and 3.44 for form 4.
        double c = sh == 4 ? Math.max(1, 5.2 - inset * 0.8) : Math.max(0.6, 3.2 - inset * 0.7);
        double x0 = x + inset, y0 = y + inset, w = s - 2 * inset;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(x0 + c, y0); p.lineTo(x0 + w - c, y0);
        p.lineTo(x0 + w, y0 + c); p.lineTo(x0 + w, y0 + w - c);
        p.lineTo(x0 + w - c, y0 + w); p.lineTo(x0 + c, y0 + w);
        p.lineTo(x0, y0 + w - c); p.lineTo(x0, y0 + c);
        p.closePath();
        return p;
    }

    private static void shapedCell(Graphics2D g, double x, double y, double s, int base, int edge, int sh) {
        // Ring width defaults to 1.0 for chamfered cells and 2.2 otherwise; Custom overrides it
        // with shape slot 8. The edge colour fills the full outline, the base the outline inset by
        // the ring.
        double ring = slotRingT(sh == 1 ? 1.0 : 2.2);
        g.setColor(col(edge));
        g.fill(cellShape(x, y, s, sh, 0));
        g.setColor(col(base));
        g.fill(cellShape(x, y, s, sh, ring));
        if (sh == 2) { // Kreis: dritter, dunklerer Ring
            g.setColor(col(lerp(base, 0xff000000, 0.35f)));
            g.fill(cellShape(x, y, s, sh, ring + 1.3));
        }
        // Custom depth and gloss are clipped to the inner base shape.
        cellFx(g, x, y, s, cellShape(x, y, s, sh, ring));
    }

    private static void cell(Graphics2D g, double px, double x, double y, double s, int base, int edge, boolean shadow) {
        // Rounded cells are used in shadow mode, for slot form 0 and in non-arcade styles; other
        // arcade forms go to shapedCell.
        if (shadow || dSlot() == 0 || !arcade()) {
            // Corner radius is the larger of four device pixels and 24% of the size: 4.32 for an
            // 18-unit cell.
            double r = Math.max(4 * px, 0.24 * s);
            rr(g, x, y, s, s, r, edge);
            // Shadow mode shortens the base from the bottom by max(2, round(1 / px) + 1) device
            // pixels so the edge shows as a lip: 2 units at scale 1, 1.5 at scale 2.
            if (shadow) rr(g, x, y, s, s - Math.max(2, Math.round(1 / px) + 1) * px, r, base);
            else {
                // Otherwise the base is inset all round by the ring width, two device pixels by
                // default, and its radius never falls below that width.
                double st = slotRingT(2 * px);
                double rad = Math.max(st, r - st);
                rr(g, x + st, y + st, s - 2 * st, s - 2 * st, rad, base);
                if (arcade()) cellFx(g, x, y, s, new RoundRectangle2D.Double(x + st, y + st, s - 2 * st, s - 2 * st, 2 * rad, 2 * rad));
            }
        }
        else shapedCell(g, x, y, s, base, edge, dSlot());
    }

    /** Custom-Effekte im Slot: Tiefe (unten dunkler) und Glanzkante oben. */
    private static void cellFx(Graphics2D g, double x, double y, double s, Shape inner) {
        // Presets return at once. Depth (shape slot 15) darkens the inner shape below 45% of its
        // height with alpha 28 per level, 56 at level 2; gloss (slot 16) lightens a top band 14%
        // of the size plus one unit tall.
        if (!cus()) return;
        int depth = ss()[15];
        if (depth > 0) {
            java.awt.geom.Area a = new java.awt.geom.Area(inner);
            a.intersect(new java.awt.geom.Area(new Rectangle2D.Double(x, y + s * 0.45, s, s)));
            g.setColor(col((28 * depth) << 24));
            g.fill(a);
        }
        if (ss()[16] == 1) {
            java.awt.geom.Area a = new java.awt.geom.Area(inner);
            a.intersect(new java.awt.geom.Area(new Rectangle2D.Double(x, y, s, s * 0.14 + 1)));
            g.setColor(col(0x44ffffff));
            g.fill(a);
        }
    }

    /** Kopfbalken im oberen Teil der Rahmenform, bei Form 1 mit schraeger Kante. */
    private static void headerBar(Graphics2D g, double w, double totalH, double r, int c0, int c1) {
        // The header reuses the top of the full frame shape so its corners match the panel, then
        // clips it: frame 1 to a band with a 14-unit slant on the right ending 3 above the body,
        // other frames to a straight 19-unit band from -22 to -3.
        Area a = new Area(panelShape(0, -HEADER, w, totalH, r));
        if (dFrame() == 1) {
            Path2D.Double sl = new Path2D.Double();
            sl.moveTo(0, -HEADER);
            sl.lineTo(w, -HEADER);
            sl.lineTo(w - 14, -3);
            sl.lineTo(0, -3);
            sl.closePath();
            a.intersect(new Area(sl));
        } else {
            a.intersect(new Area(new Rectangle2D.Double(0, -HEADER, w, 19)));
        }
        g.setPaint(fade(w, c0, c1));
        g.fill(a);
        // Deco 1 adds a one-unit line along the header's lower edge, shortened by the slant for
        // frame 1; deco 2 a darker 1.5-unit rule.
        if (dDeco() == 1) {
            g.setColor(col(headLine()));
            g.fill(new Rectangle2D.Double(0, -3, dFrame() == 1 ? w - 14 : w, 1));
        } else if (dDeco() == 2) {
            g.setColor(col(cus() ? lerp(decoA(), 0xff000000, 0.6f) : -10864104));
            g.fill(new Rectangle2D.Double(0, -3.5, w, 1.5));
        }
    }

    /** Waagrechter Kopf-Verlauf mit Stopps bei 0, 0.42 und 0.92 der Breite. */
    private static Paint hfade(double w, int c0, int c1, boolean out) {
        // Custom puts colour slot 13 at the 0.42 stop; presets repeat c1 there. With out set, the
        // last stop keeps c1's RGB at zero alpha so the header fades out toward the right; past
        // 0.92 that last colour continues.
        if (cus()) {
            int mid = cc()[13];
            return new LinearGradientPaint(0, 0, (float) w, 0, new float[]{0f, 0.42f, 0.92f},
                    new java.awt.Color[]{col(c0), col(mid), out ? col(c1 & 0xffffff) : col(c1)});
        }
        return new LinearGradientPaint(0, 0, (float) w, 0, new float[]{0f, 0.42f, 0.92f},
                new java.awt.Color[]{col(c0), col(c1), out ? col(c1 & 0xffffff) : col(c1)});
    }

    private static Paint fade(double w, int c0, int c1) {
        // Deco 2 switches to a vertical gradient over the header band, from -HEADER to -3.
        if (dDeco() == 2) return new GradientPaint(0, -HEADER, col(c0), 0, -3.0f, col(c1));
        return hfade(w, c0, c1, pal().fadeOut());
    }

    /** Glow-Farbe nach Item-Seltenheit (0 = kein Glow). */
    private static int glowRgb(net.minecraft.class_1799 st) {
        // Switches on the rarity enum's name: UNCOMMON, RARE and EPIC get a colour (Custom slots
        // 16 to 18 or fixed RGB), all others 0, meaning no glow. Alpha is stripped so callers can
        // set their own.
        if (st == null || st.method_7960()) return 0;
        int[] cc = cus() ? cc() : null;
        return switch (st.method_7932().name()) {
            case "UNCOMMON" -> cc != null ? cc[16] & 0xffffff : 16765773;
            case "RARE" -> cc != null ? cc[17] & 0xffffff : 5617151;
            case "EPIC" -> cc != null ? cc[18] & 0xffffff : 11893759;
            default -> 0;
        };
    }

    /** Leuchtender Slot: fuenf auslaufende Ringe, farbiger Rand, getoenter Grund. */
    private static void glowCell(Graphics2D g, double px, double x, double y, double size, int color) {
        int c = color & 0xffffff;
        // Base halo alphas for rings 1 to 5, scaled by glowF and capped at 255: at strength 1.7
        // ring 1 becomes 88.
        int[] al = {0, 52, 34, 22, 14, 8};
        double gf = glowF();
        for (int k = 1; k < al.length; k++) al[k] = (int) Math.min(255, al[k] * gf);
        int sh = dSlot();
        // Non-round slot forms draw halo, rim and tinted inner fill with cellShape; form 0 uses
        // rounded rectangles in the same layering.
        if (sh != 0) {
            for (int k = 5; k >= 1; k--) {
                g.setColor(col((al[k] << 24) | c));
                g.fill(cellShape(x - k, y - k, size + 2 * k, sh, 0));
            }
            g.setColor(col(0xff000000 | c));
            g.fill(cellShape(x, y, size, sh, 0));
            // Inner fill is the slot colour tinted 22% toward the glow colour, inset 1.5 units.
            g.setColor(col(lerp(pal().slot(), 0xff000000 | c, 0.22f)));
            g.fill(cellShape(x, y, size, sh, 1.5));
            return;
        }
        double r = Math.max(4 * px, 0.24 * size);
        for (int k = 5; k >= 1; k--)
            rr(g, x - k, y - k, size + 2 * k, size + 2 * k, r + k, (al[k] << 24) | c);
        rr(g, x, y, size, size, r, 0xff000000 | c);
        rr(g, x + 1.5, y + 1.5, size - 3, size - 3, Math.max(2 * px, r - 1.5),
                lerp(pal().slot(), 0xff000000 | c, 0.22f));
    }

    private static void glowAt(net.minecraft.class_332 g, int bx, int by, int rgb) {
        // One 30 x 30 texture per style, glow colour and scale, shared by all slots; the 18-unit
        // cell is painted 6 units in so the 5-unit halo fits, and blitted 6 units up and left.
        Tex tex = bake("glow|" + styleKey() + "|" + rgb + "|" + scale(), 30, 30, (g2, px) -> {
            g2.translate(6, 6);
            glowCell(g2, px, 0, 0, 18, rgb);
        });
        blit(g, tex, bx - 6, by - 6);
    }

    private static void slotGlow(net.minecraft.class_332 g, class_465<?> cs, int l, int t) {
        // Only arcade styles glow, and Custom strength 0 turns it off. Positions shift by -1 to
        // match the 18-unit cell drawn around the 16-unit item area.
        if (!arcade() || glowF() <= 0) return;
        for (var s : cs.method_17577().field_7761) {
            int rgb = glowRgb(s.method_7677());
            if (rgb != 0) glowAt(g, l + s.field_7873 - 1, t + s.field_7872 - 1, rgb);
        }
    }

    public static void hubGlow(net.minecraft.class_332 g, int x, int y, net.minecraft.class_1799 st) {
        // Same rules as slotGlow for one stack; x and y are the cell's top-left corner.
        if (!arcade() || glowF() <= 0) return;
        int rgb = glowRgb(st);
        if (rgb != 0) glowAt(g, x, y, rgb);
    }

    // ---- Verzierungen im Fensterkoerper ----
    private static void deco(Graphics2D g, double px, double w, double y0, double y1) {
        // Decorations for the body between y0 and y1: 1 scanlines and corner brackets, 2 dashed
        // frame with rivets, 3 dot grid, 4 diagonal stripes; other codes draw nothing.
        int d = dDeco();
        if (d == 1) { // Scanlines und Eckwinkel
            g.setColor(col(0x0a000000 | (decoA() & 0xffffff)));
            // Scanlines one device pixel tall every 3 units, at very low alpha.
            for (double yy = y0 + 1; yy < y1 - 1; yy += 3)
                g.fill(new Rectangle2D.Double(2, yy, w - 4, px));
            g.setStroke(new java.awt.BasicStroke(1.2f, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER));
            // Corner brackets 7 units long: lower ones in deco colour B, upper ones in A.
            g.setColor(col(decoB())); double L = 7; // untere Ecken
            g.draw(new java.awt.geom.Line2D.Double(2, y1 - 2, 2 + L, y1 - 2));
            g.draw(new java.awt.geom.Line2D.Double(2, y1 - 2, 2, y1 - 2 - L));
            g.draw(new java.awt.geom.Line2D.Double(w - 2, y1 - 2, w - 2 - L, y1 - 2));
            g.draw(new java.awt.geom.Line2D.Double(w - 2, y1 - 2, w - 2, y1 - 2 - L));
            g.setColor(col(decoA()));     // obere Ecken
            g.draw(new java.awt.geom.Line2D.Double(2, y0 + 2, 2 + L, y0 + 2));
            g.draw(new java.awt.geom.Line2D.Double(2, y0 + 2, 2, y0 + 2 + L));
            g.draw(new java.awt.geom.Line2D.Double(w - 2, y0 + 2, w - 2 - L, y0 + 2));
            g.draw(new java.awt.geom.Line2D.Double(w - 2, y0 + 2, w - 2, y0 + 2 + L));
        }
        else if (d == 3) { // Punktraster
            g.setColor(col(0x40000000 | (decoA() & 0xffffff)));
            // Dots of 1.2 units on a 6-unit grid, plus two short bars in opposite corners.
            for (double yy = y0 + 5; yy < y1 - 3; yy += 6)
                for (double xx = 5; xx < w - 3; xx += 6)
                    g.fill(new Rectangle2D.Double(xx, yy, 1.2, 1.2));
            g.setColor(col(0xff000000 | (decoB() & 0xffffff)));
            g.fill(new Rectangle2D.Double(2, y0 + 2, 5, 1));
            g.fill(new Rectangle2D.Double(w - 7, y1 - 3, 5, 1));
        }
        else if (d == 4) { // schraege Streifen
            // The clip keeps the stripes inside the body; the old clip and a 1-unit stroke are
            // restored afterwards because later painting shares this Graphics2D.
            java.awt.Shape oc = g.getClip();
            g.setClip(new Rectangle2D.Double(2, y0 + 1, w - 4, y1 - y0 - 2));
            g.setColor(col(0x1e000000 | (decoA() & 0xffffff)));
            g.setStroke(new java.awt.BasicStroke(1.4f));
            // Lines start one body height left of 0 so the 45-degree stripes also reach the left
            // corner; spacing 9.
            for (double xx = -(y1 - y0); xx < w; xx += 9)
                g.draw(new java.awt.geom.Line2D.Double(xx, y1, xx + (y1 - y0), y0));
            g.setClip(oc);
            g.setStroke(new java.awt.BasicStroke(1));
        }
        else if (d == 2) { // gestrichelter Innenrahmen und vier Nieten
            // Dashed inner frame, 2 units on and 2 off, 0.8 wide.
            g.setColor(col(cus() ? 0xaa000000 | (decoA() & 0xffffff) : -1428577215));
            g.setStroke(new java.awt.BasicStroke(0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                    1, new float[]{2, 2}, 0));
            g.draw(new RoundRectangle2D.Double(1.6, y0 + 1.6, w - 3.2, y1 - y0 - 3.2, 3, 3));
            g.setStroke(new java.awt.BasicStroke(1));
            // Rivets 4 units in from each corner: dark shadow shifted 0.5 down, body in deco
            // colour B (a fixed colour for the preset), small highlight up and left.
            double[][] pts = {{4, y0 + 4}, {w - 4, y0 + 4}, {4, y1 - 4}, {w - 4, y1 - 4}};
            for (double[] p : pts) {
                g.setColor(col(-15068918));
                g.fill(new java.awt.geom.Ellipse2D.Double(p[0] - 2, p[1] - 1.5, 4, 4));
                g.setColor(col(cus() ? decoB() : -2513855));
                g.fill(new java.awt.geom.Ellipse2D.Double(p[0] - 2, p[1] - 2, 4, 4));
                g.setColor(col(-7520));
                g.fill(new java.awt.geom.Ellipse2D.Double(p[0] - 1, p[1] - 1.2, 1.4, 1.4));
            }
        }
    }

    // ---- Crafting-Pfeil ----
    private static void arrow(Graphics2D g, double px, int color) {
        // Fixed crafting arrow of the inventory window: starts at x 140, centred on y 41, shaft 10
        // long.
        arrowAt(g, px, color, 140, 41, 10);
    }

    private static void arrowAt(Graphics2D g, double px, int color, double ax, double cy, double len) {
        // Shaft thickness in device pixels is at least 4 and even: 4 units at scale 1, 2 units at
        // scales 2 and 3; the rounded ends use half the thickness as radius.
        double th = Math.max(4, 2L * Math.round(1 / px)) * px;
        rr(g, ax, cy - th / 2, len, th, th / 2, color);
        Path2D.Double head = new Path2D.Double();
        // Head triangle 10 tall, its tip 5.5 past the shaft end minus two device pixels.
        head.moveTo(ax + len - 2 * px, cy - 5);
        head.lineTo(ax + len - 2 * px + 5.5, cy);
        head.lineTo(ax + len - 2 * px, cy + 5);
        head.closePath();
        g.setColor(col(color));
        g.fill(head);
    }

    // ---- Spielerinventar ----
    public static void drawWindow(net.minecraft.class_332 g, class_465<?> cs, int l, int t, int w, int h) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Returns unless cs is the screen that is open now.
        if (mc.field_1755 != cs) return;

        // Original: recipe book and tabs first, then the 176 x 166 vanilla inventory image over
        // them.
        if (orig()) {
            bookPanel(g, cs, l, w);
            recipeTabs(g, cs);
            vBlit(g, "textures/gui/container/inventory.png", l, t, 0, 0, 176, 166);
            return;
        }

        // Repairs slot positions before the key below reads them.
        relayoutIfReset(cs);
        bookPanel(g, cs, l, w);
        recipeTabs(g, cs);

        boolean arc = arcade();
        java.util.List<class_1735> slots = cs.method_17577().field_7761;
        // Title pill width: text width of "Inventar" plus 14.
        int tw = mc.field_1772.method_1727("Inventar") + 14;
        // Slotpositionen gehoeren zum Schluessel, damit ein neues Layout neu gebacken wird
        String key = "inv|" + styleKey() + "|" + scale() + "|" + w + "x" + h + "|" + tw + "|" + slots.size()
                + "|" + (slots.size() > 45
                ? slots.get(45).field_7873 + "," + slots.get(1).field_7873 + "," + slots.get(0).field_7873
                : "");
        // Texture adds 2 * M margin and HEADER height; it is drawn at l - M, t - HEADER - M so the
        // body's origin lands on (l, t).
        Tex tex = bake(key, w + 2 * M, h + HEADER + 2 * M,
                (g2, px) -> {
                    g2.translate(M, M + HEADER); // Ursprung unter dem Kopfbalken
                    if (orig()) paintInvOrig(g2, w, h, slots);
                    else if (arc) paintInvArcade(g2, px, w, h, slots);
                    else paintInvBubble(g2, px, w, h, tw, slots);
                });
        blit(g, tex, l - M, t - HEADER - M);
        // Rarity glow and title go over the baked background, then rememberHeader stores the
        // header for headerOverlay.
        slotGlow(g, cs, l, t);
        g.method_51433(mc.field_1772, "Inventar", l + tDx(), t - HEADER + tDy(), tColor(), tShadow());
        rememberHeader(cs, tex, l, t, w, tColor(), tDx(), tDy(), tShadow(), net.minecraft.class_2561.method_43470("Inventar"));
    }

    /** Ungefaehres Rechteck des Item-Tooltips unter der Maus, null wenn keiner erscheint. */
    private static int[] tooltipRect(class_310 mc, int mx, int my) {
        try {
            if (ovCs == null) return null;
            // No tooltip while something is carried: the carried stack comes from the hub menu
            // when one is active on the inventory screen (class_490), otherwise from the screen's
            // own menu.
            class_1703 hubM = EcHub.hubMenu();
            if (!((hubM != null && ovCs instanceof class_490) ? hubM.method_34255()
                    : ovCs.method_17577().method_34255()).method_7960()) return null;
            class_1735 hov = null;
            // Picks the first active slot whose 16 x 16 item area contains the mouse.
            for (class_1735 sl : ovCs.method_17577().field_7761) {
                if (sl.method_7682() && mx >= ovL + sl.field_7873 && mx < ovL + sl.field_7873 + 16
                        && my >= ovT + sl.field_7872 && my < ovT + sl.field_7872 + 16) {
                    hov = sl;
                    break;
                }
            }
            if (hov == null) return null;
            class_1799 shownStack = hov.method_7677();
            class_1703 hub = EcHub.hubMenu();
            // With an active hub on the inventory screen, slots 9 to 44 show stacks read from the
            // hub menu at hubRows * 9 + (index - 9); index 9 with 3 hub rows reads hub slot 27,
            // and out-of-range indices keep the slot's own stack.
            if (hub != null && ovCs instanceof class_490 && hov.field_7874 >= 9 && hov.field_7874 <= 44) {
                int hi = EcHub.hubRows() * 9 + (hov.field_7874 - 9);
                if (hi < hub.field_7761.size()) shownStack = hub.method_7611(hi).method_7677();
            }
            if (shownStack.method_7960()) return null;
            long nowMs = System.currentTimeMillis();
            // Tooltip-Breite nur bei neuem Stapel oder alle 300 ms neu messen
            if (shownStack != ttStack || nowMs - ttAt > 300) {
                List<class_2561> lines = class_437.method_25408(mc, shownStack);
                int w0 = 0;
                for (class_2561 c : lines) w0 = Math.max(w0, mc.field_1772.method_27525(c));
                ttW = w0;
                ttLines = lines.size();
                ttStack = shownStack;
                ttAt = nowMs;
            }
            int tw = ttW;
            // Height estimate: 8 for one line, otherwise 10 per line, so 3 lines give 30.
            int h = ttLines == 1 ? 8 : ttLines * 10;
            // Placed 12 right of and 12 above the cursor, flipped left when it would pass the
            // right edge less 4, raised when it passes the bottom less 6, then padded by 5 on
            // every side.
            int x = mx + 12, y = my - 12;
            if (x + tw + 4 > ovCs.field_22789) x = Math.max(4, mx - 12 - tw);
            if (y + h + 6 > ovCs.field_22790) y = ovCs.field_22790 - h - 6;
            return new int[]{x - 5, y - 5, x + tw + 5, y + h + 5};
        } catch (Throwable t) {
            // Any failure counts as "no tooltip", so the header is drawn unsplit.
            return null;
        }
    }

    /**
     * True for textures under "textures/gui/container/" while the open screen is a container
     * screen this class themes, letting the caller drop the vanilla background; any error returns
     * false so vanilla drawing goes on.
     */
    public static boolean skipContainerTexture(class_2960 id) {
        try {
            if (!id.method_12832().startsWith("textures/gui/container/")) return false;
            class_437 s = net.minecraft.class_310.method_1551().field_1755;
            return s instanceof class_465<?> cs && coversBg(cs);
        } catch (Throwable t) { return false; }
    }

    public static boolean isGenericThemed(class_465<?> cs) { return !orig() && isGeneric(cs); }

    private static void rememberHeader(class_465<?> cs, Tex tex, int l, int t, int w, int color, int dx, int dy,
                                       boolean shadow, net.minecraft.class_2561 title) {
        // Called after a themed background is blitted; headerOverlay acts only when ovCs is the
        // screen it receives, so screens drawn without this call, such as drawServer's, get no
        // overlay.
        ovCs = cs; ovTex = tex; ovL = l; ovT = t; ovW = w;
        ovColor = color; ovDx = dx; ovDy = dy; ovShadow = shadow; ovTitle = title;
    }

    /** Zeichnet den Kopfbalken erneut ueber die Items, ausgespart um einen Tooltip. */
    public static void headerOverlay(net.minecraft.class_332 g, net.minecraft.class_437 s, int mx, int my) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Bails out unless this screen's background was baked successfully.
        if (s != ovCs || mc.field_1755 != s || ovTex == null || ovTex.id() == null) return;

        int[] tip = tooltipRect(mc, mx, my);
        // carriedNow stays empty while a tooltip shows, so the carried item is not redrawn over
        // it.
        net.minecraft.class_1799 carriedNow = net.minecraft.class_1799.field_8037;
        if (tip == null) {
            class_1703 hubM = EcHub.hubMenu();
            carriedNow = ((hubM != null && ovCs instanceof class_490) ? hubM : ovCs.method_17577()).method_34255();
        }

        // Header rectangle: from the texture's top-left corner (l - M, t - HEADER - M) to the
        // window's top edge t, as wide as the texture.
        int hx1 = ovL - M, hy1 = ovT - HEADER - M;
        int hx2 = hx1 + ovTex.w() / scale(), hy2 = ovT;

        // When the tooltip overlaps the header, the header is drawn up to four times through
        // scissor rectangles left, right, above and below the tooltip, so the tooltip's area stays
        // uncovered; empty rectangles are skipped.
        if (tip != null && tip[2] > hx1 && tip[0] < hx2 && tip[3] > hy1 && tip[1] < hy2) {
            // links, rechts, oberhalb und unterhalb des Tooltips
            int[][] parts = {
                    {hx1, hy1, Math.min(hx2, tip[0]), hy2},
                    {Math.max(hx1, tip[2]), hy1, hx2, hy2},
                    {Math.max(hx1, tip[0]), hy1, Math.min(hx2, tip[2]), Math.min(hy2, tip[1])},
                    {Math.max(hx1, tip[0]), Math.max(hy1, tip[3]), Math.min(hx2, tip[2]), hy2}};
            for (int[] p : parts) {
                if (p[2] <= p[0] || p[3] <= p[1]) continue;
                g.method_44379(p[0], p[1], p[2], p[3]);
                drawHeaderPart(g, mc);
                g.method_44380();
            }
        } else {
            drawHeaderPart(g, mc);
        }
        // The tool strip is 18 tall, inside the header on the inventory screen and just below the
        // top edge elsewhere; it is drawn unless the tooltip overlaps it, with 2 units of slack
        // above.
        int stripT = (ovCs instanceof net.minecraft.class_490) ? (ovT - HEADER + 4) : (ovT + 3);
        if (tip == null || tip[3] <= stripT - 2 || tip[1] >= stripT + 18)
            ContainerTools.draw(g, ovCs, ovL, ovT, ovW, mx, my);
        // getragenes Item bleibt ueber dem Kopfbalken sichtbar
        if (!carriedNow.method_7960() && mx >= hx1 - 10 && mx <= hx2 + 10 && my >= hy1 - 10 && my <= hy2 + 10) {
            // Only with the mouse within 10 units of the header is the carried item drawn again,
            // with its decorations, so it stays above the repainted header.
            g.method_51427(carriedNow, mx - 8, my - 8);
            g.method_51431(mc.field_1772, carriedNow, mx - 8, my - 8);
        }
    }

    /**
     * Draws only the top M + HEADER units of the baked window, a source height of hg * S pixels
     * (60 rows at scale 2), then the remembered title unless it is blank.
     */
    private static void drawHeaderPart(net.minecraft.class_332 g, net.minecraft.class_310 mc) {
        int S = scale();
        int hg = M + HEADER;
        g.method_25302(net.minecraft.class_10799.field_56883, ovTex.id(),
                ovL - M, ovT - HEADER - M, 0, 0, ovTex.w() / S, hg, ovTex.w(), hg * S, ovTex.w(), ovTex.h());
        if (ovTitle != null && !ovTitle.getString().isBlank())
            g.method_51439(mc.field_1772, ovTitle, ovL + ovDx, ovT - HEADER + ovDy, ovColor, ovShadow);
    }

    /**
     * Java2D version of the vanilla inventory: panel including the header, black player field
     * framed like a slot, one bevelled slot per slot position, and the arrow at 140, 41.
     */
    private static void paintInvOrig(Graphics2D g, int w, int h, List<class_1735> slots) {
        vPanel(g, 0, -HEADER, w, h + HEADER);
        vRect(g, 25, 7, 52, 72, V_LIGHT);
        vRect(g, 25, 7, 51, 71, V_SLOT_D);
        vRect(g, 26, 8, 50, 70, V_BLACK);
        for (class_1735 s : slots) vSlot(g, s.field_7873 - 1, s.field_7872 - 1);
        vArrow(g, 140, 41, 16);
    }

    /**
     * Back to front: soft shadow, one-pixel edge, body gradient, title pill of width tw, player
     * field with tinted border, amber hotbar strip, crafting pill and arrow, then a 16-unit cell
     * per slot, amber for hotbar indices and blue otherwise.
     */
    private static void paintInvBubble(Graphics2D g, double px, int w, int h, int tw, List<class_1735> slots) {
        int H0 = h + HEADER;
        softShadow(g, 0, -HEADER, w, H0, 6);
        rr(g, -px, -HEADER - px, w + 2 * px, H0 + 2 * px, 6 + px, B_EDGE);
        rg(g, 0, -HEADER, w, H0, 6, B_TOP, B_BOT);
        rg(g, 8, -18, tw, 14, 7, B_BLUE, B_BLUE2);
        rr(g, 25 - 2 * px, 7 - 2 * px, 52 + 4 * px, 72 + 4 * px, 5, lerp(B_EDGE, B_BLUE, 0.35f));
        rg(g, 25, 7, 52, 72, 5, -13945744, -15592146);
        int mid = lerp(B_TOP, B_BOT, 0.5f);
        rr(g, 4, 143, w - 8, 26, 4, lerp(mid, B_AMBER, 0.13f));
        rg(g, 94, 5, 49, 12, 6, B_BLUE, B_BLUE2);
        arrow(g, px, B_BLUE);
        int blue = lerp(mid, B_BLUE, 0.17f);
        int amber = lerp(mid, B_AMBER, 0.24f);
        for (int i = 0; i < slots.size(); i++) {
            class_1735 s = slots.get(i);
            int base = isHot(i) ? amber : blue;
            cell(g, px, s.field_7873, s.field_7872, 16, base, lerp(base, 0xff000000, 0.45f), true);
        }
    }

    /**
     * Frame layers: a shadow copy shifted down by shOff, a ring copy grown by rt on every side,
     * the gradient body, then the header.
     */
    private static void paintInvArcade(Graphics2D g, double px, int w, int h, List<class_1735> slots) {
        int acc = accent();
        int H0 = h + HEADER;
        int[] cc = cc();
        pr(g, 0, -HEADER + shOff(px), w, H0, 5, pal().shadow());
        pr(g, -rt(px), -HEADER - rt(px), w + 2 * rt(px), H0 + 2 * rt(px), 5 + rt(px), pal().ring());
        pg(g, 0, -HEADER, w, H0, 5, pal().top(), pal().bot());
        headerBar(g, w, H0, 5, headL(acc), headR(acc));
        int fld = cus() ? cc[19] : lerp(pal().slot(), 0xff000000, 0.55f);
        int pf = cus() ? ss()[18] : 0; // Spielerfeld: 0 rund, 1 eckig, 2 aus
        // Player field radius 0.5 when square, 5 when round.
        double pfr = pf == 1 ? 0.5 : 5.0;
        if (pf != 2) {
            rr(g, 25 - 2 * px, 7 - 2 * px, 52 + 4 * px, 72 + 4 * px, pfr, pal().ring());
            rg(g, 25, 7, 52, 72, pfr, fld,
                    cus() ? lerp(fld, 0xff000000, 0.35f) : lerp(pal().slot(), 0xff000000, 0.72f));
        }
        if (cus() && ss()[9] == 1 && slots.size() > 44) { // Hotbar-Gruppe
            // Custom hotbar group: a plate from 5 units before slot 36 to 21 past slot 44, in
            // colour slot 20.
            class_1735 a = slots.get(36);
            class_1735 b = slots.get(44);
            rr(g, a.field_7873 - 5, a.field_7872 - 5, b.field_7873 - a.field_7873 + 26, 26, 5, cc[20]);
        }
        rr(g, 94, 5, 49, 12, 6, cus() ? cc[22] : acc);
        arrow(g, px, cus() ? cc[21] : acc);
        for (int i = 0; i < slots.size(); i++) {
            class_1735 s = slots.get(i);
            // Index 0, the result slot, is drawn as a glowing cell in the accent colour; the
            // others as palette cells, with the hotbar colour for indices 36 to 44.
            if (i == 0) glowCell(g, px, s.field_7873 - 1, s.field_7872 - 1, 18, acc);
            else cell(g, px, s.field_7873 - 1, s.field_7872 - 1, 18, isHot(i) ? pal().hot() : pal().slot(), slotRing(), false);
        }
        // Decoration covers only the body, 0 to h below the header.
        deco(g, px, w, 0, h);
    }

    // ---- Rezeptbuch ----
    public static void recipeTab(class_332 g, int x, int y, boolean sel, boolean hover) {
        // Original uses the vanilla 35 x 27 tab sprite; both paths shift selected tabs 2 to the
        // left.
        if (orig()) {
            vBlit(g, "textures/gui/sprites/recipe_book/" + (sel ? "tab_selected" : "tab") + ".png", sel ? x - 2 : x, y,
                    0, 0, 35, 27);
            return;
        }
        // Arcade tabs: accent edge when selected, ring colour otherwise; fill tinted toward the
        // accent when selected and the hotbar colour on hover.
        Tex tex = bake("rtab|" + styleKey() + "|" + scale() + "|" + sel + "|" + hover, 35, 27, (g2, px) -> {
            int edge;
            int fill;
            if (orig()) {
                edge = V_BLACK;
                fill = sel ? V_FACE : V_SLOT;
            } else if (arcade()) {
                int acc = accent();
                edge = sel ? acc : slotRing();
                fill = sel ? lerp(pal().slot(), acc, 0.25f) : hover ? pal().hot() : pal().slot();
            } else {
                edge = sel ? -11351819 : -13485451;
                fill = sel ? -13945744 : B_TOP;
            }
            // A 1-unit border comes from the edge rectangle under a fill inset by 1.
            rr(g2, 0, 0, 35, 27, 4, edge);
            rr(g2, 1, 1, 33, 25, 3, fill);
        });
        blit(g, tex, sel ? x - 2 : x, y);
    }

    /** Findet die Rezeptbuch-Reiter per Reflection und zeichnet sie im Stil neu. */
    private static void recipeTabs(class_332 g, class_465<?> cs) {
        try {
            if (rbField == null) {
                // Walks the screen's class chain for the first field typed class_507 or a subtype
                // and caches it; without one nothing is drawn.
                for (Class<?> c = cs.getClass(); c != null && rbField == null; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (class_507.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            rbField = f;
                            break;
                        }
                    }
                }
                if (rbField == null) return;
            }
            Object comp = rbField.get(cs);
            if (comp == null) return;
            // Returns when method_2605 on the component gives false; tabs are drawn only
            // otherwise.
            if (comp instanceof class_507 rbc && !rbc.method_2605()) return;
            List<?> tabs = null;
            if (tabsField != null) {
                tabs = (List<?>) tabsField.get(comp);
            } else {
                // The tab list is the first List field whose value is non-empty and starts with a
                // class_512; it is cached only once found, so the search repeats on frames where
                // the list is still empty.
                for (Class<?> c = comp.getClass(); c != null && tabs == null; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (List.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            List<?> l = (List<?>) f.get(comp);
                            if (l != null && !l.isEmpty() && l.get(0) instanceof class_512) {
                                tabsField = f;
                                tabs = l;
                                break;
                            }
                        }
                    }
                }
                if (tabs == null) return;
            }
            // Only tabs with field_22764 set are redrawn, at their own x and y.
            for (Object o : tabs) {
                if (o instanceof class_512 b && b.field_22764)
                    recipeTab(g, b.method_46426(), b.method_46427(), tabSelected(b), b.method_25367());
            }
        } catch (Throwable t) {
            // Reflection errors are logged once, then ignored on every frame.
            if (!tabLog) {
                tabLog = true;
                Opcore.LOGGER.warn("[OPCore] Rezeptbuch-Reiter: {}", t.toString());
            }
        }
    }

    /**
     * On first use scans the tab's class chain for a boolean field whose name contains
     * "statetriggered" or "selected"; the result, possibly null, is logged and kept, and with no
     * match every tab reads as unselected.
     */
    private static boolean tabSelected(Object b) throws IllegalAccessException {
        if (!selSearched) {
            selSearched = true;
            for (Class<?> c = b.getClass(); c != null && selField == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == boolean.class) {
                        String n = f.getName().toLowerCase(Locale.ROOT);
                        if (n.contains("statetriggered") || n.contains("selected")) {
                            f.setAccessible(true);
                            selField = f;
                            break;
                        }
                    }
                }
            }
            Opcore.LOGGER.info("[OPCore] Rezeptbuch-Reiter: Auswahl-Feld = {}", selField);
        }
        return selField != null && selField.getBoolean(b);
    }

    /** Hintergrund des Rezeptbuchs, nur wenn es offen ist (Fenster nach rechts verschoben). */
    private static void bookPanel(class_332 g, class_465<?> cs, int l, int w) {
        // Treats the book as open when the window's left edge is more than 10 units right of the
        // centred position: screen width 480 and w 192 centre at 144, so l = 160 counts as open.
        if (l - (cs.field_22789 - w) / 2 <= 10) return;
        boolean arc = arcade();
        // Book panel 147 x 166, its left edge 86 units left of a centred panel: screen width 480
        // gives x1 = 80.
        int x1 = (cs.field_22789 - 147) / 2 - 86;
        int y1 = (cs.field_22790 - 166) / 2;
        if (orig()) {
            vBlit(g, "textures/gui/recipe_book.png", x1, y1, 1, 1, 147, 166);
            return;
        }
        // One texture per style and scale; 163 x 182 is 147 x 166 plus 2 * M.
        Tex tex = bake("book|" + styleKey() + "|" + scale(), 163, 182, (g2, px) -> {
            g2.translate(M, M);
            if (orig()) {
                vPanel(g2, 0, 0, 147, 166);
                return;
            }
            softShadow(g2, 0, 0, 147, 166, 6);
            if (arc) {
                int acc = accent();
                pr(g2, 0, shOff(px), 147, 166, 6, pal().shadow());
                pr(g2, -rt(px), -rt(px), 147 + 2 * rt(px), 166 + 2 * rt(px), 6 + rt(px), pal().ring());
                pg(g2, 0, 0, 147, 166, 6, pal().top(), pal().bot());
                // Arcade books get a 3-unit accent band along the top, clipped to the frame shape;
                // Bubble gets a 2-unit blue band.
                Area a = new Area(panelShape(0, 0, 147, 166, 6));
                a.intersect(new Area(new Rectangle2D.Double(0, 0, 147, 3)));
                g2.setColor(col(acc));
                g2.fill(a);
            } else {
                rr(g2, -px, -px, 147 + 2 * px, 166 + 2 * px, 6 + px, B_EDGE);
                rg(g2, 0, 0, 147, 166, 6, B_TOP, B_BOT);
                Area a = new Area(new RoundRectangle2D.Double(0, 0, 147, 166, 12, 12));
                a.intersect(new Area(new Rectangle2D.Double(0, 0, 147, 2)));
                g2.setColor(col(B_BLUE));
                g2.fill(a);
            }
        });
        blit(g, tex, x1 - M, y1 - M);
    }

    // ---- Allgemeine Container-Fenster ----
    public static boolean isGeneric(class_465<?> cs) {
        // Excludes the inventory (class_490) and chest (class_476) screens, which have their own
        // paths, and otherwise matches the menu class against the lists here and in extraMenu.
        if (!(cs instanceof class_490) && !(cs instanceof class_476)) {
            class_1703 m = cs.method_17577();
            return m instanceof class_1714 || m instanceof class_3803
                    || m instanceof class_4862 || m instanceof class_1706
                    || m instanceof class_1733 || m instanceof class_1728
                    || m instanceof class_1724 || m instanceof class_1718 || extraMenu(m);
        }
        return false;
    }

    /**
     * Menus that drawGeneric themes but leaves fully vanilla in Original.
     */
    private static boolean extraMenu(class_1703 m) {
        return m instanceof class_1726 || m instanceof class_3971 || m instanceof class_3910
                || m instanceof class_1708 || m instanceof class_1720
                || m instanceof class_1722 || m instanceof class_1716
                || m instanceof class_1704 || m instanceof class_8881;
    }

    public static boolean coversBg(class_465<?> cs) {
        // Original never hides vanilla backgrounds; in every other style the inventory screen
        // does.
        if (orig()) return false;
        if (cs instanceof class_490) return true;
        return isGeneric(cs);
    }

    /** Titel mit Sonderzeichen oder eigener Schrift (Bild-Titel eines Servers). */
    public static boolean hasArtTitle(class_465<?> cs) {
        // A char from U+0370 up to U+1FFF, any char above U+2BFF, or a surrogate marks a title as
        // art.
        String t = cs.method_25440().getString();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c >= '\u0370' && c < '\u2000' || c > '\u2bff' && c != '\u20ac' || Character.isSurrogate(c)) return true;
        }
        boolean[] font = {false};
        try {
            // Otherwise visits the title's styled parts and flags any font whose string contains
            // none of "default", "uniform" and "alt".
            cs.method_25440().method_27658((st, str) -> {
                Object f = st.method_27708();
                if (f != null) {
                    String fs = String.valueOf(f);
                    if (!fs.contains("default") && !fs.contains("uniform") && !fs.contains("alt")) font[0] = true;
                }
                return Optional.empty();
            }, class_2583.field_24360);
        } catch (Throwable ignored) {}
        return font[0];
    }

    public static void drawGeneric(class_332 g, class_465<?> cs, int l, int t, int w, int h) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != cs) return;
        class_1703 menu = cs.method_17577();
        boolean crafting = menu instanceof class_1714;
        // Crafting tables get the recipe book and its tabs before the window, in every style.
        if (crafting) {
            bookPanel(g, cs, l, w);
            recipeTabs(g, cs);
        }
        boolean merchant = menu instanceof class_1728;
        boolean horse = menu instanceof class_1724;
        boolean enchant = menu instanceof class_1718;
        // Original leaves merchant, horse, enchanting and extraMenu screens to vanilla; the
        // remaining generic types get a vanilla image, anvil being the fallback.
        if (orig() && (merchant || horse || enchant || extraMenu(menu))) return;
        if (orig()) {
            String f = crafting ? "crafting_table"
                    : menu instanceof class_3803 ? "grindstone"
                    : menu instanceof class_4862 ? "smithing"
                    : menu instanceof class_1733 ? "shulker_box" : "anvil";
            vBlit(g, "textures/gui/container/" + f + ".png", l, t, 0, 0, 176, 166);
            return;
        }
        List<class_1735> slots = menu.field_7761;
        // n counts container slots, taking the last 36 as the player's.
        int n = slots.size() - 36;
        // Index des Ergebnis-Slots, -1 = kein Pfeil
        int res = (!(menu instanceof class_1733) && !merchant && !horse && !enchant
                && !(menu instanceof class_1708) && !(menu instanceof class_1722)
                && !(menu instanceof class_1716) && !(menu instanceof class_1704)
                && !(menu instanceof class_8881)) ? (crafting ? 0 : n - 1) : -1;
        int ax = 0;
        int cy = 0;
        int alen = 0;
        // Arrow geometry: right is the furthest right edge of the other container slots, the arrow
        // is gap - 8 long capped at 22 and centred in the gap. Example: right 80 and result x 116
        // give gap 36, alen 22, ax 87, and cy is the result's middle.
        if (res >= 0 && res < slots.size()) {
            class_1735 r = slots.get(res);
            int right = 0;
            for (int i = 0; i < n; i++) {
                if (i != res) right = Math.max(right, slots.get(i).field_7873 + 16);
            }
            int gap = r.field_7873 - right;
            alen = Math.max(0, Math.min(22, gap - 8));
            ax = right + (gap - alen) / 2;
            cy = r.field_7872 + 8;
        }
        // Effectively final copies for the painter lambda.
        int fax = ax;
        int fcy = cy;
        int falen = alen;
        class_2561 title = cs.method_25440();
        // Logs one diagnostic line per screen instance: menu class, the title's char codes in hex,
        // font, geometry and whether the title counts as art.
        if (genLogged != cs) {
            genLogged = cs;
            StringBuilder cp = new StringBuilder();
            String ts = title.getString();
            for (int i = 0; i < ts.length() && i < 40; i++) cp.append(String.format("%04X ", (int) ts.charAt(i)));
            Opcore.LOGGER.info("[OPCore] Fenster {}: Titel-Zeichen [{}] Stil={} links={} oben={} b={} h={} Bildschirm={}x{} Schrift={} Bildtitel={} (Build 20:05)",
                    menu.getClass().getSimpleName(), cp.toString().trim(),
                    title.method_10866().method_27708(), l, t, w, h, cs.field_22789, cs.field_22790,
                    title.method_10851().getClass().getSimpleName(), hasArtTitle(cs));
        }
        // Art titles get tw = 0, which removes header band and title pill.
        int tw = hasArtTitle(cs) ? 0 : mc.field_1772.method_27525(title) + 14;
        // Active slot count is part of the key because inactive slots are not painted.
        int activeN = 0;
        for (class_1735 sl : slots) {
            if (sl.method_7682()) activeN++;
        }
        String key = "gen|" + styleKey() + "|" + scale() + "|" + menu.getClass().getSimpleName() + "|" + w
                + "x" + h + "|" + slots.size() + "|a" + activeN + "|" + tw + "|" + ax + "," + cy + "," + alen + "|a"
                + (tw == 0);
        Tex tex = bake(key, w + 2 * M, h + HEADER + 2 * M, (g2, px) -> {
            g2.translate(M, M + HEADER);
            paintGeneric(g2, px, w, h, tw, slots, fax, fcy, falen, tw == 0);
        });
        blit(g, tex, l - M, t - HEADER - M);
        // Horse screens get two fixed dark rectangles over the background at 25, 17 after the
        // blit.
        if (horse) {
            g.method_25294(l + 25, t + 17, l + 79, t + 71, -14999504);
            g.method_25294(l + 26, t + 18, l + 78, t + 70, -16052714);
        }
        slotGlow(g, cs, l, t);
        boolean art = hasArtTitle(cs);
        // Art titles are not drawn and rememberHeader receives null, so the overlay draws no text
        // either.
        if (!art) g.method_51439(mc.field_1772, title, l + tDx(), t - HEADER + tDy(), tColor(), tShadow());
        rememberHeader(cs, tex, l, t, w, tColor(), tDx(), tDy(), tShadow(), art ? null : title);
    }

    private static void paintGeneric(Graphics2D g, double px, int w, int h, int tw, List<class_1735> slots, int ax,
                                     int cy, int alen, boolean art) {
        // Art titles drop the header: hd 0, and the body starts at y 0.
        int hd = art ? 0 : HEADER;
        int H0 = h + hd;
        // The last 9 slots are treated as the hotbar.
        int hotFrom = slots.size() - 9;
        if (orig()) {
            vPanel(g, 0, -hd, w, H0);
            for (class_1735 s : slots) {
                if (s.method_7682()) vSlot(g, s.field_7873 - 1, s.field_7872 - 1);
            }
            if (alen > 0) vArrow(g, ax, cy, alen);
            return;
        }
        if (arcade()) {
            int acc = accent();
            pr(g, 0, -hd + shOff(px), w, H0, 5, pal().shadow());
            pr(g, -rt(px), -hd - rt(px), w + 2 * rt(px), H0 + 2 * rt(px), 5 + rt(px), pal().ring());
            pg(g, 0, -hd, w, H0, 5, pal().top(), pal().bot());
            if (!art) headerBar(g, w, H0, 5, headL(acc), headR(acc));
            // Windows wider than 200 get an extra slot-coloured panel at 4, 16, 102 x 143.
            if (w > 200) pr(g, 4, 16, 102, 143, 4, pal().slot());
            for (int i = 0; i < slots.size(); i++) {
                class_1735 s = slots.get(i);
                if (s.method_7682())
                    cell(g, px, s.field_7873 - 1, s.field_7872 - 1, 18, i >= hotFrom ? pal().hot() : pal().slot(),
                            slotRing(), false);
            }
            // The arrow is painted 4 shorter than the length computed from the gap.
            if (alen > 0) arrowAt(g, px, acc, ax, cy, alen - 4);
            deco(g, px, w, 0, h);
            return;
        }
        softShadow(g, 0, -hd, w, H0, 6);
        rr(g, -px, -hd - px, w + 2 * px, H0 + 2 * px, 6 + px, B_EDGE);
        rg(g, 0, -hd, w, H0, 6, B_TOP, B_BOT);
        // Title pill only when tw exceeds 14, i.e. the title has visible width.
        if (tw > 14) rg(g, 8, -hd + 4, tw, 14, 7, B_BLUE, B_BLUE2);
        int mid = lerp(B_TOP, B_BOT, 0.5f);
        // Hotbar strip 22 tall from 3 above the first hotbar slot; wide windows limit it to the
        // hotbar's x span.
        int hy = slots.get(hotFrom).field_7872;
        if (w > 200) {
            rr(g, 4, 16, 102, 143, 4, lerp(mid, 0xff000000, 0.28f));
            int hx0 = slots.get(hotFrom).field_7873 - 3;
            int hx1 = slots.get(slots.size() - 1).field_7873 + 19;
            rr(g, hx0, hy - 3, hx1 - hx0, 22, 4, lerp(mid, B_AMBER, 0.13f));
        } else {
            rr(g, 4, hy - 3, w - 8, 22, 4, lerp(mid, B_AMBER, 0.13f));
        }
        int blue = lerp(mid, B_BLUE, 0.17f);
        int amber = lerp(mid, B_AMBER, 0.24f);
        for (int i = 0; i < slots.size(); i++) {
            class_1735 s = slots.get(i);
            if (s.method_7682()) {
                int base = i >= hotFrom ? amber : blue;
                cell(g, px, s.field_7873, s.field_7872, 16, base, lerp(base, 0xff000000, 0.45f), true);
            }
        }
        if (alen > 0) arrowAt(g, px, B_BLUE, ax, cy, alen - 4);
    }

    // ---- Truhen ----
    public static int chestRows(class_465<?> cs) {
        // Valid only when ContainerTools reports rows and the container slot count (slots minus
        // 36) equals rows * 9; otherwise 0, meaning unknown.
        int r = ContainerTools.boxRows(cs);
        int n = cs.method_17577().field_7761.size() - 36;
        return r > 0 && n == r * 9 ? r : 0;
    }

    /**
     * Chest layout in rows of 20 units from y 18: 3 rows give separator 78, player inventory 84,
     * hotbar 152 and window height 176.
     */
    private static int pillY(int rows) { return 18 + 20 * rows; }

    private static int invY(int rows) { return pillY(rows) + 6; }

    private static int hotY(int rows) { return invY(rows) + 60 + 8; }

    public static boolean isChestScreen(class_465<?> cs) {
        return !orig() && cs instanceof class_476 && cs.method_17577() instanceof class_1707;
    }

    /** Truhenfenster mit unbekannter Zeilenzahl: Slots an ihren Server-Positionen. */
    private static void drawServer(class_332 g, class_465<?> cs, int l, int t, int w, int h) {
        // Window without header at the caller's size, cells at the slots' current positions, the
        // last 9 slots tinted as hotbar.
        boolean arc = arcade();
        List<class_1735> slots = cs.method_17577().field_7761;
        String key = "srv|" + styleKey() + "|" + scale() + "|" + w + "x" + h + "|" + slots.size();
        Tex tex = bake(key, w + 2 * M, h + 2 * M, (g2, px) -> {
            g2.translate(M, M);
            if (orig()) {
                vPanel(g2, 0, 0, w, h);
                for (class_1735 s : slots) vSlot(g2, s.field_7873 - 1, s.field_7872 - 1);
                return;
            }
            int mid = lerp(arc ? pal().top() : B_TOP, arc ? pal().bot() : B_BOT, 0.5f);
            if (arc) {
                pr(g2, 0, shOff(px), w, h, 5, pal().shadow());
                pr(g2, -rt(px), -rt(px), w + 2 * rt(px), h + 2 * rt(px), 5 + rt(px), pal().ring());
                pg(g2, 0, 0, w, h, 5, pal().top(), pal().bot());
            } else {
                softShadow(g2, 0, 0, w, h, 6);
                rr(g2, -px, -px, w + 2 * px, h + 2 * px, 6 + px, B_EDGE);
                rg(g2, 0, 0, w, h, 6, B_TOP, B_BOT);
            }
            for (int i = 0; i < slots.size(); i++) {
                class_1735 s = slots.get(i);
                boolean hot = i >= slots.size() - 9;
                if (arc) {
                    cell(g2, px, s.field_7873 - 1, s.field_7872 - 1, 18, hot ? pal().hot() : pal().slot(), slotRing(), false);
                } else {
                    int base = hot ? lerp(mid, B_AMBER, 0.24f) : lerp(mid, B_BLUE, 0.17f);
                    cell(g2, px, s.field_7873, s.field_7872, 16, base, lerp(base, 0xff000000, 0.45f), true);
                }
            }
        });
        blit(g, tex, l - M, t - M);
    }

    public static int chestH(int rows) { return hotY(rows) + 16 + 8; }

    /**
     * Player-inventory label 3 below the separator, 81 for 3 rows.
     */
    public static int chestInvLabelY(int rows) { return pillY(rows) + 3; }

    /**
     * Leaves Original and unknown row counts alone; otherwise places container slots, 27 main
     * slots and 9 hotbar slots on the 20-unit grid from the helpers above.
     */
    public static void layoutChest(class_465<?> cs) {
        if (orig()) return;
        int rows = chestRows(cs);
        if (rows == 0) return;
        List<class_1735> slots = cs.method_17577().field_7761;
        int y0 = invY(rows);
        for (int i = 0; i < slots.size(); i++) {
            int x;
            int y;
            if (i < rows * 9) {
                x = 8 + i % 9 * 20;
                y = 18 + i / 9 * 20;
            } else if (i < rows * 9 + 27) {
                int k = i - rows * 9;
                x = 8 + k % 9 * 20;
                y = y0 + k / 9 * 20;
            } else {
                int k = i - rows * 9 - 27;
                x = 8 + k * 20;
                y = hotY(rows);
            }
            SlotAccess access = (SlotAccess) slots.get(i);
            access.opcore$setX(x);
            access.opcore$setY(y);
        }
    }

    public static void drawChest(class_332 g, class_465<?> cs, int l, int t, int w, int h) {
        class_310 mc = class_310.method_1551();
        // Original chests keep vanilla, and only the open screen is drawn.
        if (mc.field_1755 != cs || orig()) return;
        int rows = chestRows(cs);
        // Unknown row counts still theme real chest screens, through drawServer at the server's
        // positions.
        if (rows == 0) {
            if (isChestScreen(cs)) {
                drawServer(g, cs, l, t, w, h);
                slotGlow(g, cs, l, t);
            }
            return;
        }
        boolean arc = arcade();
        class_2561 title = cs.method_25440();
        String ts = title.getString();
        // A title counts only if it is not blank and has non-zero width.
        boolean has = !ts.isBlank() && mc.field_1772.method_27525(title) > 0;
        // "ender" anywhere in the title, case-insensitively, turns the Bubble chest colours
        // violet.
        boolean ender = ts.toLowerCase(Locale.ROOT).contains("ender");
        int tw = has ? mc.field_1772.method_27525(title) + 14 : 0;
        List<class_1735> slots = cs.method_17577().field_7761;
        String key = "chest|" + styleKey() + "|" + scale() + "|" + rows + "|" + ender + "|" + tw + "|" + w + "x" + h;
        Tex tex = bake(key, w + 2 * M, h + HEADER + 2 * M, (g2, px) -> {
            g2.translate(M, M + HEADER);
            if (orig()) {
                vPanel(g2, 0, -HEADER, w, h + HEADER);
                for (class_1735 s : slots) vSlot(g2, s.field_7873 - 1, s.field_7872 - 1);
            } else if (arc) {
                paintChestArcade(g2, px, w, h, rows, slots);
            } else {
                paintChestBubble(g2, px, w, h, rows, ender, tw, slots);
            }
        });
        blit(g, tex, l - M, t - HEADER - M);
        slotGlow(g, cs, l, t);
        if (has) g.method_51439(mc.field_1772, title, l + tDx(), t - HEADER + tDy(), tColor(), tShadow());
        rememberHeader(cs, tex, l, t, w, tColor(), tDx(), tDy(), tShadow(), has ? title : null);
    }

    private static void paintChestBubble(Graphics2D g, double px, int w, int h, int rows, boolean ender, int tw,
                                         List<class_1735> slots) {
        int H0 = h + HEADER;
        softShadow(g, 0, -HEADER, w, H0, 6);
        rr(g, -px, -HEADER - px, w + 2 * px, H0 + 2 * px, 6 + px, B_EDGE);
        rg(g, 0, -HEADER, w, H0, 6, B_TOP, B_BOT);
        if (tw > 0) rg(g, 8, -18, tw, 14, 7, ender ? B_VIOLET : B_BLUE, ender ? B_VIOLET2 : B_BLUE2);
        int mid = lerp(B_TOP, B_BOT, 0.5f);
        int hy = hotY(rows);
        // Thin separator line at pillY + 0.5 between chest and player inventory.
        rr(g, 12, pillY(rows) + 0.5, w - 24, 1, 0.5, 1714699384);
        rr(g, 4, hy - 4, w - 8, 24, 4, lerp(mid, B_AMBER, 0.13f));
        for (int i = 0; i < slots.size(); i++) {
            class_1735 s = slots.get(i);
            // Chest slots come first (rows * 9), then 27 main slots, then the hotbar.
            boolean chestPart = i < rows * 9;
            boolean hot = i >= rows * 9 + 27;
            int base = hot ? lerp(mid, B_AMBER, 0.24f)
                    : lerp(mid, chestPart && ender ? B_VIOLET : B_BLUE, chestPart && ender ? 0.2f : 0.17f);
            cell(g, px, s.field_7873, s.field_7872, 16, base, lerp(base, 0xff000000, 0.45f), true);
        }
    }

    private static void paintChestArcade(Graphics2D g, double px, int w, int h, int rows, List<class_1735> slots) {
        int acc = accent();
        int H0 = h + HEADER;
        pr(g, 0, -HEADER + shOff(px), w, H0, 5, pal().shadow());
        pr(g, -rt(px), -HEADER - rt(px), w + 2 * rt(px), H0 + 2 * rt(px), 5 + rt(px), pal().ring());
        pg(g, 0, -HEADER, w, H0, 5, pal().top(), pal().bot());
        headerBar(g, w, H0, 5, headL(acc), headR(acc));
        for (int i = 0; i < slots.size(); i++) {
            class_1735 s = slots.get(i);
            boolean hot = i >= rows * 9 + 27;
            cell(g, px, s.field_7873 - 1, s.field_7872 - 1, 18, hot ? pal().hot() : pal().slot(), slotRing(), false);
        }
        deco(g, px, w, 0, h);
    }

    // ---- HUD und UI-Bausteine ----
    /** 27 Zellen (9x3, bei Hochformat 3x9) mit einstellbarer Deckkraft. */
    public static void hudPanel(class_332 g, int x, int y, int w, int h) {
        // Opacity from config, clamped to 0..100, where 0 draws nothing; 50% gives alpha 128 for
        // cells and 77 (60% of that) for Bubble edges.
        int pct = Math.max(0, Math.min(100, OpcoreConfig.invHudCellAlpha));
        if (pct == 0) return;
        int al = (int) Math.round(255 * pct / 100.0);
        int ea = (int) Math.round(al * 0.6);
        Tex tex = bake("hud|" + styleKey() + "|" + scale() + "|" + w + "x" + h + "|" + pct, w + 2 * M, h + 2 * M,
                (g2, px) -> {
                    g2.translate(M, M);
                    boolean arc = arcade();
                    int mid = lerp(arc ? pal().top() : B_TOP, arc ? pal().bot() : B_BOT, 0.5f);
                    for (int i = 0; i < 27; i++) {
                        // Portrait panels (h > w) lay out 3 columns of 9; cells sit on an 18-unit
                        // grid from 4, 4.
                        boolean vert = h > w;
                        double cx = 4 + (vert ? i / 9 : i % 9) * 18;
                        double cy = 4 + (vert ? i % 9 : i / 9) * 18;
                        if (arc) {
                            // Arcade cells take the palette colours with their alpha replaced;
                            // Bubble cells are 16 units centred in 18 with a black edge at alpha
                            // ea.
                            cell(g2, px, cx, cy, 18, (al << 24) | (pal().slot() & 0xffffff), (al << 24) | (slotRing() & 0xffffff),
                                    false);
                        } else {
                            int base = lerp(mid, B_BLUE, 0.17f);
                            cell(g2, px, cx + 1, cy + 1, 16, (al << 24) | (base & 0xffffff), ea << 24, true);
                        }
                    }
                });
        blit(g, tex, x - M, y - M);
    }

    /**
     * Panels under 6 units in either direction draw nothing. Arcade panels get a 3-unit
     * header-gradient band along the top and, from 60 units tall, decoration below it.
     */
    public static void uiPanel(class_332 g, int x1, int y1, int x2, int y2) {
        int w = x2 - x1;
        int h = y2 - y1;
        if (w < 6 || h < 6) return;
        boolean arc = arcade();
        Tex tex = bake("ui|" + styleKey() + "|" + scale() + "|" + w + "x" + h, w + 2 * M, h + 2 * M, (g2, px) -> {
            g2.translate(M, M);
            if (arc) {
                int acc = accent();
                pr(g2, 0, shOff(px), w, h, 5, pal().shadow());
                pr(g2, -rt(px), -rt(px), w + 2 * rt(px), h + 2 * rt(px), 5 + rt(px), pal().ring());
                pg(g2, 0, 0, w, h, 5, pal().top(), pal().bot());
                Area a = new Area(panelShape(0, 0, w, h, 5));
                a.intersect(new Area(new Rectangle2D.Double(0, 0, w, 3)));
                g2.setPaint(hfade(w, headL(acc), headR(acc), false));
                g2.fill(a);
                if (h >= 60) deco(g2, px, w, 3, h);
            } else {
                softShadow(g2, 0, 0, w, h, 6);
                rr(g2, -px, -px, w + 2 * px, h + 2 * px, 6 + px, B_EDGE);
                rg(g2, 0, 0, w, h, 6, B_TOP, B_BOT);
                Area a = new Area(new RoundRectangle2D.Double(0, 0, w, h, 12, 12));
                a.intersect(new Area(new Rectangle2D.Double(0, 0, w, 2)));
                g2.setColor(col(B_BLUE));
                g2.fill(a);
            }
        });
        blit(g, tex, x1 - M, y1 - M);
    }

    /**
     * Arcade header strip: translucent gradient from y 1 with alphas 0x66 and 0x44, fading out to
     * the right, plus a 1-unit ring-colour line at the bottom.
     */
    public static void uiHeader(class_332 g, int x1, int y1, int x2, int y2) {
        int w = x2 - x1;
        int h = y2 - y1;
        if (w < 4 || h < 4) return;
        boolean arc = arcade();
        Tex tex = bake("uih|" + styleKey() + "|" + scale() + "|" + w + "x" + h, w, h, (g2, px) -> {
            if (arc) {
                int acc = accent();
                g2.setPaint(hfade(w, (headL(acc) & 0xffffff) | 0x66000000, (headR(acc) & 0xffffff) | 0x44000000, true));
                g2.fill(new Rectangle2D.Double(0, 1, w, h - 1));
                rr(g2, 0, h - 1, w, 1, 0.5, pal().ring());
            } else {
                rr(g2, 0, 1, w, h - 1, 0, lerp(B_TOP, B_BLUE, 0.14f));
                rr(g2, 0, h - 1, w, 1, 0.5, B_EDGE);
            }
        });
        blit(g, tex, x1, y1);
    }

    /** Kasten mit Rand (Durchgang 0) und leicht verlaufender Fuellung (Durchgang 1). */
    public static void uiBox(class_332 g, int x, int y, int w, int h, int fill, int border) {
        if (w < 3 || h < 3) return;
        int sh = arcade() ? dSlot() : 0;
        boolean arc = arcade();
        Tex tex = bake("box|" + styleKey() + "|" + scale() + "|" + w + "x" + h + "|" + fill + "|" + border, w, h,
                (g2, px) -> {
                    // Pass 0 fills the whole box in the border colour; pass 1 insets by 1 and
                    // fills with a vertical gradient from 12% brighter to 10% darker than fill,
                    // leaving a 1-unit border.
                    for (int pass = 0; pass < 2; pass++) {
                        double in = pass * 1.0;
                        if (pass == 1) {
                            Color fc = col(fill);
                            g2.setPaint(new GradientPaint(0, 0, shade(fc, 1.12f), 0, h, shade(fc, 0.9f)));
                        } else {
                            g2.setColor(col(border));
                        }
                        double bw = w - 2 * in;
                        double bh = h - 2 * in;
                        if (sh == 1) {
                            // Chamfer 3 for the border and 2.3 for the fill; rounded boxes use
                            // radius 2 (form 2), 3 (arcade) or 4 (Bubble), 0.5 less for the fill
                            // and never below 0.5.
                            double c = Math.max(0.6, 3.0 - in * 0.7);
                            Path2D.Double p = new Path2D.Double();
                            p.moveTo(in + c, in); p.lineTo(in + bw - c, in);
                            p.lineTo(in + bw, in + c); p.lineTo(in + bw, in + bh - c);
                            p.lineTo(in + bw - c, in + bh); p.lineTo(in + c, in + bh);
                            p.lineTo(in, in + bh - c); p.lineTo(in, in + c);
                            p.closePath();
                            g2.fill(p);
                        } else {
                            double r = sh == 2 ? 2 : arc ? 3 : 4;
                            g2.fill(new RoundRectangle2D.Double(in, in, bw, bh, 2 * Math.max(0.5, r - in * 0.5),
                                    2 * Math.max(0.5, r - in * 0.5)));
                        }
                    }
                });
        blit(g, tex, x, y);
    }

    /**
     * Scales RGB by f, capped at 255, and keeps alpha.
     */
    private static Color shade(Color c, float f) {
        return new Color(Math.min(255, Math.round(c.getRed() * f)), Math.min(255, Math.round(c.getGreen() * f)),
                Math.min(255, Math.round(c.getBlue() * f)), c.getAlpha());
    }

    // ---- Vorschau ----
    /** Unsichtbare Slots in einem Wegwerf-Inventar mit dem eigenen Layout. */
    private static java.util.List<class_1735> previewSlots() {
        // Built once: 46 slots on a throwaway class_1277 of size 46, at the themed layout's
        // positions, so previews show the themed grid without an open menu.
        if (previewSlots == null) {
            class_1277 c = new net.minecraft.class_1277(46);
            java.util.List<class_1735> l = new java.util.ArrayList<>();
            for (int i = 0; i < 46; i++) {
                int x, y;
                if (i == 0) { x = 160; y = 33; }
                else if (i <= 4) { x = 100 + (i - 1) % 2 * 20; y = 23 + (i - 1) / 2 * 20; }
                else if (i <= 8) { x = 8; y = 8 + (i - 5) * 18; }
                else if (i <= 35) { x = 8 + (i - 9) % 9 * 20; y = 84 + (i - 9) / 9 * 20; }
                else if (i <= 44) { x = 8 + (i - 36) * 20; y = 148; }
                else { x = 82; y = 65; }
                l.add(new class_1735(c, i, x, y));
            }
            previewSlots = l;
        }
        return previewSlots;
    }

    /**
     * Sample items for the preview: 6 main-inventory, 5 hotbar and 4 armour items, assigned by
     * previewStack.
     */
    private static final class_1792[] PREVIEW_ITEMS_INV = {
            net.minecraft.class_1802.field_8463, net.minecraft.class_1802.field_8367, net.minecraft.class_1802.field_8137,
            net.minecraft.class_1802.field_8668, net.minecraft.class_1802.field_8840, net.minecraft.class_1802.field_8477};
    private static final class_1792[] PREVIEW_ITEMS_HOT = {
            net.minecraft.class_1802.field_8802, net.minecraft.class_1802.field_8102, net.minecraft.class_1802.field_8288,
            net.minecraft.class_1802.field_8634, net.minecraft.class_1802.field_8176};
    private static final class_1792[] PREVIEW_ITEMS_ARMOR = {
            net.minecraft.class_1802.field_8805, net.minecraft.class_1802.field_8833, net.minecraft.class_1802.field_22029,
            net.minecraft.class_1802.field_8285};

    /** Zeichnet ein Beispiel-Inventar im angegebenen Stil. */
    public static void previewWindow(net.minecraft.class_332 g, int l, int t, int styleIdx) {
        // Switches the global style for the whole call so every helper paints styleIdx, and
        // restores it in finally.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        int old = OpcoreConfig.invStyle;
        OpcoreConfig.invStyle = Math.max(0, Math.min(STYLES.length - 1, styleIdx));
        try {
            if (orig()) {
                // Original: vanilla image shifted right by M, items at vanilla positions for
                // indices 5 to 44, and a "Crafting" label.
                int vl = l + M;
                vBlit(g, "textures/gui/container/inventory.png", vl, t, 0, 0, 176, 166);
                for (int i = 5; i < 45; i++) {
                    net.minecraft.class_1799 st = previewStack(i);
                    if (st.method_7960()) continue;
                    int x = i <= 8 ? 8 : i <= 35 ? 8 + (i - 9) % 9 * 18 : 8 + (i - 36) * 18;
                    int y = i <= 8 ? 8 + (i - 5) * 18 : i <= 35 ? 84 + (i - 9) / 9 * 18 : 142;
                    g.method_51427(st, vl + x, t + y);
                }
                g.method_51433(mc.field_1772, "Crafting", vl + 97, t + 8, 0xff404040, false);
                return;
            }
            java.util.List<class_1735> slots = previewSlots();
            int tw = mc.field_1772.method_1727("Inventar") + 14;
            // Keyed by style, scale and title width; releasePreview removes these "prev|" entries.
            Tex tex = bake("prev|" + styleKey() + "|" + scale() + "|" + tw, W + 2 * M, H + HEADER + 2 * M,
                    (g2, px) -> {
                        g2.translate(M, M + HEADER);
                        if (orig()) paintInvOrig(g2, W, H, slots);
                        else if (arcade()) paintInvArcade(g2, px, W, H, slots);
                        else paintInvBubble(g2, px, W, H, tw, slots);
                    });
            blit(g, tex, l - M, t - HEADER - M);
            // Glow only in arcade styles, from the sample items' rarities.
            if (arcade())
                for (int i = 0; i < slots.size(); i++) {
                    class_1735 s = slots.get(i);
                    int rgb = glowRgb(previewStack(i));
                    if (rgb != 0) glowAt(g, l + s.field_7873 - 1, t + s.field_7872 - 1, rgb);
                }
            for (int i = 0; i < slots.size(); i++) {
                class_1735 s = slots.get(i);
                net.minecraft.class_1799 st = previewStack(i);
                if (!st.method_7960()) g.method_51427(st, l + s.field_7873, t + s.field_7872);
            }
            g.method_51433(mc.field_1772, "Inventar", l + tDx(), t - HEADER + tDy(), tColor(), tShadow());
            net.minecraft.class_2561 cr = net.minecraft.class_2561.method_43470("Crafting");
            // "Crafting" centred in the 49-unit crafting pill at x 94.
            g.method_51439(mc.field_1772, cr, l + 94 + (49 - mc.field_1772.method_27525(cr)) / 2, t + 7,
                    craftLabelRgb(), false);
            g.method_51433(mc.field_1772, "Spieler", l + 51 - mc.field_1772.method_1727("Spieler") / 2, t + 39,
                    -9670512, false);
        } finally { OpcoreConfig.invStyle = old; }
    }

    /** Beispiel-Item fuer einen Vorschau-Slot (Ruestung, Inventar, Hotbar). */
    private static net.minecraft.class_1799 previewStack(int i) {
        class_1792 it = null;
        // Indices 5 to 8 armour, 9 to 14 inventory, 36 to 40 hotbar; all other indices give the
        // empty stack constant.
        if (i >= 5 && i <= 8) it = PREVIEW_ITEMS_ARMOR[i - 5];
        else if (i >= 9 && i <= 9 + PREVIEW_ITEMS_INV.length - 1) it = PREVIEW_ITEMS_INV[i - 9];
        else if (i >= 36 && i <= 36 + PREVIEW_ITEMS_HOT.length - 1) it = PREVIEW_ITEMS_HOT[i - 36];
        return it == null ? net.minecraft.class_1799.field_8037 : new net.minecraft.class_1799(it);
    }

    // ---- Werkzeugknoepfe (0/1 Sortieren, 2 ablegen, 3 aufnehmen, 4 Raster) ----
    public static void toolButton(class_332 g, int kind, boolean hot, int x, int y) {
        // Each kind and hover state is baked once per style and scale as a 14 x 14 texture: white
        // 1.5-unit strokes on a rounded background.
        if (orig()) {
            toolButtonVanilla(g, kind, hot, x, y);
            return;
        }
        Tex tex = bake("tool|" + styleKey() + "|" + scale() + "|" + kind + "|" + hot, 14, 14, (g2, px) -> {
            boolean arc = arcade();
            int bg = arc ? (hot ? -12237472 : pal().slot()) : (hot ? lerp(B_EDGE, B_BLUE, 0.6f) : B_EDGE);
            rr(g2, 0, 0, 14, 14, 5, bg);
            g2.setColor(col(0xffffffff));
            g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            if (kind == 4) {
                // Grid: two inner lines each way plus a 7 x 7 outline.
                for (int k = 0; k < 2; k++) {
                    g2.draw(new Line2D.Double(4.5 + k * 2.7, 3.5, 4.5 + k * 2.7, 10.5));
                    g2.draw(new Line2D.Double(3.5, 4.5 + k * 2.7, 10.5, 4.5 + k * 2.7));
                }
                g2.draw(new Rectangle2D.Double(3.5, 3.5, 7, 7));
            } else if (kind <= 1) {
                // Sort icons: three bars 8, 6 and 4 long, left-aligned for kind 0 and
                // right-aligned for kind 1.
                double[] wd = {8, 6, 4};
                for (int k = 0; k < 3; k++) {
                    double yy = 4.5 + k * 2.5;
                    if (kind == 0) g2.draw(new Line2D.Double(3, yy, 3 + wd[k], yy));
                    else g2.draw(new Line2D.Double(11 - wd[k], yy, 11, yy));
                }
            } else {
                // Kind 2 is a downward arrow onto a bar below; kind 3 and higher an upward arrow
                // under a bar above.
                boolean down = kind == 2;
                g2.draw(new Line2D.Double(7, down ? 3.5 : 4.5, 7, down ? 9.5 : 10.5));
                Path2D.Double head = new Path2D.Double();
                if (down) {
                    head.moveTo(4.5, 7.2);
                    head.lineTo(7, 9.7);
                    head.lineTo(9.5, 7.2);
                } else {
                    head.moveTo(4.5, 6.8);
                    head.lineTo(7, 4.3);
                    head.lineTo(9.5, 6.8);
                }
                g2.draw(head);
                double by = down ? 11.3 : 2.7;
                g2.draw(new Line2D.Double(4, by, 10, by));
            }
        });
        blit(g, tex, x, y);
    }

    private static void toolButtonVanilla(class_332 g, int kind, boolean hot, int x, int y) {
        // Same icons as one-unit filled rectangles on a vanilla-style bevel: dark outline, light
        // top-left, dark bottom-right, then the face, which hover lightens.
        int face = hot ? -2302756 : V_FACE;
        int ic = 0xff404040;
        g.method_25294(x, y, x + 14, y + 14, V_SLOT_D);
        g.method_25294(x + 1, y + 1, x + 13, y + 13, V_LIGHT);
        g.method_25294(x + 2, y + 2, x + 13, y + 13, V_DARK);
        g.method_25294(x + 2, y + 2, x + 12, y + 12, face);
        if (kind == 4) {
            g.method_25294(x + 3, y + 3, x + 11, y + 4, ic);
            g.method_25294(x + 3, y + 10, x + 11, y + 11, ic);
            g.method_25294(x + 3, y + 3, x + 4, y + 11, ic);
            g.method_25294(x + 10, y + 3, x + 11, y + 11, ic);
            g.method_25294(x + 5, y + 3, x + 6, y + 11, ic);
            g.method_25294(x + 8, y + 3, x + 9, y + 11, ic);
            g.method_25294(x + 3, y + 5, x + 11, y + 6, ic);
            g.method_25294(x + 3, y + 8, x + 11, y + 9, ic);
        } else if (kind <= 1) {
            int[] wd = {8, 6, 4};
            for (int k = 0; k < 3; k++) {
                int yy = y + 4 + k * 3;
                int x1 = kind == 0 ? x + 3 : x + 11 - wd[k];
                g.method_25294(x1, yy, x1 + wd[k], yy + 1, ic);
            }
        } else if (kind == 2) {
            g.method_25294(x + 6, y + 3, x + 8, y + 6, ic);
            g.method_25294(x + 4, y + 6, x + 10, y + 7, ic);
            g.method_25294(x + 5, y + 7, x + 9, y + 8, ic);
            g.method_25294(x + 6, y + 8, x + 8, y + 9, ic);
            g.method_25294(x + 4, y + 10, x + 10, y + 11, ic);
        } else {
            g.method_25294(x + 4, y + 3, x + 10, y + 4, ic);
            g.method_25294(x + 6, y + 5, x + 8, y + 6, ic);
            g.method_25294(x + 5, y + 6, x + 9, y + 7, ic);
            g.method_25294(x + 4, y + 7, x + 10, y + 8, ic);
            g.method_25294(x + 6, y + 8, x + 8, y + 11, ic);
        }
    }

    // ---- Hub ----
    public static void hubPanel(class_332 g, int x1, int y1, int x2, int y2, int headH, int titleW) {
        // Keys include header height and title width. Arcade fills the top headH of the frame with
        // the header gradient (vertical for deco 2) and decorates the body below it; Bubble draws
        // a title pill titleW wide at 8, 2.
        int w = x2 - x1;
        int h = y2 - y1;
        Tex tex = bake("hub|" + styleKey() + "|" + scale() + "|" + w + "x" + h + "|" + headH + "|" + titleW, w + 2 * M,
                h + 2 * M, (g2, px) -> {
                    g2.translate(M, M);
                    if (arcade()) {
                        int acc = accent();
                        pr(g2, 0, shOff(px), w, h, 5, pal().shadow());
                        pr(g2, -rt(px), -rt(px), w + 2 * rt(px), h + 2 * rt(px), 5 + rt(px), pal().ring());
                        pg(g2, 0, 0, w, h, 5, pal().top(), pal().bot());
                        Area a = new Area(panelShape(0, 0, w, h, 5));
                        a.intersect(new Area(new Rectangle2D.Double(0, 0, w, headH)));
                        g2.setPaint(dDeco() == 2 ? new GradientPaint(0, 0, col(headL(acc)), 0, headH, col(headR(acc)))
                                : fade(w, headL(acc), headR(acc)));
                        g2.fill(a);
                        deco(g2, px, w, headH, h);
                    } else {
                        softShadow(g2, 0, 0, w, h, 6);
                        rr(g2, -px, -px, w + 2 * px, h + 2 * px, 6 + px, B_EDGE);
                        rg(g2, 0, 0, w, h, 6, B_TOP, B_BOT);
                        rg(g2, 8, 2, titleW, 14, 7, B_BLUE, B_BLUE2);
                    }
                });
        blit(g, tex, x1 - M, y1 - M);
    }

    public static void hubCell(class_332 g, int x, int y, int size) {
        // Arcade cells fill the whole size; Bubble centres a 16-unit cell inside it.
        Tex tex = bake("cell|" + styleKey() + "|" + scale() + "|" + size, size, size, (g2, px) -> {
            if (arcade()) {
                cell(g2, px, 0, 0, size, pal().slot(), slotRing(), false);
            } else {
                int base = lerp(lerp(B_TOP, B_BOT, 0.5f), B_BLUE, 0.17f);
                cell(g2, px, (size - 16) / 2.0, (size - 16) / 2.0, 16, base, lerp(base, 0xff000000, 0.45f), true);
            }
        });
        blit(g, tex, x, y);
    }

    /** Vanilla-Truhenbild mit beliebiger Zeilenzahl, unten geschlossen. */
    public static void hubVanilla(class_332 g, int x, int y, int rows) {
        // Stitches generic_54: the top 17 + rows * 18 rows, then 4 rows from v 126 and 3 from v
        // 219 under them; rows = 2 puts those at y + 53 and y + 57.
        String t = "textures/gui/container/generic_54.png";
        vBlit(g, t, x, y, 0, 0, 176, 17 + rows * 18);
        vBlit(g, t, x, y + 17 + rows * 18, 0, 126, 176, 4);
        vBlit(g, t, x, y + 17 + rows * 18 + 4, 0, 219, 176, 3);
    }

    public static int hubTextDx() { return arcade() ? 9 : 15; }

    public static int hubTextDy() { return 5; }

    /**
     * Custom reads colour slot 15 from the snapshot; craftLabelRgbLive reads the live config with
     * full alpha, so edits show before invalidateCustom runs.
     */
    public static int craftLabelRgb() { return orig() ? 0xff404040 : cus() ? cc()[15] : arcade() ? pal().headText() : B_BOT; }

    /** Wie craftLabelRgb, im Custom-Stil aber direkt aus der aktuellen Konfiguration. */
    public static int craftLabelRgbLive() { return cus() ? OpcoreConfig.clr()[15] | 0xff000000 : craftLabelRgb(); }

    /**
     * Hub title RGB without alpha; shadowed only in non-arcade styles.
     */
    public static int hubTitleRgb() { return arcade() ? pal().headText() & 0xffffff : 0xffffff; }
    public static boolean hubTitleShadow() { return !arcade(); }
}
