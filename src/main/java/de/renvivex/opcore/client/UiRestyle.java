/*
 * Repaints buttons and sliders in the Ui style, but only on screens whose class lives under
 * de.renvivex.opcore; other screens stay vanilla. draw and drawSlider report whether they painted,
 * so a caller can fall back to the vanilla look. While hooked is false, register instead paints
 * buttons over each finished frame. Any error is logged through Diag and treated as not painted.
 */
package de.renvivex.opcore.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Zeichnet Knöpfe und Regler in OPCore-Oberflächen im eigenen Stil. */
@Environment(EnvType.CLIENT)
public final class UiRestyle {
    private UiRestyle() {}

    /** Nur Oberflächen aus dem eigenen Paket. */
    private static boolean ours(class_437 s) {
        // Any class name under that prefix counts, subpackages included.
        return s.getClass().getName().startsWith("de.renvivex.opcore.");
    }

    /** Ist der direkte Hook aktiv, entfällt das nachträgliche Übermalen in register(). */
    public static volatile boolean hooked = false;

    /** true = der Knopf wurde im eigenen Stil gezeichnet. */
    public static boolean draw(class_4185 b, class_332 g, int mx, int my) {
        try {
            class_310 mc = class_310.method_1551();
            class_437 sc = mc.field_1755;
            // The decision follows the current screen, not the widget's owner.
            if (sc == null || !ours(sc)) return false;// fremde Oberflächen unverändert
            // Hidden buttons, the vanilla theme, and buttons smaller than 8×8 fall back to
            // vanilla, with method_25350 set back to 1f to undo the 0f an earlier styled draw may
            // have left.
            if (!b.field_22764 || InventoryTheme.useVanilla() || b.method_25368() < 8 || b.method_25364() < 8) {
                b.method_25350(1f);
                return false;
            }
            String ms = b.method_25369().getString();
            // AN/AUS-Knöpfe als Schalter zeichnen.
            if ((ms.equals("AN") || ms.equals("AUS")) && b.method_25368() >= 30) {
                boolean ov = mx >= b.method_46426() && mx < b.method_46426() + b.method_25368()
                        && my >= b.method_46427() && my < b.method_46427() + b.method_25364();
                Ui.toggle(g, mc.field_1772, b.method_46426(), b.method_46427(), b.method_25368(), b.method_25364(),
                        ms.equals("AN"), ov || b.method_25370(), b.field_22763);
                b.method_25350(0f);
                return true;
            }
            // A button that Ui.marked reports is drawn selected and counted as active even when
            // field_22763 is false.
            boolean sel = Ui.marked(b);
            boolean over = mx >= b.method_46426() && mx < b.method_46426() + b.method_25368()
                    && my >= b.method_46427() && my < b.method_46427() + b.method_25364();
            Ui.button(g, mc.field_1772, b.method_46426(), b.method_46427(), b.method_25368(), b.method_25364(),
                    b.method_25369(), over || b.method_25370(), b.field_22763 || sel, sel, false);
            b.method_25350(0f);
            return true;
        } catch (Throwable t) {
            // Failures are logged under a fixed key; returning false lets the caller draw vanilla.
            Diag.log("ui-restyle-err", 3, "Knopf-Stil Fehler: " + t);
            return false;
        }
    }

    /** Erstes nicht-statisches double-Feld des Reglers, per Reflection gefunden. */
    private static Field sliderValueField;

    /**
     * Caches the field on first success.
     */
    private static double sliderValue(class_357 s) {
        try {
            if (sliderValueField == null) {
                // Only fields declared directly on class_357 are searched and the first match is
                // used; if none matches, the field stays null, getDouble throws and the result is
                // 0.0.
                for (Field f : class_357.class.getDeclaredFields()) {
                    if (f.getType() == double.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        sliderValueField = f;
                        break;
                    }
                }
            }
            return sliderValueField.getDouble(s);
        } catch (Throwable t) {
            return 0.0;
        }
    }

    /** true = der Regler wurde im eigenen Stil gezeichnet. */
    public static boolean drawSlider(class_357 s, class_332 g, int mx, int my) {
        try {
            class_310 mc = class_310.method_1551();
            class_437 sc = mc.field_1755;
            if (sc == null || !ours(sc)) return false;
            // Sliders need at least 20 px width, more than buttons.
            if (!s.field_22764 || InventoryTheme.useVanilla() || s.method_25368() < 20 || s.method_25364() < 8) {
                s.method_25350(1f);
                return false;
            }
            boolean over = mx >= s.method_46426() && mx < s.method_46426() + s.method_25368()
                    && my >= s.method_46427() && my < s.method_46427() + s.method_25364();
            Ui.slider(g, mc.field_1772, s.method_46426(), s.method_46427(), s.method_25368(), s.method_25364(),
                    sliderValue(s), s.method_25369(), over || s.method_25370(), s.field_22763);
            s.method_25350(0f);
            return true;
        } catch (Throwable t) {
            Diag.log("ui-slider-err", 3, "Regler-Stil Fehler: " + t);
            return false;
        }
    }

    public static void register() {
        // Knöpfe eigener Oberflächen nach dem Rendern übermalen, solange kein Hook aktiv ist.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!ours(screen)) return;
            ScreenEvents.afterRender(screen).register((sc, g, mx, my, d) -> {
                // Checked every frame, so setting hooked stops the overpaint immediately.
                if (hooked) return;
                for (class_364 c : sc.method_25396()) {
                    // Skips hidden buttons and those with empty labels; sliders are not
                    // overpainted on this path.
                    if (c instanceof class_4185 b && !b.method_25369().getString().isEmpty() && b.field_22764) {
                        draw(b, g, mx, my);
                    }
                }
            });
        });
    }
}
