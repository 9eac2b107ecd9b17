/*
 * Makes method_7680 on the targeted slot class return true for the item class_1802.field_8560 when
 * the slot sits in a class_1661 container at index 39. Every other case falls through to the
 * original check.
 */
package de.renvivex.opcore.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/class_9692")
public abstract class ArmorSlotMixin {

  @Inject(method = "method_7680", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$headItems(net.minecraft.class_1799 stack,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
    net.minecraft.class_1735 self = (net.minecraft.class_1735) (Object) this;
    if (self.field_7871 instanceof net.minecraft.class_1661
        && self.method_34266() == 39
        && stack.method_31574(net.minecraft.class_1802.field_8560)) {
      // Cancels the original method with this result.
      cir.setReturnValue(true);
    }
  }
}
