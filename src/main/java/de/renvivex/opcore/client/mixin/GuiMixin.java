/*
 * Runs at the start of the HUD's overlay-message method. Each action-bar message goes first to the
 * job tracker and then to the warnings. The vanilla display is dropped only when the job tracker
 * asks for it.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.JobTracker;
import de.renvivex.opcore.client.Warnings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Leitet Actionbar-Meldungen an Job-Tracker und Warnungen weiter und blendet sie bei Bedarf aus. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {

    @Inject(method = "method_1758", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$onOverlayMessage(class_2561 message, boolean tinted, CallbackInfo ci) {
        JobTracker.onGuiOverlay(message);
        Warnings.onMessage(message);
        // This check comes after both consumers have seen the message, so a hidden message is
        // still tracked and still checked for warnings.
        if (JobTracker.shouldHide(message)) ci.cancel();
    }
}
