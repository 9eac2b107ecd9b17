/*
 * Passes every overlay message to JobTracker and Warnings, then cancels the display when
 * JobTracker.shouldHide says so.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reicht Actionbar-Meldungen an JobTracker und Warnings weiter; JobTracker kann sie ausblenden.
 */
@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_329.class)
public abstract class GuiMixin {

    @Inject(method = "method_1758", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$onOverlayMessage(net.minecraft.class_2561 message, boolean animate, CallbackInfo ci) {
        // Both listeners run before the cancel check, so they also see messages that end up
        // hidden. With require = 0, a missing target does not stop the game from loading.
        JobTracker.onGuiOverlay(message);
        Warnings.onMessage(message);
        if (JobTracker.shouldHide(message)) ci.cancel();
    }
}
