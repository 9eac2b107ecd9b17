// Stand-in for REI's EntryRendererRegistryImpl: the renderer providers per entry type, applied in registration order.
package me.shedaniel.rei.impl.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.entry.renderer.EntryRenderer;
import me.shedaniel.rei.api.client.entry.renderer.EntryRendererProvider;
import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.client.gui.widgets.TooltipContext;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.EntryType;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import net.minecraft.class_1799;
import net.minecraft.class_332;

public final class EntryRendererRegistryImpl implements EntryRendererRegistry {
    /** REI's own item renderer: the stack as a 16-pixel item in the middle of the bounds, its name as tooltip. */
    private static final EntryRenderer<class_1799> ITEM_RENDERER = new EntryRenderer<>() {
        @Override
        public void render(EntryStack<class_1799> entry, class_332 graphics, Rectangle bounds, int mouseX, int mouseY, float delta) {
            graphics.method_51427(entry.getValue(), bounds.getCenterX() - 8, bounds.getCenterY() - 8);
        }

        @Override
        public Tooltip getTooltip(EntryStack<class_1799> entry, TooltipContext context) {
            // Only the name here; REI's item tooltip also holds the item's other tooltip lines.
            return Tooltip.create(List.of(entry.getValue().method_7964()));
        }
    };

    private final Map<EntryType<?>, List<EntryRendererProvider<?>>> providers = new LinkedHashMap<>();

    EntryRendererRegistryImpl() {}

    @Override
    public synchronized <T> void register(EntryType<T> type, EntryRendererProvider<T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
    }

    /** The renderer of the entry: REI's own, passed through every provider of its type in registration order. */
    @SuppressWarnings("unchecked")
    public synchronized <T> EntryRenderer<T> get(EntryStack<T> entry) {
        // Only items render here; REI also renders fluid entries.
        if (entry.getType() != VanillaEntryTypes.ITEM) throw new IllegalArgumentException("No renderer for entry type " + entry.getType().getId());
        EntryRenderer<T> renderer = (EntryRenderer<T>) (EntryRenderer<?>) ITEM_RENDERER;
        for (EntryRendererProvider<?> provider : providers.getOrDefault(entry.getType(), List.of()))
            renderer = ((EntryRendererProvider<T>) provider).provide(entry, renderer);
        return renderer;
    }

    synchronized void clear() {
        providers.clear();
    }
}
