package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_638;
import net.minecraft.class_8646;
import net.minecraft.class_9015;

import org.lwjgl.glfw.GLFW;

/**
 * Persönliche Liste von Survival-Worlds (/swlist): frei vergebbarer Name, Kategorie
 * und welche der 6 Citybuilds (1-6) man nutzt. Gespeichert in opcore-sw.json.
 *
 * Auslöser: konfigurierbare Taste (Standard: die mit „Z" beschriftete Taste) oder /swlist.
 */
@Environment(EnvType.CLIENT)
public final class SwList {
    private SwList() {}
    /** Kategorien; Index in {@link Entry#cat}. */
    public static final String[] CATS = {"OP-Shop", "Shop", "XP-Farm", "Karten-Shop", "Allgemein"};
    /** Citybuild-Anzahl (CBS). */
    public static final int CBS = 6;

    @Environment(EnvType.CLIENT)
    public static final class Entry {
        public String name = "";
        /** Nutzbare Citybuilds 1-6 (leer = nur TP). */
        public int[] cbs = new int[0];
        /** Kategorie: -1 = keine, sonst Index in {@link #CATS}. */
        public int cat = -1;
    }

    @Environment(EnvType.CLIENT)
    private static final class Data {
        List<Entry> entries = new ArrayList<>();
    }

    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("opcore-sw.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Nur mutiert auf dem Client-Thread (Taste, Screens, Torlauf) → kein Lock nötig. */
    private static List<Entry> entries = new ArrayList<>();
    private static boolean wasDown = false;
    private static long windowHandle = 0L;
    /** Öffnung gewünscht: warten, bis kein Screen mehr offen ist. */
    private static boolean openRequested = false;

    public static List<Entry> entries() { return entries; }

    public static void register() {
        load();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean down = keyDown(client, effectiveKey());
            // Only a press edge requests opening, so a held key does not reopen the list on every
            // tick. A key down while a screen is open counts as held, so the key that closes the
            // list does not reopen it on the next tick.
            if (down && !wasDown
                    && OpcoreConfig.swListEnabled && client.field_1755 == null && client.field_1724 != null) {
                openRequested = true;
            }
            wasDown = down || client.field_1755 != null;
            tickPending(client);
            detectCb(client);
            // Nie innerhalb eines anderen Screens öffnen; greift auch für /swlist.
            if (openRequested && client.field_1755 == null) {
                openRequested = false;
                client.method_1507(new SwListScreen(null));
            }
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("swlist")
                        .executes(ctx -> { openRequested = true; return 1; })));
    }

    private static boolean keyDown(class_310 mc, int code) {
        try {
            // The handle is looked up once by reflection and cached. Any failure makes the key
            // count as released, and a lookup that never succeeds is retried on every call.
            if (windowHandle == 0L) {
                Object window = mc.method_22683();
                Method m;
                try { m = window.getClass().getMethod("method_4490"); }
                catch (NoSuchMethodException e) { m = window.getClass().getMethod("getWindow"); }
                windowHandle = (Long) m.invoke(window);
            }
            return GLFW.glfwGetKey(windowHandle, code) == GLFW.GLFW_PRESS;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Auto-Standard: die Taste mit der Zeichen-Beschriftung „Z" (unabhängig vom Tastaturlayout). */
    private static int yKey = -1;

    public static boolean isKey(int glfwKey) {
        return glfwKey == effectiveKey();
    }

    /** true, solange die SW-Liste-Taste gehalten wird (zum Schließen beim Loslassen im Screen). */
    public static boolean keyHeld() {
        return keyDown(class_310.method_1551(), effectiveKey());
    }

    private static int effectiveKey() {
        // A configured key above 0 always wins. Otherwise the printable key range is searched once
        // for the one GLFW names "z", with GLFW_KEY_Z as the fallback.
        if (OpcoreConfig.swKey > 0) return OpcoreConfig.swKey;
        if (yKey < 0) {
            yKey = GLFW.GLFW_KEY_Z;
            try {
                for (int c = GLFW.GLFW_KEY_SPACE; c <= GLFW.GLFW_KEY_GRAVE_ACCENT; c++) {
                    String n = GLFW.glfwGetKeyName(c, 0);
                    if (n != null && n.equalsIgnoreCase("z")) { yKey = c; break; }
                }
            } catch (Throwable ignored) {}
        }
        return yKey;
    }

    /** Beschriftung der SW-Liste-Taste (Belegte oder automatisch ermittelte). */
    public static class_2561 keyLabel() {
        int code = effectiveKey();
        try {
            String n = GLFW.glfwGetKeyName(code, 0);
            // Non-printable keys have no GLFW name. They fall back to the game's key name, then to
            // "Taste <code>".
            if (n != null && !n.isBlank()) {
                return class_2561.method_43470(n.toUpperCase());
            }
        } catch (Throwable ignored) {}
        try {
            return class_3675.class_307.field_1668.method_1447(code).method_27445();
        } catch (Throwable t) {
            return class_2561.method_43470("Taste " + code);
        }
    }

    // === Citybuild-Wechsel + /sw ===============================================

    /**
     * Liegt der Ziel-Citybuild nicht an: /server cb-<n> senden und /sw erst nach dem
     * Weltwechsel nachschicken. Sonst sofort /sw.
     */
    public static void go(String name, int cb) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // A pending switch starts only when a citybuild is asked for and the last detected
        // citybuild belongs to another world object or is a different number. A cb of 0 (an entry
        // without citybuilds) always sends /sw at once.
        if (cb > 0 && (curLevel != mc.field_1687 || curCb != cb)) {
            pName = name;
            pCb = cb;
            pLevel = mc.field_1687;
            pSince = System.currentTimeMillis();
            pSettle = -1;
            RtpMenu.send("server " + WorldCommands.serverName("cb", cb));
            RtpMenu.expectWorld("cb");
            return;
        }
        RtpMenu.send("sw " + name);
    }

    /** Zuletzt erkannter Citybuild und die Welt, in der er gilt. */
    private static int curCb = 0;
    private static class_638 curLevel = null;

    /** Erkennt „CB<n>" bzw. „Citybuild <n>" im Seitenleisten-Text. */
    private static final Pattern CB_RE =
            Pattern.compile("(?i)(?:\\bcb|citybuild)\\s*[-: ]?\\s*([1-6])\\b");
    private static class_638 detLevel = null;
    /** Erkennungs-Versuche pro Welt; begrenzt, damit ohne passende Seitenleiste nicht dauerhaft gepollt wird. */
    private static int detTries = 0;
    /** Wartezeit nach dem Weltwechsel, bevor /sw gesendet wird. */
    private static final long SPAM_DELAY_MS = 3200L;

    /** Liest den aktuellen Citybuild aus der Seitenleiste: höchstens 15 Versuche pro Welt, alle 20 Ticks. */
    private static void detectCb(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) { detLevel = null; return; }
        // A new world object resets the counter. After 15 checks without a match, detection stays
        // idle until the world changes.
        if (mc.field_1687 != detLevel) { detLevel = mc.field_1687; detTries = 0; }
        if (detTries >= 15) return;
        // Once a citybuild is known for this world, nothing more is read.
        if (curLevel == mc.field_1687 && curCb > 0) return;
        // Gedrosselt: nur jeden 20. Tick prüfen.
        if (mc.field_1687.method_75260() % 20 != 0) return;
        detTries++;
        try {
            class_269 sb = mc.field_1687.method_8428();
            class_266 obj = sb.method_1189(class_8646.field_45157);
            if (obj == null) {
                Diag.log("sw-cb-none", 5,
                        "SW: keine Seitenleiste zum Erkennen des Citybuilds (Versuch " + detTries + ")");
                return;
            }
            // The objective title and every entry line are joined with newlines and scanned as one
            // text. The first match in that order wins.
            StringBuilder all = new StringBuilder(obj.method_1114().getString()).append('\n');
            for (class_9015 h : sb.method_1178()) {
                class_268 t = sb.method_1164(h.method_5820());
                all.append(class_268.method_1142(t, class_2561.method_43470(h.method_5820())).getString())
                        .append('\n');
            }
            String text = all.toString();
            Matcher m = CB_RE.matcher(text);
            if (m.find()) {
                curCb = Integer.parseInt(m.group(1));
                curLevel = mc.field_1687;
                Diag.log("sw-cb-found", 10, "SW: aktueller Citybuild erkannt: CB" + curCb);
            } else {
                Diag.log("sw-cb-text", 4,
                        "SW: kein CB in der Seitenleiste gefunden: " + text.replace('\n', '|'));
            }
        } catch (Throwable t) {
            Diag.log("sw-cb-err", 3, "SW: Citybuild-Erkennung fehlgeschlagen: " + t);
        }
    }

    private static String pName = null;
    private static int pCb = 0;
    private static class_638 pLevel = null;
    private static long pSince = 0;
    /** Warten nach dem Weltwechsel: -1 = noch kein Wechsel gesehen, 0 = Wechsel gesehen. */
    private static int pSettle = -1;
    private static long pChangedAt = 0L;

    private static void tickPending(class_310 mc) {
        if (pName == null) return;
        // Age counts from the /server command. Because the 30000 ms check runs first, a change
        // first seen after 26.8 s can never complete, and the request is dropped.
        long age = System.currentTimeMillis() - pSince;
        if (age > 30000) { pName = null; return; } // TP scheiterte o.ae: nicht ewig warten
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        // Any world object other than the one recorded at send time counts as the switch. The
        // first such tick only starts the SPAM_DELAY_MS timer. Example: a change seen 2 s after
        // the /server command sends /sw at about 5.2 s.
        if (mc.field_1687 != pLevel) {
            if (pSettle < 0) { pSettle = 0; pChangedAt = System.currentTimeMillis(); }
            else if (System.currentTimeMillis() - pChangedAt
                    >= SPAM_DELAY_MS) { finish(mc); }
            return;
        }
        if (age > 7000) finish(mc); // kein Weltwechsel erkannt: trotzdem senden
    }

    private static void finish(class_310 mc) {
        // The target citybuild is recorded for the new world without reading it back. detectCb
        // then stops polling there, and a later go to the same citybuild sends /sw directly.
        curCb = pCb;
        curLevel = mc.field_1687;
        // pName is cleared before sending, so the next tick cannot send the same /sw again.
        String n = pName;
        pName = null;
        RtpMenu.send("sw " + n);
    }

    // === Verwaltung ============================================================

    /** Neu anlegen bzw. bestehenden Eintrag (editing oder gleicher Name + Kategorie) aktualisieren. */
    public static void put(Entry editing, String name, int cat, boolean[] cbSel) {
        // Blank names are ignored and others are cut to 32 characters. cbSel is read at 1..CBS, so
        // it needs at least CBS+1 elements, and index 0 is unused. Example: true at 2 and 5 gives
        // cbs {2, 5}.
        name = name.trim();
        if (name.isEmpty()) return;
        if (name.length() > 32) name = name.substring(0, 32);
        int n = 0;
        for (int i = 1; i <= CBS; i++) if (cbSel[i]) n++;
        int[] cbs = new int[n];
        int k = 0;
        for (int i = 1; i <= CBS; i++) if (cbSel[i]) cbs[k++] = i;
        Entry e = editing;
        // Without editing, an entry with the same name (ignoring case) and the same category is
        // overwritten. If several match, the last one wins. The same name in another category
        // becomes a new entry.
        if (e == null) {
            for (Entry x : entries)
                if (x.name.equalsIgnoreCase(name) && x.cat == cat) e = x; // schon vorhanden → update
            if (e == null) { e = new Entry(); entries.add(e); }
        }
        e.name = name;
        e.cat = cat;
        e.cbs = cbs;
        save();
    }

    public static void remove(int i) {
        // An index out of range is ignored.
        if (i < 0 || i >= entries.size()) return;
        entries.remove(i);
        save();
    }

    private static void load() {
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE)) {
            Data d = GSON.fromJson(r, Data.class);
            List<Entry> l = new ArrayList<>();
            if (d != null && d.entries != null) {
                for (Entry e : d.entries) {
                    // Null or blank-named entries are dropped. Names get the same 32-character cap
                    // as put.
                    if (e == null || e.name == null || e.name.isBlank()) continue;
                    Entry n = new Entry();
                    n.name = e.name.length() > 32 ? e.name.substring(0, 32) : e.name;
                    // normalisieren: nur 1..CBS, keine Dubletten, sortiert
                    List<Integer> cb = new ArrayList<>();
                    if (e.cbs != null)
                        for (int c : e.cbs)
                            if (c >= 1 && c <= CBS && !cb.contains(c)) cb.add(c);
                    Collections.sort(cb);
                    n.cbs = cb.stream().mapToInt(Integer::intValue).toArray();
                    // A category outside CATS becomes -1 (none).
                    n.cat = e.cat >= 0 && e.cat < CATS.length ? e.cat : -1;
                    l.add(n);
                }
            }
            // The list is replaced only after the whole file has been read. On any error, entries
            // keep their previous content.
            entries = l;
        } catch (Exception e) {
            FileUtil.backupBroken(FILE);
            Opcore.LOGGER.warn("[OPCore] SW-Liste nicht lesbar ({}), Kopie: opcore-sw.json.broken", e.toString());
        }
    }

    private static void save() {
        Data d = new Data();
        d.entries = entries;
        // The JSON text is built here on the calling thread, so it reflects the list at the time
        // of this call.
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(d));
    }
}
