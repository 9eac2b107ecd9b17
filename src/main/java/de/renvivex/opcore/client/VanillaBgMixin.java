/*
 * Intercepts the background texture draws in method_2389 of each listed screen class and drops
 * them whenever InventoryTheme.coversBg says OPCore paints that screen itself. Otherwise it makes
 * the original call with the same arguments.
 */
package de.renvivex.opcore.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3802;
import net.minecraft.class_465;
import net.minecraft.class_479;
import net.minecraft.class_486;
import net.minecraft.class_4894;
import net.minecraft.class_490;
import net.minecraft.class_491;
import net.minecraft.class_492;
import net.minecraft.class_495;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Blendet den vanilligen Hintergrund der Ziel-Screens aus, wenn OPCore dort
 * eigene Nachbildungen zeichnet ({@link InventoryTheme#coversBg}). Andernfalls
 * bleibt der Original-Look bestehen.
 */
@Environment(EnvType.CLIENT)
@Mixin({class_490.class, class_479.class, class_3802.class, class_495.class, class_4894.class, class_492.class,
        class_491.class, class_486.class})
public abstract class VanillaBgMixin {

    // Handles the 10-argument draw overload. require = 0 lets a screen that lacks this call load
    // without error, and the double cast through Object turns the mixin instance into the screen
    // it is applied to.
    @Redirect(method = "method_2389", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    private void opcore$skipBg10(class_332 g, RenderPipeline p, class_2960 id, int x, int y,
            float u, float v, int w, int h, int tw, int th) {
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_25290(p, id, x, y, u, v, w, h, tw, th);
    }

    // Same rule for the 12-argument overload, which takes two extra ints before the texture size.
    @Redirect(method = "method_2389", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIII)V"))
    private void opcore$skipBg12(class_332 g, RenderPipeline p, class_2960 id, int x, int y,
            float u, float v, int w, int h, int rw, int rh, int tw, int th) {
        if (InventoryTheme.coversBg((class_465<?>) (Object) this)) return;
        g.method_25302(p, id, x, y, u, v, w, h, rw, rh, tw, th);
    }
}
