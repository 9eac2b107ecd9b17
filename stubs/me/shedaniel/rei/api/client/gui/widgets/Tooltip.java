// Stand-in for REI's Tooltip: the lines shown when hovering an entry.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;

public interface Tooltip {
    List<class_2561> getLines();

    static Tooltip create(Collection<class_2561> lines) {
        List<class_2561> copy = List.copyOf(lines);
        return () -> copy;
    }
}
