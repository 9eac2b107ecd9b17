/*
 * Adjusts the recipe book's computed offset after vanilla returns it, and logs the first time the
 * adjustment applies.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.Opcore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_507;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Verschiebt das Ergebnis der Positionsberechnung um 8 Pixel, wenn das Rezeptbuch
 *  bei voller Breite deutlich neben der Mitte liegt. */
@Environment(EnvType.CLIENT)
@Mixin(class_507.class)
public abstract class RecipeBookPosMixin {

    /**
     * This flag is static, so the info line is written once per session, across all recipe book
     * instances.
     */
    private static boolean logged;

    @Inject(method = "method_2595", at = @At("RETURN"), cancellable = true, require = 0)
    private void opcore$shift(int screenWidth, int imageWidth, CallbackInfoReturnable<Integer> cir) {
        int left = (screenWidth - imageWidth) / 2;
        // Here left is the plain centred position. For example, a width of 400 gives (400 - 192) /
        // 2 = 104; a returned 190 exceeds that by 86, which is more than 10, so 198 is returned.
        // Any other image width is left alone.
        if (imageWidth == 192 && cir.getReturnValue() - left > 10) {
            if (!logged) {
                logged = true;
                Opcore.LOGGER.info("[OPCore] Rezeptbuch-Versatz aktiv");
            }
            cir.setReturnValue(cir.getReturnValue() + 8);
        }
    }
}
