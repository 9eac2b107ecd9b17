/*
 * Applies the same background skip to nine further container screen classes. The two blit
 * overloads called from their background-render method are redirected. Each wrapper drops the call
 * when the inventory theme reports that it covers this screen's background; otherwise it forwards
 * every argument unchanged. There is no sprite redirect here, so a background drawn through the
 * sprite call is still drawn in these screens.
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

/** Weitere Container-Screens: der Vanilla-Hintergrund entfällt, wenn das Theme ihn überdeckt. */
@Environment(EnvType.CLIENT)
@Mixin(targets = {
        "net/minecraft/class_494",
        "net/minecraft/class_3979",
        "net/minecraft/class_3934",
        "net/minecraft/class_472",
        "net/minecraft/class_489",
        "net/minecraft/class_488",
        "net/minecraft/class_480",
        "net/minecraft/class_466",
        "net/minecraft/class_8898"
})
public abstract class MoreBgMixin {

    @Redirect(method = "method_2389",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
                              + "Lnet/minecraft/class_2960;IIFFIIII)V"),
              require = 0)
    private void opcore$skipBg10(class_332 g, RenderPipeline p, class_2960 t,
                                 int x, int y, float u, float v, int w, int h, int tw, int th) {
        // The theme is asked on each redirected call rather than once per screen, so the decision
        // reflects the theme's answer at draw time.
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_25290(p, t, x, y, u, v, w, h, tw, th);
    }

    // This redirect handles the overload with separate region size (rw, rh) and texture size (tw,
    // th); the forwarded call keeps the same argument order.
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
}
