/*
 * Reports the index passed to the merchant menu's selection method to the villager auto-trade
 * logic before the menu handles it. The injection never cancels, so vanilla selection proceeds
 * unchanged.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.VillagerAutoTrade;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1728;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Meldet jede Handelsauswahl an den Auto-Handel. */
@Environment(EnvType.CLIENT)
@Mixin(class_1728.class)
public abstract class MerchantSelectMixin {

    @Inject(method = "method_7650", at = @At("HEAD"), require = 0)
    private void opcore$selected(int index, CallbackInfo ci) {
        VillagerAutoTrade.onSelect(index);
    }
}
