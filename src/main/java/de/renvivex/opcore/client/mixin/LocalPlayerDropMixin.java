/*
 * Before the local player drops an item, checks whether the inventory's selected slot index is in
 * the configured set of locked slots. If it is, the method returns false at once and the vanilla
 * drop never runs.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.OpcoreConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gesperrte Slots: ist der gewählte Hotbar-Slot gesperrt, wird das Wegwerfen abgelehnt.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class LocalPlayerDropMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$lockedDrop(boolean fullStack, CallbackInfoReturnable<Boolean> cir) {
        class_746 self = ((class_746) (Object) this);
        if (OpcoreConfig.lockedSlots.contains(self.method_31548().method_67532())) {
            // This applies to both single-item and full-stack drops, because the fullStack flag is
            // never consulted.
            cir.setReturnValue(false);
        }
    }
}
