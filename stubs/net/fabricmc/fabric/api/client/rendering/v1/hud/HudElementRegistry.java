// Stand-in for Fabric API's HudElementRegistry: the HUD layers in drawing order, the game's own and the mods'.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2960;

public final class HudElementRegistry {
    /**
     * One HUD layer. element is null for the game's own layers, which the engine draws itself;
     * anchor is the layer this one was attached after (null for the game's own).
     */
    public record Entry(class_2960 id, HudElement element, class_2960 anchor) {}

    /**
     * Only two game layers exist here, while Fabric knows every vanilla HUD layer, so attaching
     * after any other one throws in this stub.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>(List.of(
            new Entry(VanillaHudElements.MISC_OVERLAYS, null, null),
            new Entry(VanillaHudElements.HOTBAR, null, null)));

    private HudElementRegistry() {}

    /**
     * Draws the element right after the layer afterThis, and after the elements attached there
     * earlier.
     */
    public static synchronized void attachElementAfter(class_2960 afterThis, class_2960 id, HudElement element) {
        Objects.requireNonNull(element, "element");
        int at = indexOf(afterThis);
        if (at < 0) throw new IllegalArgumentException("Unknown HUD element: " + afterThis);
        if (indexOf(id) >= 0) throw new IllegalArgumentException("HUD element registered twice: " + id);
        at++;
        while (at < ENTRIES.size() && afterThis.equals(ENTRIES.get(at).anchor())) at++;
        ENTRIES.add(at, new Entry(id, element, afterThis));
    }

    /** All layers in drawing order. */
    public static synchronized List<Entry> getEntries() {
        return Collections.unmodifiableList(new ArrayList<>(ENTRIES));
    }

    private static int indexOf(class_2960 id) {
        for (int i = 0; i < ENTRIES.size(); i++)
            if (ENTRIES.get(i).id().equals(id)) return i;
        return -1;
    }
}
