/*
 * Before each recipe-book tab button renders, draws the themed tab background at the widget's
 * position. It passes a selection flag and a further widget state, and the vanilla render then
 * continues. The selection flag comes from a reflected field that is searched for once and cached
 * in static fields shared by all tabs.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.InventoryTheme;

import java.lang.reflect.Field;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_512;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Zeichnet den Hintergrund der Rezeptbuch-Reiter im Theme. Ob ein Reiter gewählt ist,
 *  wird per Reflection aus einem boolean-Feld der Klassenhierarchie gelesen. */
@Environment(EnvType.CLIENT)
@Mixin(class_512.class)
public abstract class RecipeTabMixin {

    /**
     * Holds the field the search found. It is null when nothing matched, and then every tab reads
     * as not selected.
     */
    private static Field opcore$selField;
    /**
     * Set before searching, so a failed or empty search is not repeated on later frames.
     */
    private static boolean opcore$selSearched;

    @Inject(method = "method_48579", at = @At("HEAD"), require = 0)
    private void opcore$tabBg(class_332 g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        class_339 w = (class_339) (Object) this;
        InventoryTheme.recipeTab(g, w.method_46426(), w.method_46427(), opcore$selected(), w.method_25367());
    }

    /** Sucht einmalig ein boolean-Feld mit "statetriggered" oder "selected" im Namen und liest es. */
    private boolean opcore$selected() {
        try {
            if (!opcore$selSearched) {
                opcore$selSearched = true;
                // Walks from the runtime class up through its superclasses and stops at the first
                // match, so a field in a subclass wins over a similar name higher up.
                for (Class<?> c = this.getClass(); c != null && opcore$selField == null; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() != boolean.class) continue;
                        String n = f.getName().toLowerCase(Locale.ROOT);
                        if (n.contains("statetriggered") || n.contains("selected")) {
                            f.setAccessible(true);
                            opcore$selField = f;
                            break;
                        }
                    }
                }
                Opcore.LOGGER.info("[OPCore] Rezeptbuch-Reiter: Auswahl-Feld = {}", opcore$selField);
            }
            // Any reflection failure yields false instead of disturbing rendering.
            return opcore$selField != null && opcore$selField.getBoolean(this);
        } catch (Throwable t) { return false; }
    }
}
