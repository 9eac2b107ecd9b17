/*
 * Stops the vanilla background texture draws inside method_2389 of the listed screens whenever
 * InventoryTheme.coversBg reports that the theme paints that screen. Two redirects handle the two
 * textured-draw overloads that method may call, one taking ten arguments and one taking twelve.
 * Each asks coversBg first and otherwise forwards every argument unchanged, so the screen looks
 * like vanilla when the theme does not apply.
 */
package de.renvivex.opcore.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import de.renvivex.opcore.client.InventoryTheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3802;
import net.minecraft.class_465;
import net.minecraft.class_479;
import net.minecraft.class_4894;
import net.minecraft.class_490;
import net.minecraft.class_491;
import net.minecraft.class_492;
import net.minecraft.class_495;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Vanilla-Inventar-Hintergründe der Screens, die InventoryTheme abdeckt, nicht
// mitzeichnen (das Theme übernimmt den Look).
@Environment(EnvType.CLIENT)
@Mixin({class_490.class, class_479.class, class_3802.class, class_495.class,
        class_4894.class, class_492.class, class_491.class})
public abstract class VanillaBgMixin {

    // require = 0 lets the mixin load even when a target's method_2389 has no call to this
    // overload. The double cast compiles because the mixin class is unrelated to class_465, and at
    // runtime this is the target screen.
    @Redirect(method = "method_2389", require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    private void opcore$skipBg10(class_332 graphics, RenderPipeline pipeline, class_2960 texture,
                          int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        // method_25290 (10 Argumente)
        if (InventoryTheme.coversBg((class_465)(Object) this)) return;
        // Passing the original arguments through unchanged keeps the draw identical to vanilla
        // when the theme does not cover this screen.
        graphics.method_25290(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    // The twelve-argument variant passes a region size separately from the drawn size, but it is
    // skipped under the same coversBg rule.
    @Redirect(method = "method_2389", require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIII)V"))
    private void opcore$skipBg12(class_332 graphics, RenderPipeline pipeline, class_2960 texture,
                          int x, int y, float u, float v, int width, int height,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // method_25302 (12 Argumente)
        if (InventoryTheme.coversBg((class_465)(Object) this)) return;
        // This is the same pass-through as above, with the two region arguments kept in place.
        graphics.method_25302(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight);
    }
}
