package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Faengt Slot-Klicks ab, bevor sie an den Server gehen:
 *  - jeder Klick geht an MarktDump
 *  - Ctrl+Klick geht an SlotLock und wird abgebrochen, wenn SlotLock ihn behandelt
 *  - Wegwerfen aus gesperrten Slots wird abgebrochen
 */
@Environment(EnvType.CLIENT)
@Mixin(value = net.minecraft.class_636.class, priority = 5000)
public abstract class GameModeClickMixin {

    /**
     * With require = 0 a missing target method does not stop loading; this handler is then simply
     * never called.
     */
    @Inject(method = "method_2906", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$slotLock(int containerId, int slotId, int button,
                                 net.minecraft.class_1713 type, net.minecraft.class_1657 player, CallbackInfo ci) {
        try {
            if (player == null || player.field_7512 == null
                    || player.field_7512.field_7763 != containerId) return; // anderer Container

            net.minecraft.class_1703 menu = player.field_7512;

            // Negative or out-of-range ids return early, so MarktDump and SlotLock only ever see
            // real slots.
            if (slotId < 0 || slotId >= menu.field_7761.size()) return;
            net.minecraft.class_1735 slot = menu.field_7761.get(slotId);

            MarktDump.onClick(slot, type, button);

            // This runs after MarktDump, so even a Ctrl-click that gets cancelled has already been
            // reported there.
            if (type == net.minecraft.class_1713.field_7790 && SlotLock.ctrlDown()
                    && SlotLock.onCtrlClick(slot)) {
                ci.cancel();
                return;
            }

            // gesperrte Slots nicht wegwerfen
            if (type == net.minecraft.class_1713.field_7795 && SlotLock.isLocked(slot)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Klick im Fehlerfall normal durchlassen
        }
    }
}
