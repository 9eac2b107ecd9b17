/*
 * Hooks the end of the HUD render method and passes its graphics context and tick counter to the
 * job tracker's top-layer renderer.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.JobTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Job-HUD: TAIL auf dem HUD-Rendern, damit es über dem übrigen HUD liegt.
 * Fehler beim Zeichnen werden verschluckt.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_329.class, priority = 5000)
public abstract class JobHudTopMixin {

    /**
     * The priority of 5000, above the mixin default of 1000, orders this mixin relative to others
     * that target the HUD class.
     */
    @Inject(method = "method_1753", at = @At("TAIL"), require = 0)
    private void opcore$jobTop(class_332 g, class_9779 tickCounter, CallbackInfo ci) {
        // Catching Throwable keeps any error from the job HUD from propagating out of the HUD
        // render call.
        try { JobTracker.renderTop(g, tickCounter); } catch (Throwable ignored) {}
    }
}
