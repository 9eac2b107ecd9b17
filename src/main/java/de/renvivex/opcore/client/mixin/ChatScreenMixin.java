/*
 * Calls ChatColorPreview.draw at the end of the chat screen's render. Because it runs last, the
 * preview is painted over everything the screen itself drew.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.ChatColorPreview;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_408.class)
public abstract class ChatScreenMixin {
  @Inject(method = "method_25394", at = @At("TAIL"), require = 0)
  private void opcore$colorPreview(net.minecraft.class_332 g, int mx, int my,
      float delta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    ChatColorPreview.draw((net.minecraft.class_437) (Object) this, g);
  }
}
