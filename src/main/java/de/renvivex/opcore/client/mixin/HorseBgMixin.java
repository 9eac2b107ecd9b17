/*
 * Redirects the background draw calls inside the background-render method of two screen classes.
 * The two blit overloads and the sprite draw are each replaced by a wrapper that asks the
 * inventory theme whether it covers this screen's background. When it does, the call is dropped;
 * otherwise the original call is forwarded with every argument unchanged. Because of require = 0,
 * a redirect that finds no matching call stays unapplied without failing.
 */
package de.renvivex.opcore.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import de.renvivex.opcore.client.InventoryTheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lässt den Vanilla-Hintergrund dieser Screens weg, wenn das Theme ihn überdeckt. */
@Environment(EnvType.CLIENT)
@Mixin(targets = {"net/minecraft/class_491", "net/minecraft/class_12348"})
public abstract class HorseBgMixin {

    @Redirect(method = "method_2389",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
                              + "Lnet/minecraft/class_2960;IIFFIIII)V"),
              require = 0)
    private void opcore$skipBg10(class_332 g, RenderPipeline p, class_2960 t,
                                 int x, int y, float u, float v, int w, int h, int tw, int th) {
        // The cast through Object is needed because the mixin class is not a container-screen
        // subtype at compile time; at runtime this is the target screen.
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_25290(p, t, x, y, u, v, w, h, tw, th);
    }

    // This redirect handles the overload with separate region size (rw, rh) and texture size (tw,
    // th), forwarding them in the same order.
    @Redirect(method = "method_2389",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/class_332;method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
                              + "Lnet/minecraft/class_2960;IIFFIIIIII)V"),
              require = 0)
    private void opcore$skipBg12(class_332 g, RenderPipeline p, class_2960 t,
                                 int x, int y, float u, float v, int w, int h, int rw, int rh,
                                 int tw, int th) {
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_25302(p, t, x, y, u, v, w, h, rw, rh, tw, th);
    }

    // The sprite variant covers a background drawn from an id with only position and size, without
    // texture coordinates.
    @Redirect(method = "method_2389",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
                              + "Lnet/minecraft/class_2960;IIII)V"),
              require = 0)
    private void opcore$skipSprite(class_332 g, RenderPipeline p, class_2960 t,
                                   int x, int y, int w, int h) {
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_52706(p, t, x, y, w, h);
    }
}
