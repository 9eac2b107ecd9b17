/*
 * Filters slot clicks at the game-mode level with priority 5000, so locks also apply to clicks
 * that do not come through the container screen hook. The slot is looked up in the player's open
 * menu only if the container id matches and the index is in range. A ctrl+field_7790 click that
 * SlotLock accepts is cancelled, and a field_7795 click on a locked slot is cancelled. Any error
 * is ignored and the click goes ahead unchanged.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.SlotLock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(value = net.minecraft.class_636.class, priority = 5000)
public abstract class GameModeClickMixin {

  @Inject(method = "method_2906", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$slotLock(int containerId, int slotId, int button,
      net.minecraft.class_1713 type, net.minecraft.class_1657 player,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    try {
      // A click aimed at a different container id than the open menu is passed through untouched.
      if (player == null || player.field_7512 == null
          || player.field_7512.field_7763 != containerId) return;
      net.minecraft.class_1703 menu = player.field_7512;
      // Negative ids, such as clicks outside the window, and ids past the slot list are ignored
      // rather than indexed.
      if (slotId < 0 || slotId >= menu.field_7761.size()) return;
      net.minecraft.class_1735 slot = menu.field_7761.get(slotId);
      if (type == net.minecraft.class_1713.field_7790
          && (SlotLock.ctrlDown()) && SlotLock.onCtrlClick(slot)) {
        ci.cancel();
        return;
      }
      if (type == net.minecraft.class_1713.field_7795 && SlotLock.isLocked(slot)) {
        ci.cancel();
      }
    } catch (Throwable t) {
    }
  }

}
