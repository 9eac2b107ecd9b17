/*
 * Thin wrappers that hand panel body and header drawing to InventoryTheme, so screens such as
 * TimerScreen take their look from the active theme.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** Standard-Panel samt Kopfleiste, gezeichnet über InventoryTheme. */
@Environment(EnvType.CLIENT)
public final class UiPanel {
    private UiPanel() {}

    public static void draw(class_332 g, int x1, int y1, int x2, int y2) {
        InventoryTheme.uiPanel(g, x1, y1, x2, y2);
    }

    /** Kopfleiste des Panels. */
    public static void header(class_332 g, int x1, int y1, int x2, int y2) {
        InventoryTheme.uiHeader(g, x1, y1, x2, y2);
    }
}
