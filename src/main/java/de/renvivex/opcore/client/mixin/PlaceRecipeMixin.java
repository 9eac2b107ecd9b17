/*
 * Before the recipe placement method runs, logs a diagnostic entry and calls EcHub to prepare
 * crafting. The injection never cancels, so placement proceeds afterwards.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.Diag;
import de.renvivex.opcore.client.EcHub;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bereitet das Crafting vor, bevor ein Rezept aus dem Rezeptbuch eingesetzt wird. */
@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public abstract class PlaceRecipeMixin {

    @Inject(method = "method_2912", at = @At("HEAD"), require = 0)
    private void opcore$beforePlaceRecipe(CallbackInfo ci) {
        Diag.log("place-recipe", 20, "Rezeptbuch: Rezept einsetzen angefordert");
        // Because this runs at the head, whatever EcHub prepares is done before vanilla places the
        // recipe.
        EcHub.prepareCrafting();
    }
}
