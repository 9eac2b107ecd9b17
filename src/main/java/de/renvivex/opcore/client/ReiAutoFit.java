package de.renvivex.opcore.client;

import java.lang.reflect.Method;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * Passt die REI-Item-Liste an: beim Öffnen eines Container-Screens oder wenn sich Fenster-Größe
 * bzw. GUI-Skalierung geändert haben, wird REI nach einer kurzen Einschwingzeit von einigen Ticks
 * neu berechnet. Pro Änderung genau EIN queueReloadOverlay (asynchron).
 */
@Environment(EnvType.CLIENT)
public final class ReiAutoFit {

    private static boolean hasRei;
    private static int lastW = -1, lastH = -1, lastScale = -1;
    private static class_437 lastScreen;
    private static int settle = 0;

    private ReiAutoFit() {}

    /**
     * Set by the first exception and never cleared. The adjustment stays off for the rest of the
     * session, and the error is logged only once.
     */
    private static boolean broken = false;

    public static void register() {
        hasRei = FabricLoader.getInstance().isModLoaded("roughlyenoughitems");
        if (!hasRei) return;
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (broken) return;
            try { tick(mc); } catch (Throwable t) { broken = true; Diag.log("rei-fit-err", 2, "REI-Anpassung aus: " + t); }
        });
    }

    private static void tick(class_310 mc) {
        class_437 s = mc.field_1755;
        // Leaving container screens forgets the last screen, so reopening the same instance counts
        // as a new screen.
        if (!(s instanceof class_465)) { lastScreen = null; return; }
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        int sc = mc.method_22683().method_4495();

        boolean changed = w != lastW || h != lastH || sc != lastScale;
        // Each new screen, or a size or scale change on the same screen, restarts the countdown.
        // Continuous resizing therefore delays the reload until values stay stable. lastW == -1
        // skips the very first measurement.
        if (s != lastScreen) { lastScreen = s; settle = 3; }              // am Screen genau eine frische Neuberechnung
        else if (changed && lastW != -1) settle = 3;                      // echte Größen-/Skalierungsänderung
        lastW = w; lastH = h; lastScale = sc;

        // After being set to 3, the counter reaches 0 on the second tick after arming, and the
        // reload runs exactly once then. settle > 0 keeps it from going negative.
        if (settle > 0 && --settle == 0) {                                // nach Konvergenz EIN asynchroner Reload
            boolean ok = reload();                                                 // asynchron, greift im nächsten Frame
            Diag.log("rei-fit", 6, "REI neu berechnet (" + (ok ? "ok" : "nicht moeglich") + ") bei GUI "
                    + w + "x" + h + ", Skalierung " + sc + ", Fenster " + s.getClass().getSimpleName());
        }
    }

    // ---- Reflexion gegen REI (kompiliert auch ohne REI im Buildpfad) ----

    private static boolean reload() {
        // REIRuntime.getInstance().getOverlay() → queueReloadOverlay() (asynchron).
        try {
            // Any failure in this lookup chain returns false instead of throwing.
            Class<?> rt = Class.forName("me.shedaniel.rei.api.client.REIRuntime");
            Object inst = rt.getMethod("getInstance").invoke(null);
            Object opt = inst.getClass().getMethod("getOverlay").invoke(inst);
            // A result that is not an Optional, or an empty Optional, means no overlay, so nothing
            // is reloaded.
            if (opt instanceof Optional<?> o && !o.isEmpty()) {
                Object overlay = o.get();
                for (Method m : overlay.getClass().getMethods()) {
                    // Invokes the first public no-argument method with this name. If none exists,
                    // the result is false.
                    if (m.getParameterCount() == 0 && m.getName().equals("queueReloadOverlay")) { m.invoke(overlay); return true; }
                }
                return false;
            }
            return false;
        } catch (Throwable ignored) {
            return false;                                                       // andere REI-Version → kein Reload
        }
    }
}
