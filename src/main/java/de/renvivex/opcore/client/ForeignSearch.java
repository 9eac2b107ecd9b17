/*
 * Hides text boxes that other mods add to inventory screens that OPCore styles itself. On each
 * screen init, a class_465 screen that passes ours and is not in vanilla mode gets its boxes
 * listed and logged once. It then gets render hooks that call hide on every frame. Each call to
 * hide runs find again, so boxes added after init are caught too. The reflected field list is
 * computed once per screen class and kept in FIELDS.
 */
package de.renvivex.opcore.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Blendet Suchfelder fremder Mods in den Inventarbildschirmen aus, die OPCore selbst gestaltet.
 * Suchfelder aus Minecraft selbst bleiben unberuehrt.
 */
@Environment(EnvType.CLIENT)
public final class ForeignSearch {

    private ForeignSearch() {}

    /**
     * The two exclusions are checked first, so a screen whose method_17577 is a class_1728 or
     * class_1706 is rejected even when InventoryTheme.isGeneric would accept it.
     */
    private static boolean ours(net.minecraft.class_465<?> handled) {
        // Handelsfenster auslassen
        if (handled.method_17577() instanceof net.minecraft.class_1728) return false;
        // Amboss auslassen
        if (handled.method_17577() instanceof net.minecraft.class_1706) return false;
        return handled instanceof net.minecraft.class_476
                || handled instanceof net.minecraft.class_495
                || handled instanceof net.minecraft.class_490
                || InventoryTheme.isGeneric(handled);
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof net.minecraft.class_465<?> handled)) return;
            if (!ours(handled)) return;
            // bei Vanilla-Darstellung bleibt die fremde Suche
            if (InventoryTheme.useVanilla()) return;

            List<net.minecraft.class_342> boxes = find(handled);
            // The log key holds the screen class name, so each screen class gets its own entry.
            // Only the first box's class and position are reported, next to the total count.
            Diag.log("foreign-search-" + handled.getClass().getSimpleName(), 4,
                    "Fremdes Suchfeld in " + handled.getClass().getSimpleName() + ": "
                            + boxes.size() + " gefunden"
                            + (boxes.isEmpty() ? "" : " (" + boxes.get(0).getClass().getName()
                            + " @" + boxes.get(0).method_46426() + "," + boxes.get(0).method_46427() + ")"));
            // The hooks are registered on this screen instance only. Hiding both before and after
            // drawing resets a box that other code re-enabled between frames or during the render
            // pass.
            ScreenEvents.beforeRender(screen).register((s, ctx, mx, my, dt) -> hide(handled));
            ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) -> hide(handled));
        });
    }

    /**
     * This name check is needed even though find filters too: find's removeIf runs before the
     * reflection pass, so Minecraft-owned boxes reached through fields can still be in the list.
     */
    private static void hide(net.minecraft.class_465<?> handled) {
        for (net.minecraft.class_342 b : find(handled)) {
            // Felder aus Minecraft selbst nicht anfassen
            if (b.getClass().getName().startsWith("net.minecraft.")) continue;
            // Sichtbarkeit und Fokus entziehen, vor und nach dem Rendern
            if (b.field_22764) b.field_22764 = false;
            // The flags are written only when they are set, so boxes that are already hidden and
            // unfocused are left alone.
            if (b.method_25370()) b.method_25365(false);
        }
    }

    /** Pro Bildschirmklasse gemerkte Felder vom Typ EditBox. */
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /**
     * Builds the list in two passes, first the screen's children, then any class_342 held in
     * fields. The contains checks keep a box that shows up in both passes from being listed twice.
     */
    private static List<net.minecraft.class_342> find(net.minecraft.class_465<?> handled) {
        List<net.minecraft.class_342> out = new ArrayList<>();
        try {
            for (net.minecraft.class_364 child : handled.method_25396()) {
                if (child instanceof net.minecraft.class_342 box && !out.contains(box)) out.add(box);
            }
            // Felder aus Minecraft selbst aussortieren
            out.removeIf(b -> b.getClass().getName().startsWith("net.minecraft."));
            // zusaetzlich per Reflexion in den Feldern des Bildschirms suchen
            List<Field> fields = FIELDS.computeIfAbsent(handled.getClass(), c -> {
                List<Field> list = new ArrayList<>();
                // The walk stops before class_437 and Object, so fields declared there and above
                // are never scanned.
                for (Class<?> k = c; k != null && k != net.minecraft.class_437.class && k != Object.class;
                     k = k.getSuperclass()) {
                    for (Field fl : k.getDeclaredFields()) {
                        // Only fields whose declared type is class_342 or a subtype match. A box
                        // stored in a field of a wider type is found only if it is also a child.
                        if (net.minecraft.class_342.class.isAssignableFrom(fl.getType())) {
                            try {
                                // If setAccessible throws, the field is left out of the cached
                                // list for good.
                                fl.setAccessible(true);
                                list.add(fl);
                            } catch (Throwable ignored) {
                                // nicht zugreifbar, auslassen
                            }
                        }
                    }
                }
                return list;
            });
            for (Field f : fields) {
                try {
                    // A null value or one of another type fails the pattern and is skipped.
                    if (f.get(handled) instanceof net.minecraft.class_342 box && !out.contains(box)) out.add(box);
                } catch (Throwable ignored) {
                    // Zugriff verweigert, auslassen
                }
            }
        } catch (Throwable ignored) {
            // im Fehlerfall gilt, was bisher gefunden wurde
        }
        // Any failure part way through still returns the boxes gathered up to that point.
        return out;
    }
}
