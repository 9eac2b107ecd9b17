// Stand-in for REI's EntryRenderer: draws an entry and gives its tooltip.
package me.shedaniel.rei.api.client.entry.renderer;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.client.gui.widgets.TooltipContext;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_332;

public interface EntryRenderer<T> {
    void render(EntryStack<T> entry, class_332 graphics, Rectangle bounds, int mouseX, int mouseY, float delta);

    /** May be null: no tooltip. */
    Tooltip getTooltip(EntryStack<T> entry, TooltipContext context);
}
