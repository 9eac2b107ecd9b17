/*
 * Holds the client settings in mutable static fields and keeps them in a pretty-printed JSON file
 * in the Fabric config directory. A private Data holder carries every value: snapshot() copies the
 * fields into a fresh Data for Gson, and apply() copies a parsed Data back while clamping ranges,
 * filling defaults and migrating the old search switch. The custom theme arrays and the list of
 * saved styles have their own padding, clamping and size rules. Profiles are a subset of the same
 * snapshot, encrypted with AES-GCM; importing one merges only known primitive keys of matching
 * type, then applies and saves.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * OPCore client configuration, persisted to {@code opcore.json} in the config directory.
 */
@Environment(EnvType.CLIENT)
public final class OpcoreConfig {

    // ----- Feature toggles -----
    public static boolean tooltipEnabled = true;
    public static boolean colorsEnabled = true;
    public static boolean marketEnabled = true;
    public static boolean ordersGuiEnabled = true;
    public static boolean ecInventoryEnabled = false;
    /**
     * apply() takes marketSearchEnabled and ahSearchEnabled from the old searchGuiEnabled key when
     * the file has no key of its own for them, and snapshot() writes searchGuiEnabled back as the
     * AND of the two.
     */
    public static boolean marketSearchEnabled = true;
    public static boolean ahSearchEnabled = true;
    public static boolean ahShortcutsEnabled = true;
    public static boolean bankWindowEnabled = true;
    public static boolean bankAutoSync = true;
    public static boolean ahHistoryEnabled = true;
    public static boolean chatColorPreviewEnabled = true;
    public static boolean amountShortcutsEnabled = true;
    public static boolean itemDbEnabled = false;
    public static boolean itemUploadEnabled = false;
    public static boolean reiOnlyCustom = true;
    /** Set once the REI hotkey default was applied. */
    public static boolean reiHotkeyApplied = false;
    /** Set once the REI hidden defaults were applied. */
    public static boolean reiHiddenApplied = false;
    /**
     * Listed in PROFILE_SKIP, so it never goes into or comes out of a profile; apply() turns a
     * null from the file into "".
     */
    public static String installId = "";
    /** Job HUD position. */
    public static int jobHudX = 6;
    /**
     * apply() clamps jobHudX and jobHudY to at least 0 but sets no upper bound, and both are kept
     * out of profiles.
     */
    public static int jobHudY = 6;
    /** Job HUD scale in percent (50-200). */
    public static int jobHudScale = 100;
    /** Integer.MIN_VALUE = no custom position. */
    public static int ecHubDx = Integer.MIN_VALUE;
    /**
     * apply() copies ecHubDx and ecHubDy unchecked, so the MIN_VALUE sentinel survives a save and
     * load round trip; profiles skip both.
     */
    public static int ecHubDy = Integer.MIN_VALUE;
    /**
     * apply() clamps warnDx and warnDy to -2000..2000; warnScale is read as 100 when stored as 0
     * and is then clamped to 50..150, so 300 becomes 150.
     */
    public static int warnDx = 0;
    public static int warnDy = 0;
    /** AFK warning, scale in percent (50-150). */
    public static int warnScale = 100;
    public static boolean shardEnabled = true;
    public static boolean swPricesEnabled = true;
    public static boolean chestValueEnabled = true;
    public static boolean shulkerValueEnabled = true;
    /** Shulker box content tooltip in the inventory. */
    public static boolean shulkerTooltipEnabled = true;
    public static boolean barrelValueEnabled = true;
    public static boolean inventoryValueEnabled = false;
    public static boolean speedPanelEnabled = true;
    public static boolean speedOffhand = true;
    /** Show stack value price on Shift hover. */
    public static boolean stackPriceShift = true;
    public static boolean afkWarningEnabled = true;
    /** Index into OpcoreTheme.PRESETS. */
    public static int uiTheme = 0;
    public static boolean afkSoundEnabled = true;
    /** Favorite villager trades. */
    public static final java.util.Map<String, String> favTrades = new java.util.LinkedHashMap<>();
    public static boolean toolButtonsShown = true;
    public static boolean villagerAutoFill = true;
    public static boolean dailyAppEnabled = true;
    public static boolean dailyGenEnabled = true;
    public static boolean dailySoundEnabled = true;
    public static boolean invWarningEnabled = true;
    public static boolean invSoundEnabled = true;
    /** Background opacity in percent (0-100), used by dimColor. */
    public static int bgOpacity = 25;
    public static boolean jobTrackerEnabled = true;
    public static boolean jobStatsEnabled = true;
    public static boolean jobStatsRecord = true;
    /** Hide the game's action bar while the job HUD is active. */
    public static boolean jobHideBar = true;
    /** Pause detection in seconds (5-30). */
    public static int jobPauseSeconds = 15;
    public static boolean jobTreasureEnabled = true;
    public static boolean rtpMenuEnabled = true;
    public static boolean swListEnabled = true;
    public static boolean homeListEnabled = true;
    /** Bindable keys (GLFW key code, 0 = unbound). */
    public static int homeKey = 0;
    public static boolean timerEnabled = true;
    /**
     * Like homeKey, apply() keeps timerKey only in the range 1..399 and maps every other value,
     * negatives included, to 0.
     */
    public static int timerKey = 0;
    /** PvP timer: default duration in seconds (300 = 5 min). */
    public static int timerSeconds = 300;
    /** PvP timer position: offset from the right/top edge. */
    public static int timerRight = 6;
    /**
     * apply() clamps timerRight and timerY to at least 0; both are personal and excluded from
     * profiles.
     */
    public static int timerY = 6;
    /**
     * A stored 0 is read as 100, and other values are clamped to 50..200, so 30 becomes 50.
     */
    public static int timerScale = 100;
    /** PvP timer: play a sound. */
    public static boolean timerSound = true;
    public static boolean autoRefill = true;
    public static boolean craftRefillEnabled = true;
    public static boolean debugLog = true;
    /**
     * Follows the same 1..399 rule as the other key codes, with one extra rejected code in
     * apply().
     */
    public static int swKey = 0;
    public static boolean rtpAutoWorld = true;
    public static boolean commandGuardEnabled = true;
    public static boolean marketApiSearch = true;
    /** Inventory style index into InventoryTheme.STYLES; 5 = custom. */
    public static int invStyle = 0;
    /** Custom theme colors (23 ARGB values). */
    public static int[] customColors = defaultCustomColors();
    /** Custom designer shape settings (19 values, clamped to SHAPE_MIN/SHAPE_MAX). */
    public static int[] customShape = defaultCustomShape();
    /**
     * Returns a new array on each call, so callers may change it freely; its 23 entries set the
     * length that clr(), norm() and apply() pad to.
     */
    public static int[] defaultCustomColors() { return new int[] { -14671828, -15132381, -14079689, -13619136, -13684928, -15921901, -11152385, -7347969, -12939777, -15461349, -16718337, -54314, -13684928, -12939777, -16718337, -15461349, -11443, -11160065, -4883457, -15592935, 822083583, -11152385, -11152385 }; }
    /**
     * Returns a new array on each call; each of its 19 entries already lies within SHAPE_MIN and
     * SHAPE_MAX at the same index, e.g. index 3 is 5 within 2..10.
     */
    public static int[] defaultCustomShape() { return new int[] { 0, 0, 0, 5, 0, 1, 1, 3, 2, 0, 0, 9, 0, 2, 6, 0, 0, 0, 0 }; }
    /** Null-safe access for old configs (short arrays are padded with defaults). */
    public static int[] shp() { if (customShape == null || customShape.length < 19) { int[] d = defaultCustomShape(); if (customShape != null) System.arraycopy(customShape, 0, d, 0, Math.min(customShape.length, d.length)); customShape = d; } return customShape; }
    /**
     * Replaces a null or short array with a padded copy and stores that copy back, so later calls
     * return the same instance; a 20-entry array keeps its values and takes defaults at indexes
     * 20..22. clr() and shp() pad only and do not clamp.
     */
    public static int[] clr() { if (customColors == null || customColors.length < 23) { int[] d = defaultCustomColors(); if (customColors != null) System.arraycopy(customColors, 0, d, 0, Math.min(customColors.length, d.length)); customColors = d; } return customColors; }
    /**
     * Inclusive per-index bounds for customShape. normShape() and apply() compute max(min,
     * min(max, v)), so a value of 45 at index 11 becomes 30. Both arrays must stay at 19 entries
     * to line up with defaultCustomShape().
     */
    public static final int[] SHAPE_MIN = { 0,0,0,2,0,0,1,0,1,0,0,0,0,0, 2,0,0,0,0 };
    public static final int[] SHAPE_MAX = { 4,4,4,10,1,1,4,6,4,1,2,30,1,3, 14,3,1,1,2 };

    /** Saved special style = name + own colors/shape. */
    public static final class SavedStyle {
        /**
         * saveStyle() matches names case-insensitively; apply() drops blank names from the file
         * and cuts longer ones to 24 characters.
         */
        public String name = "";
        /**
         * colors and shape may be null or short after JSON parsing; applySaved() and
         * isSavedActive() pass them through norm() and normShape() before use.
         */
        public int[] colors;
        public int[] shape;
    }
    /** Saved special styles (max 30). */
    public static java.util.List<SavedStyle> savedStyles = new java.util.ArrayList<>();
    /**
     * saveStyle() refuses new names once 30 entries exist, though overwriting an existing name
     * still works; apply() keeps only the first 30 valid entries from the file.
     */
    public static final int MAX_SAVED = 30;

    /**
     * Always returns a new array. Input with fewer than 12 entries is discarded whole, so 11
     * entries give all 23 defaults, while 15 entries keep those 15 and add 8 defaults. Input
     * longer than 23 is cut to 23, and colors are not range-checked.
     */
    private static int[] norm(int[] in) {
        int[] d = defaultCustomColors();
        if (in == null || in.length < 12) return d;
        System.arraycopy(in, 0, d, 0, Math.min(in.length, d.length));
        return d;
    }
    /**
     * Works like norm() with a threshold of 6 and a 19-entry result, then clamps every index,
     * including the default-padded ones, to SHAPE_MIN and SHAPE_MAX.
     */
    private static int[] normShape(int[] in) {
        int[] d = defaultCustomShape();
        if (in == null || in.length < 6) return d;
        System.arraycopy(in, 0, d, 0, Math.min(in.length, d.length));
        for (int i = 0; i < d.length; i++) d[i] = Math.max(SHAPE_MIN[i], Math.min(SHAPE_MAX[i], d[i]));
        return d;
    }
    /** Saves the current colors+shape under a name (overwrites same name). */
    public static void saveStyle(String name) {
        // name must not be null; a name made only of whitespace trims to empty and is ignored.
        name = name.trim();
        if (name.isEmpty()) return;
        SavedStyle st = null;
        // The loop does not stop at the first match, so if several names differ only in case, the
        // last one is overwritten.
        for (SavedStyle x : savedStyles) if (x.name.equalsIgnoreCase(name)) st = x;
        if (st == null) {
            // At capacity a new name is dropped without feedback and nothing is saved.
            if (savedStyles.size() >= MAX_SAVED) return;
            st = new SavedStyle();
            savedStyles.add(st);
        }
        // An overwrite also takes the new spelling, so saving "Dark" over "dark" renames the
        // entry.
        st.name = name;
        // clr() and shp() pad the active arrays first, and clone() keeps later edits to the active
        // style from reaching the stored entry.
        st.colors = clr().clone();
        st.shape = shp().clone();
        save();
    }
    /** Applies saved style i as actively edited style. */
    public static void applySaved(int i) {
        // An out-of-range index does nothing.
        if (i < 0 || i >= savedStyles.size()) return;
        SavedStyle st = savedStyles.get(i);
        // norm() and normShape() return copies, so editing the active style afterwards leaves the
        // saved entry unchanged.
        customColors = norm(st.colors);
        customShape = normShape(st.shape);
        // Setting invStyle to 5 also makes isSavedActive() return true for this entry.
        // invalidateCustom() runs only after both arrays have been replaced.
        invStyle = 5;
        InventoryTheme.invalidateCustom();
        save();
    }
    public static void deleteSaved(int i) {
        // remove() shifts every later index down by one, so an index held for a later entry must
        // be looked up again.
        if (i < 0 || i >= savedStyles.size()) return;
        savedStyles.remove(i);
        save();
    }
    /** True if the saved style at i is exactly the currently active one (selection marker). */
    public static boolean isSavedActive(int i) {
        // Compares normalized copies, so a saved style with short arrays still counts as active
        // once its padding matches; the result is always false unless invStyle is 5.
        if (OpcoreConfig.invStyle != 5 || i < 0 || i >= savedStyles.size()) return false;
        SavedStyle s = savedStyles.get(i);
        return java.util.Arrays.equals(norm(s.colors), clr())
                && java.util.Arrays.equals(normShape(s.shape), shp());
    }
    public static boolean invHudShown = false;
    public static boolean invHudVertical = false;
    /**
     * apply() clamps invHudCellAlpha to 0..100 and invHudDx and invHudDy to -4000..4000; the two
     * offsets are excluded from profiles.
     */
    public static int invHudCellAlpha = 33;
    public static int invHudDx = 0;
    public static int invHudDy = 0;
    public static boolean shortcutsShown = true; // global master toggle
    /**
     * These collections are final. apply() clears and refills them rather than replacing them, so
     * references held elsewhere stay current.
     */
    public static final Set<String> shortcutHidden = new HashSet<>();
    /**
     * Excluded from profiles; Data stores it as a JSON list, and refilling the set drops
     * duplicates.
     */
    public static final Set<Integer> lockedSlots = new HashSet<>();
    /**
     * apply() keeps only entries whose value has exactly two elements, clamping each one to
     * -4000..4000.
     */
    public static final Map<String, int[]> shortcutPos = new HashMap<>();
    /**
     * Loaded unchecked and excluded from profiles.
     */
    public static final Map<String, String> keyBinds = new HashMap<>();
    /** Enable/disable the online version check. */
    public static boolean updateCheckEnabled = true;
    /**
     * apply() maps any value other than 1 to 2, so only 1 and 2 remain after loading.
     */
    public static int invMode = 2;
    /** Inventory refresh interval in minutes (minimum 1, maximum 30). */
    public static int invIntervalMinutes = 1;

    /** REI panel background opacity, 0 = transparent, 100 = solid. */
    public static int reiBgOpacity = 75;

    /** Scales the alpha channel by bgOpacity (75 = unchanged), capped at 255. */
    public static int dimColor(int argb) {
        // With full alpha 255 and bgOpacity 25, 255*25/75 gives 85; bgOpacity 100 gives 340,
        // capped at 255; bgOpacity 0 gives 0. The RGB bits pass through unchanged.
        int a = Math.min(255, (int) Math.round(((argb >>> 24) & 0xFF) * bgOpacity / 75.0));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Used for both the config file and profiles; profiles serialize through
     * JsonObject.toString(), which is compact, so the pretty printing affects only opcore.json.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; the profile file is placed next to it.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore.json");

    /** Plain data holder for JSON serialization. */
    private static final class Data {
        /**
         * Field names are the JSON keys and must match the names in PROFILE_SKIP for profile
         * filtering. Gson builds Data through its no-argument constructor, so keys missing from
         * the file keep these initial values before apply() normalizes them.
         */
        boolean tooltipEnabled = true;
        boolean colorsEnabled = true;
        boolean marketEnabled = true;
        boolean ordersGuiEnabled = true;
        boolean ecInventoryEnabled = false;
        int ecHubDx = Integer.MIN_VALUE;
        int ecHubDy = Integer.MIN_VALUE;
        boolean shardEnabled = true;
        boolean swPricesEnabled = true;
        boolean chestValueEnabled = true;
        boolean shulkerValueEnabled = true;
        boolean shulkerTooltipEnabled = true;
        boolean barrelValueEnabled = true;
        boolean inventoryValueEnabled = false;
        boolean speedPanelEnabled = true;
        boolean speedOffhand = true;
        boolean stackPriceShift = true;
        boolean afkWarningEnabled = true;
        boolean afkSoundEnabled = true;
        boolean toolButtonsShown = true;
        boolean villagerAutoFill = true;
        java.util.Map<String, String> favTrades = new java.util.LinkedHashMap<>();
        boolean dailyAppEnabled = true;
        boolean dailyGenEnabled = true;
        boolean dailySoundEnabled = true;
        boolean invWarningEnabled = true;
        boolean invSoundEnabled = true;
        int invMode = 2;
        int invIntervalMinutes = 1;
        int bgOpacity = 25;
        int reiBgOpacity = 75;
        boolean jobTrackerEnabled = true;
        boolean jobStatsEnabled = true;
        boolean jobStatsRecord = true;
        boolean jobHideBar = true;
        int jobPauseSeconds = 15;
        boolean jobTreasureEnabled = true;
        boolean rtpMenuEnabled = true;
        boolean swListEnabled = true;
        boolean homeListEnabled = true;
        int homeKey = 0;
        boolean timerEnabled = true;
        int timerKey = 0;
        int timerSeconds = 300;
        int timerRight = 6;
        int timerY = 6;
        int timerScale = 100;
        boolean timerSound = true;
        boolean autoRefill = true;
        boolean craftRefillEnabled = true;
        boolean debugLog = true;
        int swKey = 0;
        boolean rtpAutoWorld = true;
        boolean commandGuardEnabled = true;
        boolean searchGuiEnabled = true; // old single switch (migration)
        /**
         * Boxed so that a file without this key yields null, which lets apply() fall back to
         * searchGuiEnabled; a primitive would default to true and hide the old setting.
         */
        Boolean marketSearchEnabled = null;
        Boolean ahSearchEnabled = null;
        boolean ahShortcutsEnabled = true;

        boolean bankWindowEnabled = true;
        boolean bankAutoSync = true;
        boolean ahHistoryEnabled = true;
        boolean chatColorPreviewEnabled = true;
        boolean amountShortcutsEnabled = true;
        boolean itemDbEnabled = false;
        boolean itemUploadEnabled = false;
        boolean reiOnlyCustom = true;
        boolean reiHotkeyApplied = false;
        boolean reiHiddenApplied = false;
        String installId = "";
        int jobHudX = 6;
        int jobHudY = 6;
        int jobHudScale = 100;
        int warnDx = 0;
        int warnDy = 0;
        int warnScale = 100;
        boolean updateCheckEnabled = true;
        int uiTheme = 0;
        int invStyle = 0;
        /**
         * Null marks the key as absent, and apply() then keeps the current array.
         */
        int[] customColors = null;
        int[] customShape = null;
        /**
         * Null means the key was absent, and apply() then keeps the current list.
         */
        List<SavedStyle> savedStyles = null;
        boolean invHudShown = false;
        boolean invHudVertical = false;
        int invHudCellAlpha = 33;
        int invHudDx = 0;
        int invHudDy = 0;
        boolean shortcutsShown = true;
        /**
         * Sets are stored as lists for JSON; apply() copies them back into the static sets.
         */
        List<String> shortcutHidden = new ArrayList<>();
        List<Integer> lockedSlots = new ArrayList<>();
        Map<String, int[]> shortcutPos = new HashMap<>();
        Map<String, String> keyBinds = new HashMap<>();
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private OpcoreConfig() {}

    /** Local/personal fields that are never exported or imported with a profile. */
    private static final Set<String> PROFILE_SKIP = Set.of(
            "installId", "reiHotkeyApplied", "reiHiddenApplied",
            "lockedSlots", "jobHudX", "jobHudY", "timerRight", "timerY",
            "ecHubDx", "ecHubDy", "warnDx", "warnDy", "invHudDx", "invHudDy",
            "shortcutPos", "keyBinds", "savedStyles");
    /**
     * decrypt(), looksLikeProfile() and importProfile() all test for this prefix after trimming.
     */
    private static final String PROFILE_PREFIX = "OPCORE1:";

    /** Encrypted local profile file. */
    public static java.nio.file.Path profileFile() {
        // Written by resetProfileFile().
        return FILE.resolveSibling("opcore-profile.opc");
    }

    /** AES-GCM key from a fixed seed (SHA-256 of the seed -> AES-128). */
    private static javax.crypto.spec.SecretKeySpec profileKey() throws Exception {
        // Rebuilt on every call from a fixed seed: the SHA-256 digest is cut to its first 16
        // bytes, giving an AES-128 key. The same seed means the same key on every install, which
        // lets a profile made on one client import on another.
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
        byte[] h = md.digest("PLACEHOLDER_PROFILE_KEY_SEED".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(h, 16), "AES");
    }

    private static String encrypt(String plain) throws Exception {
        // A new random 12-byte IV is drawn on every call, so encrypting the same settings twice
        // gives different strings.
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, profileKey(),
                new javax.crypto.spec.GCMParameterSpec(128, iv));
        byte[] enc = c.doFinal(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Output layout is IV (12 bytes), then ciphertext, then the 16-byte GCM tag, all
        // Base64-encoded after the prefix. A 100-byte plaintext gives 128 bytes and 172 Base64
        // characters.
        byte[] all = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(enc, 0, all, iv.length, enc.length);
        return PROFILE_PREFIX + java.util.Base64.getEncoder().encodeToString(all);
    }

    private static String decrypt(String text) throws Exception {
        String t = text.trim();
        if (!t.startsWith(PROFILE_PREFIX)) throw new IllegalArgumentException("kein Profil");
        byte[] all = java.util.Base64.getDecoder()
                .decode(t.substring(PROFILE_PREFIX.length()).replaceAll("\\s+", ""));
        // 29 bytes is 12 for the IV, 16 for the tag and at least one byte of payload.
        if (all.length < 29) throw new IllegalArgumentException("zu kurz");
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, profileKey(),
                new javax.crypto.spec.GCMParameterSpec(128, all, 0, 12));
        return new String(c.doFinal(all, 12, all.length - 12), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Exports the current config as an opaque encrypted profile string. */
    public static String exportProfile() {
        try {
            // Starts from the live settings, strips the personal keys and adds the opcoreProfile
            // marker that importProfile() requires.
            JsonObject o = GSON.toJsonTree(snapshot()).getAsJsonObject();
            for (String k : PROFILE_SKIP) o.remove(k);
            o.addProperty("opcoreProfile", 1);
            return encrypt(o.toString());
        } catch (Exception e) {
            // Every failure reaches callers as an unchecked IllegalStateException.
            throw new IllegalStateException("Verschlüsselung nicht möglich", e);
        }
    }

    /** Quick check whether text looks like an OPCore profile. */
    public static boolean looksLikeProfile(String text) {
        // Checks only the prefix; whether the text decrypts is not tested.
        return text != null && text.trim().startsWith(PROFILE_PREFIX);
    }

    /** Deletes the encrypted profile file and writes a fresh profile with default values. */
    public static void resetProfileFile() {
        try {
            java.nio.file.Files.deleteIfExists(profileFile());
            // The profile is built from a fresh Data, so it holds defaults, not the current
            // settings.
            JsonObject o = GSON.toJsonTree(new Data()).getAsJsonObject();
            for (String k : PROFILE_SKIP) o.remove(k);
            o.addProperty("opcoreProfile", 1);
            FileUtil.writeAtomic(
                    profileFile(), encrypt(o.toString()));
        } catch (Exception e) {
            // Failures are only logged; if the delete succeeded but the write failed, no profile
            // file remains.
            de.renvivex.opcore.Opcore.LOGGER.warn(
                    "[OPCore] Profildatei konnte nicht neu erstellt werden: {}", e.toString());
        }
    }

    /** Imports a profile: selective merge, personal fields never overwritten. */
    public static String importProfile(String text) {
        try {
            // Returns null on success, or otherwise a German message for the user. Text over
            // 100,000 characters is rejected before any decoding.
            if (text == null || text.length() > 100_000 || !text.trim().startsWith(PROFILE_PREFIX))
                return "Kein OPCore-Profil";
            String plain;
            try { plain = decrypt(text); }
            catch (Exception e) { return "Profil beschädigt oder verändert"; }
            com.google.gson.JsonElement el = JsonParser.parseString(plain);
            if (!el.isJsonObject() || !el.getAsJsonObject().has("opcoreProfile"))
                return "Kein OPCore-Profil";
            JsonObject in = el.getAsJsonObject();
            // The current settings are the base, so keys missing from the profile keep their
            // present values.
            JsonObject cur = GSON.toJsonTree(snapshot()).getAsJsonObject();
            for (String k : in.keySet()) { // import ONLY known keys
                // Keys that are personal or unknown to Data are ignored.
                if (PROFILE_SKIP.contains(k) || !cur.has(k)) continue;
                JsonElement v = in.get(k), c = cur.get(k);
                // Objects, arrays and nulls are skipped, so collections such as favTrades,
                // customColors or shortcutHidden never come from a profile.
                if (!v.isJsonPrimitive() || !c.isJsonPrimitive()) continue; // only primitive values
                JsonPrimitive pv = v.getAsJsonPrimitive(), pc = c.getAsJsonPrimitive();
                // A boolean for timerSeconds is skipped here; 9999999 passes this check and
                // apply() later caps it at 359999.
                if (pv.isBoolean() != pc.isBoolean() || pv.isNumber() != pc.isNumber())
                    continue; // type mismatch -> skip
                cur.add(k, v);
            }
            // Going back through Data and apply() puts imported values under the same clamping as
            // values loaded from the file.
            apply(GSON.fromJson(cur, Data.class));
            // Saved only after apply() succeeds; any exception before this point leaves the file
            // unchanged.
            save();
            return null; // success
        } catch (Exception e) {
            return "Profil ungültig";
        }
    }

    public static void load() {
        // On first run the defaults are written, so the file exists from then on.
        if (!Files.exists(FILE)) { save(); return; }
        try (Reader reader = Files.newBufferedReader(FILE)) {
            Data d = GSON.fromJson(reader, Data.class);
            // Gson returns null for an empty file, and the current values then stay as they are.
            if (d != null) apply(d);
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Konfiguration konnte nicht gelesen werden: {}", e.toString());
            // Broken file: keep a backup copy; defaults stay active this session.
            try {
                // Any earlier .bak is overwritten. The broken opcore.json stays until the next
                // save() replaces it with the values in memory.
                Files.copy(FILE, FILE.resolveSibling(FILE.getFileName() + ".bak"),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Copies every field from d into the static state, clamping or defaulting as it goes; both
     * load() and importProfile() use it.
     */
    private static void apply(Data d) {
        tooltipEnabled = d.tooltipEnabled;
        colorsEnabled = d.colorsEnabled;
        marketEnabled = d.marketEnabled;
        ordersGuiEnabled = d.ordersGuiEnabled;
        ecInventoryEnabled = d.ecInventoryEnabled;
        ecHubDx = d.ecHubDx;
        ecHubDy = d.ecHubDy;
        shardEnabled = d.shardEnabled;
        swPricesEnabled = d.swPricesEnabled;
        chestValueEnabled = d.chestValueEnabled;
        shulkerValueEnabled = d.shulkerValueEnabled;
        shulkerTooltipEnabled = d.shulkerTooltipEnabled;
        barrelValueEnabled = d.barrelValueEnabled;
        inventoryValueEnabled = d.inventoryValueEnabled;
        speedPanelEnabled = d.speedPanelEnabled;
        speedOffhand = d.speedOffhand;
        stackPriceShift = d.stackPriceShift;
        afkWarningEnabled = d.afkWarningEnabled;
        afkSoundEnabled = d.afkSoundEnabled;
        toolButtonsShown = d.toolButtonsShown;
        villagerAutoFill = d.villagerAutoFill;
        favTrades.clear();
        // The map is cleared first, so a null in d leaves favTrades empty rather than keeping old
        // entries.
        if (d.favTrades != null) favTrades.putAll(d.favTrades);
        dailyAppEnabled = d.dailyAppEnabled;
        dailyGenEnabled = d.dailyGenEnabled;
        dailySoundEnabled = d.dailySoundEnabled;
        invWarningEnabled = d.invWarningEnabled;
        invSoundEnabled = d.invSoundEnabled;
        jobTrackerEnabled = d.jobTrackerEnabled;
        jobStatsEnabled = d.jobStatsEnabled;
        jobStatsRecord = d.jobStatsRecord;
        jobHideBar = d.jobHideBar;
        jobTreasureEnabled = d.jobTreasureEnabled;
        rtpMenuEnabled = d.rtpMenuEnabled;
        swListEnabled = d.swListEnabled;
        homeListEnabled = d.homeListEnabled;
        // Out-of-range key codes -> unbound.
        homeKey = d.homeKey > 0 && d.homeKey < 400 ? d.homeKey : 0;
        timerEnabled = d.timerEnabled;
        timerKey = d.timerKey > 0 && d.timerKey < 400 ? d.timerKey : 0;
        // 0 or any negative value becomes 300; 400000 becomes 359999.
        timerSeconds = d.timerSeconds <= 0 ? 300 : Math.min(d.timerSeconds, 359_999); // at most 99:59:59
        timerRight = Math.max(0, d.timerRight);
        timerY = Math.max(0, d.timerY);
        timerScale = Math.max(50, Math.min(200, d.timerScale == 0 ? 100 : d.timerScale));
        timerSound = d.timerSound;
        autoRefill = d.autoRefill;
        craftRefillEnabled = d.craftRefillEnabled;
        debugLog = d.debugLog;
        // Key code 89 (Y) is rejected as well.
        swKey = d.swKey > 0 && d.swKey < 400 && d.swKey != 89 ? d.swKey : 0;
        rtpAutoWorld = d.rtpAutoWorld;
        commandGuardEnabled = d.commandGuardEnabled;
        // For a file holding only searchGuiEnabled=false, both new switches come out false.
        marketSearchEnabled = d.marketSearchEnabled != null ? d.marketSearchEnabled : d.searchGuiEnabled;
        ahSearchEnabled = d.ahSearchEnabled != null ? d.ahSearchEnabled : d.searchGuiEnabled;
        ahShortcutsEnabled = d.ahShortcutsEnabled;
        bankWindowEnabled = d.bankWindowEnabled;
        bankAutoSync = d.bankAutoSync;

        ahHistoryEnabled = d.ahHistoryEnabled;
        chatColorPreviewEnabled = d.chatColorPreviewEnabled;
        amountShortcutsEnabled = d.amountShortcutsEnabled;
        itemDbEnabled = d.itemDbEnabled;
        itemUploadEnabled = d.itemUploadEnabled;
        reiOnlyCustom = d.reiOnlyCustom;
        reiHotkeyApplied = d.reiHotkeyApplied;
        reiHiddenApplied = d.reiHiddenApplied;
        installId = d.installId == null ? "" : d.installId;
        jobHudX = Math.max(0, d.jobHudX);
        jobHudY = Math.max(0, d.jobHudY);
        // 0 is read as 15 and other values are clamped to 5..30, so 3 becomes 5 and 60 becomes 30.
        jobPauseSeconds = d.jobPauseSeconds == 0 ? 15 : Math.max(5, Math.min(30, d.jobPauseSeconds));
        invMode = d.invMode == 1 ? 1 : 2;
        // 0 becomes 1 and 45 becomes 30.
        invIntervalMinutes = Math.max(1, Math.min(30, d.invIntervalMinutes));
        bgOpacity = Math.max(0, Math.min(100, d.bgOpacity));
        reiBgOpacity = Math.max(0, Math.min(100, d.reiBgOpacity));
        jobHudScale = Math.max(50, Math.min(200, d.jobHudScale == 0 ? 100 : d.jobHudScale));
        warnDx = Math.max(-2000, Math.min(2000, d.warnDx));
        warnDy = Math.max(-2000, Math.min(2000, d.warnDy));
        warnScale = Math.max(50, Math.min(150, d.warnScale == 0 ? 100 : d.warnScale));
        updateCheckEnabled = d.updateCheckEnabled;
        // Clamped against the preset and style array lengths, so an index saved beyond the current
        // arrays drops to the last entry.
        uiTheme = Math.max(0, Math.min(OpcoreTheme.PRESETS.length - 1, d.uiTheme));
        invStyle = Math.max(0, Math.min(InventoryTheme.STYLES.length - 1, d.invStyle));
        // Unlike norm(), arrays longer than 23 or shorter than 12 are ignored entirely, and the
        // current customColors stays.
        if (d.customColors != null && d.customColors.length >= 12 && d.customColors.length <= 23) {
            int[] pal = defaultCustomColors(); // shorter configs: missing entries default
            System.arraycopy(d.customColors, 0, pal, 0, d.customColors.length);
            customColors = pal;
        }
        // Arrays outside 6..19 entries are ignored, and the current customShape stays.
        if (d.customShape != null && d.customShape.length >= 6 && d.customShape.length <= 19) { // shorter configs
            int[] shp = defaultCustomShape(); // are padded with defaults; values clamped
            System.arraycopy(d.customShape, 0, shp, 0, d.customShape.length);
            for (int i = 0; i < shp.length; i++) shp[i] = Math.max(SHAPE_MIN[i], Math.min(SHAPE_MAX[i], shp[i]));
            customShape = shp;
        }
        if (d.savedStyles != null) {
            java.util.List<SavedStyle> l = new java.util.ArrayList<>();
            for (SavedStyle x : d.savedStyles) {
                // Null and blank entries are dropped, and once 30 entries are accepted the rest
                // are skipped.
                if (x == null || x.name == null || x.name.isBlank() || l.size() >= MAX_SAVED) continue;
                SavedStyle n = new SavedStyle();
                n.name = x.name.length() > 24 ? x.name.substring(0, 24) : x.name;
                n.colors = norm(x.colors);
                n.shape = normShape(x.shape);
                l.add(n);
            }
            savedStyles = l;
        }
        // Runs on every apply(), even when neither custom array changed.
        InventoryTheme.invalidateCustom();
        invHudShown = d.invHudShown;
        invHudVertical = d.invHudVertical;
        invHudCellAlpha = Math.max(0, Math.min(100, d.invHudCellAlpha));
        invHudDx = Math.max(-4000, Math.min(4000, d.invHudDx)); // clamped offsets
        invHudDy = Math.max(-4000, Math.min(4000, d.invHudDy));
        shortcutsShown = d.shortcutsShown;
        shortcutHidden.clear();
        if (d.shortcutHidden != null) shortcutHidden.addAll(d.shortcutHidden);
        lockedSlots.clear();
        if (d.lockedSlots != null) lockedSlots.addAll(d.lockedSlots);
        keyBinds.clear();
        if (d.keyBinds != null) keyBinds.putAll(d.keyBinds);
        shortcutPos.clear();
        if (d.shortcutPos != null) for (java.util.Map.Entry<String, int[]> e : d.shortcutPos.entrySet())
            if (e.getValue() != null && e.getValue().length == 2)
                shortcutPos.put(e.getKey(), new int[] { Math.max(-4000, Math.min(4000, e.getValue()[0])),
                        Math.max(-4000, Math.min(4000, e.getValue()[1])) });
    }

    /**
     * Builds a fresh Data from the static fields, copying each collection so that Gson serializes
     * a separate view.
     */
    private static Data snapshot() {
        Data d = new Data();
        d.tooltipEnabled = tooltipEnabled;
        d.colorsEnabled = colorsEnabled;
        d.marketEnabled = marketEnabled;
        d.ordersGuiEnabled = ordersGuiEnabled;
        d.ecInventoryEnabled = ecInventoryEnabled;
        d.ecHubDx = ecHubDx;
        d.ecHubDy = ecHubDy;
        d.shardEnabled = shardEnabled;
        d.swPricesEnabled = swPricesEnabled;
        d.chestValueEnabled = chestValueEnabled;
        d.shulkerValueEnabled = shulkerValueEnabled;
        d.shulkerTooltipEnabled = shulkerTooltipEnabled;
        d.barrelValueEnabled = barrelValueEnabled;
        d.inventoryValueEnabled = inventoryValueEnabled;
        d.speedPanelEnabled = speedPanelEnabled;
        d.speedOffhand = speedOffhand;
        d.stackPriceShift = stackPriceShift;
        d.afkWarningEnabled = afkWarningEnabled;
        d.afkSoundEnabled = afkSoundEnabled;
        d.toolButtonsShown = toolButtonsShown;
        d.villagerAutoFill = villagerAutoFill;
        d.favTrades = new java.util.LinkedHashMap<>(favTrades);
        d.dailyAppEnabled = dailyAppEnabled;
        d.dailyGenEnabled = dailyGenEnabled;
        d.dailySoundEnabled = dailySoundEnabled;
        d.invWarningEnabled = invWarningEnabled;
        d.invSoundEnabled = invSoundEnabled;
        d.jobTrackerEnabled = jobTrackerEnabled;
        d.jobStatsEnabled = jobStatsEnabled;
        d.jobStatsRecord = jobStatsRecord;
        d.jobHideBar = jobHideBar;
        d.jobTreasureEnabled = jobTreasureEnabled;
        d.rtpMenuEnabled = rtpMenuEnabled;
        d.swListEnabled = swListEnabled;
        d.homeListEnabled = homeListEnabled;
        d.homeKey = homeKey;
        d.timerEnabled = timerEnabled;
        d.timerKey = timerKey;
        d.timerSeconds = timerSeconds;
        d.timerRight = timerRight;
        d.timerY = timerY;
        d.timerScale = timerScale;
        d.timerSound = timerSound;
        d.autoRefill = autoRefill;
        d.craftRefillEnabled = craftRefillEnabled;
        d.debugLog = debugLog;
        d.swKey = swKey;
        d.rtpAutoWorld = rtpAutoWorld;
        d.commandGuardEnabled = commandGuardEnabled;
        d.searchGuiEnabled = marketSearchEnabled && ahSearchEnabled; // old single switch
        d.marketSearchEnabled = marketSearchEnabled;
        d.ahSearchEnabled = ahSearchEnabled;
        d.ahShortcutsEnabled = ahShortcutsEnabled;
        d.bankWindowEnabled = bankWindowEnabled;
        d.bankAutoSync = bankAutoSync;

        d.ahHistoryEnabled = ahHistoryEnabled;
        d.chatColorPreviewEnabled = chatColorPreviewEnabled;
        d.amountShortcutsEnabled = amountShortcutsEnabled;
        d.itemDbEnabled = itemDbEnabled;
        d.itemUploadEnabled = itemUploadEnabled;
        d.reiOnlyCustom = reiOnlyCustom;
        d.reiHotkeyApplied = reiHotkeyApplied;
        d.reiHiddenApplied = reiHiddenApplied;
        d.installId = installId;
        d.jobHudX = jobHudX;
        d.jobHudY = jobHudY;
        d.jobPauseSeconds = jobPauseSeconds;
        d.invMode = invMode;
        d.invIntervalMinutes = invIntervalMinutes;
        d.bgOpacity = bgOpacity;
        d.reiBgOpacity = reiBgOpacity;
        d.jobHudScale = jobHudScale;
        d.warnDx = warnDx;
        d.warnDy = warnDy;
        d.warnScale = warnScale;
        d.updateCheckEnabled = updateCheckEnabled;
        d.uiTheme = uiTheme;
        d.invStyle = invStyle;
        // Requires non-null arrays; this class never assigns null to customColors or customShape.
        d.customColors = customColors.clone();
        d.customShape = customShape.clone();
        // A shallow copy: the list is new, but the SavedStyle objects are shared with savedStyles.
        d.savedStyles = new java.util.ArrayList<>(savedStyles);
        d.invHudShown = invHudShown;
        d.invHudVertical = invHudVertical;
        d.invHudCellAlpha = invHudCellAlpha;
        d.invHudDx = invHudDx;
        d.invHudDy = invHudDy;
        d.shortcutsShown = shortcutsShown;
        d.shortcutHidden = new ArrayList<>(shortcutHidden);
        d.lockedSlots = new ArrayList<>(lockedSlots);
        d.shortcutPos = new HashMap<>(shortcutPos);
        d.keyBinds = new HashMap<>(keyBinds);
        return d;
    }

    /** Written atomically, so an interrupted save cannot corrupt opcore.json. */
    public static void save() {
        try {
            // On failure the error is only logged, and the settings stay in memory until the next
            // successful save.
            FileUtil.writeAtomic(FILE, GSON.toJson(snapshot()));
        } catch (Exception e) {
            Opcore.LOGGER.warn("[OPCore] Konfiguration konnte nicht gespeichert werden: {}", e.toString());
        }
    }
}
