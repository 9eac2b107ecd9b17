/*
 * Draws an extra button beside an auction-house container screen and opens AhHistoryScreen when it
 * is left-clicked. render and onClick both rebuild the same rectangle through rect, which asks
 * AhLayout.place for the final position, so drawing and hit-testing agree as long as both get the
 * same left, top and width. Both do nothing unless the screen is the current one, the feature is
 * enabled in OpcoreConfig and the title contains "Auktionshaus".
 */
package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;

/**
 * Auktionsverlauf-Knopf in der Auktionshaus-Ansicht: öffnet den
 * AhHistoryScreen. Die Position ist über {@link AhLayout} verschiebbar.
 */
@Environment(EnvType.CLIENT)
public final class AhHistoryButton {

    private AhHistoryButton() {}

    private static final String LABEL = "Auktionsverlauf";
    private static final int HEAD = 18, ROW = 20, H = 46, GAP = 4;

    /**
     * Plain substring match on the title, so any container screen with that word qualifies unless
     * it is a class_471.
     */
    private static boolean isAh(class_437 s) {
        return s instanceof class_465<?> && !(s instanceof class_471)
                && s.method_25440().getString().contains("Auktionshaus");
    }

    private static int[] rect(class_310 mc, int left, int top, int imgW) {
        // Width is the label width plus 24 pixels of padding; the default spot is GAP pixels right
        // of the container image at its top edge, and AhLayout may shift it by a saved offset or
        // an active drag.
        int w = mc.field_1772.method_1727(LABEL) + 24;
        return AhLayout.place(AhLayout.HIST, left + imgW + GAP, top, w, H);
    }

    public static void render(class_332 g, class_465<?> cs, int left, int top, int imgW, int mx, int my) {
        var mc = class_310.method_1551();
        if (mc.field_1755 != cs || !OpcoreConfig.ahHistoryEnabled || !isAh(cs)) return;
        int[] r = rect(mc, left, top, imgW);
        // Half-open bounds, the same test onClick uses, so the hover highlight and the clickable
        // area match pixel for pixel.
        boolean over = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
        boolean van = InventoryTheme.useVanilla();
        if (van) {
            InvShortcuts.drawBox(g, r[0], r[1], r[2], r[3], false);
            g.method_51433(mc.field_1772, LABEL, r[0] + 6, r[1] + 5, 0xFF404040, false);
        } else {
            InventoryTheme.hubPanel(g, r[0], r[1], r[0] + r[2], r[1] + r[3], HEAD, mc.field_1772.method_1727(LABEL) + 14);
            g.method_51433(mc.field_1772, LABEL, r[0] + InventoryTheme.hubTextDx(), r[1] + InventoryTheme.hubTextDy(), 0xFFFFFFFF, InventoryTheme.hubTitleShadow());
        }
        // The single row sits below the HEAD-tall header with a 4 pixel inset; the highlight
        // covers ROW minus 2 pixels of height.
        int x = r[0] + 4, y = r[1] + HEAD + 4, w = r[2] - 8;
        if (over) g.method_25294(x, y, x + w, y + ROW - 2, 0x40FFFFFF);
        if (!van) InventoryTheme.hubCell(g, x, y, 18);
        g.method_51427(new class_1799(class_1802.field_8529), x + 1, y + 1);
        g.method_51433(mc.field_1772, "Öffnen", x + 22, y + 5, van ? 0xFF404040 : (over ? 0xFFFFFFFF : 0xFFDDDDDD), false);
        if (over) g.method_51434(mc.field_1772,
                List.of(class_2561.method_43470("Verkaufsverlauf eines Items ansehen")), mx, my);
    }

    public static boolean onClick(class_465<?> cs, class_11909 event) {
        var mc = class_310.method_1551();
        // Clicks are left alone while the layout is being arranged so AhLayout can handle them;
        // only button 0 counts, and the screen must expose its geometry through SettingsButton.Geo
        // so the rectangle matches the one render drew.
        if (AhLayout.editing() || mc.field_1755 != cs || !OpcoreConfig.ahHistoryEnabled || !isAh(cs)
                || !(cs instanceof SettingsButton.Geo geo) || event.method_74245() != 0) return false;
        int[] r = rect(mc, geo.opcore$left(), geo.opcore$top(), geo.opcore$w());
        double x = event.comp_4798(), y = event.comp_4799();
        if (x < r[0] || x >= r[0] + r[2] || y < r[1] || y >= r[1] + r[3]) return false;
        mc.method_1507(new AhHistoryScreen(cs));
        // Returning true consumes the click.
        return true;
    }
}
