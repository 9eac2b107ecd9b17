/*
 * Runs before every class_339 widget renders. class_4185 instances go to UiRestyle.draw and
 * class_357 instances to UiRestyle.drawSlider. The hook cannot cancel, so vanilla rendering still
 * follows.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.UiRestyle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_339.class)
public abstract class ButtonStyleMixin {

  @Inject(method = "method_25394", at = @At("HEAD"), require = 0)
  private void opcore$style(net.minecraft.class_332 g, int mx, int my,
      float delta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    var self = (Object) this;
    if (self instanceof net.minecraft.class_4185 b) {
      // Only sets the flag when draw reports it drew; nothing here resets it.
      if (UiRestyle.draw(b, g, mx, my)) UiRestyle.hooked = true;
    } else if (self instanceof net.minecraft.class_357 s) {
      UiRestyle.drawSlider(s, g, mx, my);
    }
  }
}
