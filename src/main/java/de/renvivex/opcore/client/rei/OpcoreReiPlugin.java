/*
 * Adds the custom stacks from ItemDb to REI's entry list and swaps in a renderer for item entries
 * that carry an opcore_icon URL or draw with a glint. registerEntries resets ReiBridge's hidden
 * lists, adds ItemDb.reiList() and applies the visibility filter. registerEntryRenderers wraps
 * whichever item renderer was registered before. Two weakly keyed, synchronized maps cache the
 * icon URL and the glint-free display copy per stack, so that work is done once per stack key.
 */
package de.renvivex.opcore.client.rei;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.IconCache;
import de.renvivex.opcore.client.ItemDb;
import de.renvivex.opcore.client.OpcoreConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.entry.renderer.EntryRenderer;
import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.client.gui.widgets.TooltipContext;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

// REI-Plugin: traegt Custom-Items aus der ItemDb ein und zeichnet eigene Icons (opcore_icon)
// bzw. Stacks ohne Glint.
@Environment(EnvType.CLIENT)
public class OpcoreReiPlugin implements REIClientPlugin {

    @Override
    public double getPriority() {
        return 1000;
    }

    @Override
    public void registerEntries(EntryRegistry registry) {
        // The reset runs before the enabled check, so a later ReiBridge.apply never moves entries
        // from an earlier build back into this registry.
        ReiBridge.resetState(); // ausgeblendete Eintraege fuer den neuen Aufbau vergessen
        if (!OpcoreConfig.itemDbEnabled) return; // Subsystem aus → REI bleibt vanilla
        // Catching Throwable logs any failure and keeps whatever entries were already added,
        // instead of breaking REI's loading.
        try {
            List<class_1799> list = ItemDb.reiList();
            // Entries are added here without a duplicate check, which is why apply is then called
            // with addMissing false, so ItemDb.reiList() is not added a second time.
            for (class_1799 st : list) registry.addEntry(EntryStacks.of(st));
            Opcore.LOGGER.info("[OPCore] REI: {} Custom-Items eingetragen", list.size());
            // Hide-Filter anwenden (Vanilla oder Custom gemäss Toggle), ohne aufzufuellen
            ReiBridge.apply(registry, false);
        } catch (Throwable t) {
            Opcore.LOGGER.warn("[OPCore] REI-Plugin: {}", t.toString());
        }
    }

    @Override
    public void registerEntryRenderers(EntryRendererRegistry registry) {
        // Called per entry with the previously registered renderer as last; returning last leaves
        // plain items untouched.
        registry.register(VanillaEntryTypes.ITEM, (entry, last) -> {
            class_1799 stack = entry.getValue();
            String url = iconOf(stack);
            class_1799 flat = flat(stack);
            // flat returns the same instance unless it could strip the glint, so comparing
            // identity tells whether a glint-free copy exists.
            boolean glint = flat != stack;
            if (url.isEmpty() && !glint) return last; // nichts custom → Standard-Renderer
            return new EntryRenderer<class_1799>() {
                @Override
                public void render(EntryStack<class_1799> e, class_332 g, Rectangle bounds,
                                   int mouseX, int mouseY, float delta) {
                    // Centres a 16x16 icon: bounds centred at (100,50) draw at (92,42).
                    int x = bounds.getCenterX() - 8, y = bounds.getCenterY() - 8;
                    if (!url.isEmpty()) {
                        IconCache.Icon icon = IconCache.get(url);
                        // When the cache has no icon yet, drawing falls through to the flat copy
                        // or the previous renderer.
                        if (icon != null) { IconCache.draw(g, icon, x, y); return; }
                    }
                    if (glint) g.method_51427(flat, x, y); else last.render(e, g, bounds, mouseX, mouseY, delta);
                }
                @Override
                public Tooltip getTooltip(EntryStack<class_1799> e, TooltipContext context) {
                    // The tooltip comes from the original entry, so the flattened copy only
                    // changes the picture.
                    return last.getTooltip(e, context);
                }
            };
        });
    }

    // Anzeige-Kopie ohne glint-verursachende Komponenten, gecacht; bleibt der Glint, wird der Stack selbst genutzt.
    private static final Map<class_1799, class_1799> FLAT = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Returns a copy with three components removed when that clears the glint, otherwise the stack
     * itself.
     */
    private static class_1799 flat(class_1799 st) {
        class_1799 hit = FLAT.get(st);
        if (hit != null) return hit;
        class_1799 res = st;
        try {
            // Only glinting stacks are copied, and the real stack is never modified.
            if (st.method_7958()) { // nur Anzeige-Kopie, nicht der echte Stack
                res = st.method_7972();
                res.method_57381(class_9334.field_49641);
                res.method_57381(class_9334.field_49633);
                res.method_57381(class_9334.field_49643);
                // If the glint survives removing those three components, the copy is dropped so
                // the caller sees no change.
                if (res.method_7958()) res = st; // Glint bleibt trotzdem → Original nutzen
            }
        } catch (Throwable t) { res = st; }
        // The result is cached even when it is st itself, so stacks that cannot be flattened are
        // not checked again.
        FLAT.put(st, res);
        return res;
    }

    /**
     * Stores "" for stacks without an icon, so the null check in iconOf separates a cached miss
     * from an uncached stack.
     */
    private static final Map<class_1799, String> ICON_URLS = Collections.synchronizedMap(new WeakHashMap<>());

    // Eigene Item-Icon-URL (opcore_icon) des Stacks, gecacht.
    private static String iconOf(class_1799 st) {
        String hit = ICON_URLS.get(st);
        if (hit != null) return hit;
        String url;
        try {
            class_9279 cd = st.method_58694(class_9334.field_49628);
            // Reads the string key opcore_icon from the component's data, falling back to "" when
            // the component or the key is absent.
            url = cd == null ? "" : cd.method_57461().method_68564("opcore_icon", "");
        } catch (Throwable t) { url = ""; }
        ICON_URLS.put(st, url);
        return url;
    }
}
