/*
 * Cancels class_476's method_2389 background drawing whenever InventoryTheme.isChestScreen accepts
 * the screen, and leaves other screens unchanged.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.InventoryTheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_476.class)
public abstract class ChestBgMixin {

  @Inject(method = "method_2389", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$skipVanillaBg(net.minecraft.class_332 graphics, float partialTick,
      int mouseX, int mouseY,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    // The cast through Object is needed because the mixin class is not a subtype of the target at
    // compile time.
    if (InventoryTheme.isChestScreen((net.minecraft.class_465<?>) (Object) this)) {
      ci.cancel();
    }
  }
}
