package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Texteingabefeld, das im eigenen Stil (Ui.field) gezeichnet wird,
 * sofern nicht das Vanilla-Aussehen gewählt ist.
 */
@Environment(EnvType.CLIENT)
public class UiEditBox extends class_342 {
    public UiEditBox(class_327 font, int x, int y, int w, int h, class_2561 message) {
        super(font, x, y, w, h, message);
    }

    @Override
    public void method_48579(class_332 g, int mx, int my, float delta) {
        if (InventoryTheme.useVanilla()) {
            // The flag switched off on the custom path below is turned back on so the vanilla look
            // stays intact.
            method_1858(true);
            super.method_48579(g, mx, my, delta);
            return;
        }
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean over = mx >= x && mx < x + w && my >= y && my < y + h;
        Ui.field(g, x, y, w, h, method_25370(), over);

        method_1858(false);
        // Bounds kurz einrücken, damit der Vanilla-Text im eigenen Feld sitzt; danach zurücksetzen.
        method_46421(x + 5);
        // With h = 18 the text sits 5 px below the top.
        method_46419(y + (h - 8) / 2);// Text vertikal mittig
        method_25358(w - 10);
        // finally restores the bounds even if drawing throws; otherwise the box would shift 5 px
        // on every frame.
        try {
            super.method_48579(g, mx, my, delta);
        } finally {
            method_46421(x);
            method_46419(y);
            method_25358(w);
        }
    }
}
