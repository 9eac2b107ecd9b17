/*
 * Replaces the crafting label in the player inventory screen's label method with one in the
 * theme's colour. It cancels the whole method and draws only this one title at y = 7, without
 * shadow. The vanilla method runs untouched in vanilla style or when the menu has fewer than 46
 * slots.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.Diag;
import de.renvivex.opcore.client.InventoryTheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class InventoryLabelMixin {

    /** Ersetzt die Crafting-Beschriftung durch eine in der Theme-Farbe; im Vanilla-Stil bleibt sie unverändert. */
    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$craftLabel(class_332 g, int mx, int my, CallbackInfo ci) {
        class_465<?> self = (class_465<?>) (Object) this;
        // Both conditions must pass before anything is cancelled; otherwise all vanilla labels
        // stay.
        if (InventoryTheme.useVanilla() || self.method_17577().field_7761.size() < 46) return;
        ci.cancel();
        class_327 f = class_310.method_1551().field_1772;
        class_2561 title = class_2561.method_43471("container.crafting");
        // Centres the title in a 49-pixel area starting at x = 94. A 29-pixel-wide text gives 94 +
        // (49 - 29) / 2 = 104, and integer division rounds odd remainders down.
        int titleX = 94 + (49 - f.method_27525(title)) / 2;
        int c = InventoryTheme.craftLabelRgbLive();
        Diag.log("craft-label", 3, "Crafting-Beschriftung: Farbe " + Integer.toHexString(c));
        g.method_51439(f, title, titleX, 7, c, false);
    }
}
