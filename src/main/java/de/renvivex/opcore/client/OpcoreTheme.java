/*
 * Picks the UI colors from a fixed list of named presets using `OpcoreConfig.uiTheme`, which
 * `current()` reads on every call, so a change made by `next()` takes effect at once. The other
 * helpers combine a preset's values or `InventoryTheme` colors into opaque or partly transparent
 * ARGB ints.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Farb-Themes der Oberfläche und davon abgeleitete Farben. */
@Environment(EnvType.CLIENT)
public final class OpcoreTheme {

    private OpcoreTheme() {}

    /** Farben eines Themes. */
    @Environment(EnvType.CLIENT)
    public record Preset(String name, int accent, int border,
                         int top, int bottom, int header, int headerLine) {}

    /** Auswählbare Themes. */
    public static final Preset[] PRESETS = {
            new Preset("Blau",      -12601616, -12826020, -15592678, -16119024, -14933456, -13879736),
            new Preset("Smaragd",   -12590966, -12821430, -15590891, -16117748, -14929884, -13875144),
            new Preset("Violett",   -5215233,  -11649956, -15330790, -15857136, -14148560, -12702648),
            new Preset("Rubin",     -41107,    -10732478, -15068652, -15726069, -13624286, -12047308),
            new Preset("Gold",      -15809,    -10727364, -15067118, -15725046, -13620708, -12042708),
            new Preset("Grau",      -3616548,  -11908526, -15329766, -15987697, -14540248, -13355972),
            new Preset("Cyberpunk", -54314,    -11916694, -15462358, -16054248, -14411195, -16729908),
            new Preset("Steampunk", -2513855,  -9745884,  -14017004, -15068662, -12637158, -7579093),
    };

    /** Aktives Theme; ungültige Indizes fallen auf das erste zurück. */
    public static Preset current() {
        int i = OpcoreConfig.uiTheme;
        // An index outside the list, such as -1 or 8 with eight presets, falls back to index 0
        // instead of throwing.
        return PRESETS[(i >= 0 && i < PRESETS.length) ? i : 0];
    }

    public static int presetAccent() { return current().accent(); }

    /** Akzentfarbe der Oberfläche. */
    public static int accent() { return InventoryTheme.uiAccent(); }
    /**
     * Keeps the RGB of the accent and puts `alpha` in the top byte, so an accent of 0xFF3366CC
     * with alpha 0x80 becomes 0x803366CC.
     */
    public static int accent(int alpha) { return (alpha << 24) | (accent() & 0xFFFFFF); }

    /** Hintergrund des Quick-Settings-Panels (folgt dem Theme). */
    public static int settingsBg() { return 0xF0000000 | (current().top() & 0xFFFFFF); }
    public static int settingsBar()      { return InventoryTheme.uiBar(); }
    public static int settingsBorder()   { return InventoryTheme.uiBorder(); }
    public static int settingsCard()     { return InventoryTheme.uiCard(); }
    /** Kachel-Grundfarbe — akzent-getönt. */
    public static int cell()             { return mix(InventoryTheme.uiBar(), accent(), 0.16f); }
    /**
     * Blends each channel linearly, where t=0 gives `a` and t=1 gives `b`. For example, red 200
     * and 100 at t=0.16 gives round(168+16)=184. The alpha of the inputs is ignored and the result
     * is always fully opaque.
     */
    public static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Wraps around, so the last index goes back to 0; a negative value of -1 also lands on 0.
     */
    public static void next() { OpcoreConfig.uiTheme = (OpcoreConfig.uiTheme + 1) % PRESETS.length; }

}
