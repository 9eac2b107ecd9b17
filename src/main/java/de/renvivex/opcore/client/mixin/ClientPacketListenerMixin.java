/*
 * Adds three HEAD hooks to the client packet listener. Action-bar text is shown to JobTracker and
 * may then be suppressed. Outgoing commands can be vetoed by CommandGuard. Open-screen packets can
 * be taken over by EcHub. Each hook cancels only when its helper says so, and require = 0 lets
 * loading continue if a target is absent.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.CommandGuard;
import de.renvivex.opcore.client.EcHub;
import de.renvivex.opcore.client.JobTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_634.class)
public abstract class ClientPacketListenerMixin {

  /**
   * Two method names are listed so that either naming matches the handler.
   */
  @Inject(method = {"handleSetActionBarText", "method_34076"}, at = @At("HEAD"),
      cancellable = true, require = 0)
  private void opcore$onActionBarPacket(net.minecraft.class_5894 packet,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    // Both packet hooks return at once unless method_18854 is true, so the helpers never see
    // packets otherwise.
    if (!net.minecraft.class_310.method_1551().method_18854()) return;
    net.minecraft.class_2561 s = packet.comp_2279();
    // The tracker is fed before the hide check, so suppressed messages are still recorded.
    JobTracker.onPacket(s);
    if (JobTracker.shouldHide(s)) {
      ci.cancel();
    }
  }

  @Inject(method = "method_45730", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$onSendCommand(String command,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    // A cancelled command is never sent.
    if (!CommandGuard.allow(command)) ci.cancel();
  }

  @Inject(method = "method_17587", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$onOpenScreen(net.minecraft.class_3944 packet,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    if (!net.minecraft.class_310.method_1551().method_18854()) return;
    // Passes the packet's three values to EcHub; true means EcHub handled the open itself and the
    // vanilla screen is not opened.
    if (EcHub.onOpenScreen(packet.method_17592(), packet.method_17593(),
        packet.method_17594())) {
      ci.cancel();
    }
  }
}
