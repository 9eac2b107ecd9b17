package de.renvivex.opcore.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import de.renvivex.opcore.client.InventoryTheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Unterdrückt Blits von Container-Texturen, die das Theme selbst ersetzt. require=0,
 *  damit eine fehlende Überladung nie zu einem Fehler führt. */
@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GuiBlitMixin {

    // blit(RenderPipeline, id, int x, int y, float u, float v, int w, int h, int tw, int th)
    @Inject(method = "method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
            + "Lnet/minecraft/class_2960;IIFFIIII)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$skip10(RenderPipeline pipeline, class_2960 id, int x, int y,
                               float u, float v, int w, int h, int tw, int th, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole blit. The check looks only at the texture id, so
        // every caller drawing that texture through this overload is affected, whatever screen it
        // comes from.
        if (InventoryTheme.skipContainerTexture(id)) ci.cancel();
    }

    // blit(RenderPipeline, id, int x, int y, float u, float v, int w, int h, int rw, int rh, int tw, int th)
    @Inject(method = "method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
            + "Lnet/minecraft/class_2960;IIFFIIIIII)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$skip12(RenderPipeline pipeline, class_2960 id, int x, int y,
                               float u, float v, int w, int h, int rw, int rh, int tw, int th,
                               CallbackInfo ci) {
        // The same rule applies to the overload with a separate region size. Both overloads have
        // to agree, or a texture drawn through the other one would still appear.
        if (InventoryTheme.skipContainerTexture(id)) ci.cancel();
    }
}
