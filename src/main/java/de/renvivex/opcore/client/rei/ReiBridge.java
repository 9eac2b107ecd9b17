package de.renvivex.opcore.client.rei;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.ItemCatalog;
import de.renvivex.opcore.client.ItemDb;
import de.renvivex.opcore.client.OpcoreConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import me.shedaniel.rei.api.client.config.ConfigManager;
import me.shedaniel.rei.api.client.config.ConfigObject;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3675;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

// Bridge zu REIs EntryRegistry: Custom-Items ersetzen/eintragen und Vanilla- bzw. Custom-Eintraege ein-/ausblenden.
@Environment(EnvType.CLIENT)
public final class ReiBridge {
    private ReiBridge() {}

    public static int size() {
        return EntryRegistry.getInstance().size();
    }

    // Ersetzt den REI-Eintrag zum Custom-Item-Key gegen den neuen Stack.
    public static void replaceByKey(String key, class_1799 real) {
        EntryRegistry reg = EntryRegistry.getInstance();
        // While REI reloads, the call is dropped, not queued.
        if (reg.isReloading()) return; // REI laedt gerade neu
        Predicate<EntryStack<?>> same = e -> {
            try {
                // An entry whose key lookup throws counts as not matching and is kept.
                return e.getType() == VanillaEntryTypes.ITEM && key.equals(ItemDb.keyOf((class_1799) e.getValue()));
            } catch (Throwable t) { return false; }
        };
        // All matching entries are removed before one is added, so duplicates of a key collapse
        // into a single entry.
        reg.removeEntryIf(same);
        reg.addEntry(EntryStacks.of(real));
        reg.refilter();
    }

    // Alle Eintraege, deren Key in der Map steht, in einem Rutsch ersetzen (Batch).
    public static void replaceByKeys(Map<String, class_1799> real) {
        // An empty map skips the registry scan and the refilter.
        if (real.isEmpty()) return;
        EntryRegistry reg = EntryRegistry.getInstance();
        if (reg.isReloading()) return; // REI laedt gerade neu
        reg.removeEntryIf(e -> {
            try {
                return e.getType() == VanillaEntryTypes.ITEM && real.containsKey(ItemDb.keyOf((class_1799) e.getValue()));
            } catch (Throwable t) { return false; }
        });
        // Every value is added, even for keys with no old entry, so new items are inserted too.
        for (class_1799 st : real.values()) reg.addEntry(EntryStacks.of(st));
        reg.refilter();
    }

    // Ausgeblendete Eintraege, zum spaeteren Wiedereinfuegen.
    private static final List<EntryStack<?>> hiddenVanilla = new ArrayList<>();
    /**
     * Entries moved out of the registry live only in these lists until moveBack puts them back.
     */
    private static final List<EntryStack<?>> hiddenCustom = new ArrayList<>();

    // Zustand fuer den naechsten plugin-register zuruecksetzen (neuer Aufbau nach Reload).
    public static synchronized void resetState() { hiddenVanilla.clear(); hiddenCustom.clear(); }

    // Ob der Eintrag ein Custom-Item ist (laut ItemCatalog).
    public static boolean isCustomEntry(EntryStack<?> e) {
        // Non-item entries are never counted as custom.
        if (e.getType() != VanillaEntryTypes.ITEM) return false;
        try {
            class_1799 st = (class_1799) e.getValue();
            if (ItemDb.isPlainVanilla(st)) return false;
            class_9290 lo = st.method_58694(class_9334.field_49632);
            StringBuilder sb = new StringBuilder();
            if (lo != null) for (class_2561 c : lo.comp_2400()) sb.append(c.getString()).append('\n');
            // Passes the display name, registry path, lore joined with a newline after each line,
            // and whether the stack has that component or a non-default model.
            return ItemCatalog.qualifies(st.method_7964().getString(),
                    class_7923.field_41178.method_10221(st.method_7909()).method_12832(),
                    sb.toString(), st.method_57826(class_9334.field_49637) || ItemDb.hasNonDefaultItemModel(st));
        } catch (Throwable t) { return false; } // Fehler → als kein Custom-Item werten
    }

    private static void moveOut(EntryRegistry reg, boolean custom, List<EntryStack<?>> target) {
        List<EntryStack<?>> found = new ArrayList<>();
        // Matches are collected first and removed afterwards with the same test, so the registry
        // is not changed while it is being iterated.
        reg.getEntryStacks().forEach(e -> { if (isCustomEntry(e) == custom) found.add(e); });
        if (found.isEmpty()) return;
        target.addAll(found);
        reg.removeEntryIf(e -> isCustomEntry(e) == custom);
    }

    private static void moveBack(EntryRegistry reg, List<EntryStack<?>> from) {
        for (EntryStack<?> e : from) reg.addEntry(e);
        // Clearing after re-adding keeps a second moveBack from adding the same entries again.
        from.clear();
    }

    // Bringt die Registry auf den gewuenschten Sichtbarkeitszustand (ohne Refilter).
    public static synchronized void apply(EntryRegistry reg) { apply(reg, true); }

    // addMissing: fehlende Custom-Items aus der ItemDb nachtragen (im Plugin-register false).
    public static synchronized void apply(EntryRegistry reg, boolean addMissing) {
        boolean db = OpcoreConfig.itemDbEnabled;
        boolean only = OpcoreConfig.reiOnlyCustom;
        // db off: vanilla shown, custom hidden. db on, only off: both shown. db on, only on:
        // custom only.
        boolean showVanilla = !db || !only; // sichtbar, wenn Datenbank aus ODER "nur Custom" aus
        boolean showCustom = db;            // Custom nur wenn Datenbank an

        // Entries are only moved out when nothing is stored yet, so repeated calls do not store
        // the same entries twice.
        if (showVanilla) moveBack(reg, hiddenVanilla);
        else if (hiddenVanilla.isEmpty()) moveOut(reg, false, hiddenVanilla); // vanilla raus → merken

        if (showCustom) {
            // Missing items are added without a refilter; refresh refilters after apply.
            moveBack(reg, hiddenCustom);
            // fehlende Custom-Items nachtragen
            if (addMissing) addAll(ItemDb.reiList(), false);
        } else if (hiddenCustom.isEmpty()) {
            moveOut(reg, true, hiddenCustom); // custom raus → merken
        }
        Opcore.LOGGER.info("[OPCore] REI: Vanilla {}, Custom Items {} ({} Eintraege)",
                showVanilla ? "sichtbar" : "versteckt", showCustom ? "sichtbar" : "versteckt", reg.size());
    }

    // Zustand neu anwenden und REI neu filtern.
    public static void refresh() {
        try {
            EntryRegistry reg = EntryRegistry.getInstance();
            if (reg.isReloading()) return;
            apply(reg);
            // apply never refilters, so it is done here.
            reg.refilter();
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] REI-Refresh: {}", t.toString());
        }
    }

    // Traegt Stacks nur ein, wenn REI sie noch nicht enthaelt (idempotent).
    public static int addAll(List<class_1799> stacks, boolean refilter) {
        EntryRegistry reg = EntryRegistry.getInstance();
        if (reg.isReloading()) return 0; // REI laedt gerade neu
        int n = 0;
        for (class_1799 st : stacks) {
            EntryStack<class_1799> e = EntryStacks.of(st);
            // alreadyContain makes repeated calls add nothing; n counts only the new entries.
            if (!reg.alreadyContain(e)) { reg.addEntry(e); n++; }
        }
        // Refilter only when something was added and the caller asked for it.
        if (n > 0 && refilter) reg.refilter();
        return n;
    }

    // Blendet die REI-Overlay-Liste aus und speichert die Config.
    public static boolean hideOverlay() {
        try {
            Object cfg = ConfigObject.getInstance();
            // Reflection on the runtime class; if the overlay is already hidden this returns true
            // without saving.
            boolean visible = (Boolean) cfg.getClass().getMethod("isOverlayVisible").invoke(cfg);
            if (!visible) return true; // schon zu
            cfg.getClass().getMethod("setOverlayVisible", boolean.class).invoke(cfg, false);
            ConfigManager.getInstance().saveConfig();
            return true;
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] REI-Liste konnte nicht versteckt werden: {}", t.toString());
            return false;
        }
    }

    // Setzt Strg + O als Schalter zum Anzeigen/Verstecken der REI-Ansicht.
    public static boolean applyHideHotkey() {
        try {
            Object cfg = ConfigObject.getInstance();
            Object kc = cfg.getClass().getMethod("getHideKeybind").invoke(cfg);
            Class<?> modCls = Class.forName("me.shedaniel.clothconfig2.api.Modifier");
            Object mod = modCls.getMethod("of", boolean.class, boolean.class, boolean.class)
                    .invoke(null, false, true, false); // nur Strg
            Object key = class_3675.class_307.field_1668.method_1447(79); // GLFW.GLFW_KEY_O
            Method set = null;
            // The setter is matched by name and parameter count only, so its parameter types need
            // not be known here.
            for (Method m : kc.getClass().getMethods())
                if (m.getName().equals("setKeyCodeAndModifier") && m.getParameterCount() == 2) { set = m; break; }
            // No matching setter: returns false and nothing is saved.
            if (set == null) return false;
            set.invoke(kc, key, mod);
            ConfigManager.getInstance().saveConfig();
            return true;
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] REI-Hotkey Strg+O konnte nicht gesetzt werden: {}", t.toString());
            return false;
        }
    }
}
