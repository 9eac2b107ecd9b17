/*
 * Runs when the item stack's tooltip-image lookup returns. Only if that result is empty does it
 * ask the slot tooltip for an image built from this stack, and it substitutes that image when one
 * exists.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.SlotTooltip;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_5632;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Liefert ein eigenes Tooltip-Bild, wenn das Item noch keines hat. Ein vorhandenes
 *  Tooltip bleibt unangetastet. */
@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class ItemStackMixin {

    @Inject(method = "method_32347", at = @At("RETURN"), cancellable = true, require = 0)
    private void opcore$slots(CallbackInfoReturnable<Optional<class_5632>> cir) {
        if (cir.getReturnValue().isPresent()) return;                 // vorhandenes Tooltip hat Vorrang
        Optional<class_5632> mine = SlotTooltip.forStack((class_1799) (Object) this);
        // An empty answer from the slot tooltip leaves the original empty Optional in place
        // instead of replacing it.
        if (mine.isPresent()) cir.setReturnValue(mine);
    }
}
