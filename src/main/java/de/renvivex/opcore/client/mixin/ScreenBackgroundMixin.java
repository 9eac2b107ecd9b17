/*
 * Hooks the screen background render at its head and at its return. At the head, for container
 * screens and the listed mod screens while the client's field_1687 is non-null, it draws a
 * vertical gradient whose alpha scales with the configured opacity. It then draws the settings
 * button and cancels vanilla, unless the setting is 75, in which case vanilla runs. The return
 * hook, reached only without cancellation, passes any screen to the settings button.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.AhSearchScreen;
import de.renvivex.opcore.client.MarketOrderDetailScreen;
import de.renvivex.opcore.client.MarketOrdersScreen;
import de.renvivex.opcore.client.OpcoreConfig;
import de.renvivex.opcore.client.OpcoreSettingsScreen;
import de.renvivex.opcore.client.SearchScreen;
import de.renvivex.opcore.client.SettingsButton;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ersetzt in Container- und eigenen Screens die Hintergrundverdunkelung durch eine,
 * deren Deckkraft der Hintergrundregler bestimmt. Bei 75 % bleibt der Vanilla-Hintergrund.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin {

    @Shadow public int field_22789;
    @Shadow public int field_22790;

    private static boolean opcore$logged;

    private void opcore$fill(class_332 g, int startX, int endX, int opacity) {
        // Alphas scale linearly so that 75 reproduces 192 and 208. At 100, f = 1.333, which gives
        // 256 and 277, both capped to 255. At 0 both are 0 and nothing is drawn. Only the alpha
        // varies over the 0x101010 colour.
        double f = opacity / 75.0;
        int a1 = Math.min(255, (int) Math.round(192 * f));
        int a2 = Math.min(255, (int) Math.round(208 * f));
        if (a1 > 0 || a2 > 0)
            g.method_25296(startX, 0, endX, this.field_22790, (a1 << 24) | 0x101010, (a2 << 24) | 0x101010);
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true, require = 0)
    private void opcore$dim(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        class_437 self = (class_437) (Object) this;
        boolean target = self instanceof class_465<?>
                || self instanceof AhSearchScreen || self instanceof SearchScreen
                || self instanceof MarketOrdersScreen
                || self instanceof MarketOrderDetailScreen
                || self instanceof OpcoreSettingsScreen;
        // Other screens, and this case with the field unset, fall through to vanilla and then to
        // the return hook.
        if (!target || class_310.method_1551().field_1687 == null) return;
        int pct = OpcoreConfig.bgOpacity;
        if (!opcore$logged) { opcore$logged = true;
            Opcore.LOGGER.info("[OPCore] Hintergrund-Regler aktiv ({} %)", pct); }
        if (pct == 75) return; // 75 % entspricht dem Vanilla-Hintergrund
        opcore$fill(g, 0, this.field_22789, pct);
        SettingsButton.drawBehind(g, self, mouseX, mouseY);
        // Cancelling skips both vanilla and the return hook, which is why the button is drawn just
        // before.
        ci.cancel();
    }

    /** Zeichnet den Einstellungsknopf nach dem Vanilla-Hintergrund. */
    @Inject(method = "method_25420", at = @At("RETURN"), require = 0)
    private void opcore$button(class_332 g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        SettingsButton.drawBehind(g, (class_437) (Object) this, mouseX, mouseY);
    }
}
