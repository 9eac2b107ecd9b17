/*
 * Registers every item tooltip callback and holds the shared shift, hint and money-format logic.
 * register() starts PriceCache polling, gated on method_1558() being non-null, then adds the
 * market, SwPrices, ShardTooltip and estimated-auction-price callbacks. The last of these resolves
 * a key through KeyResolver and shows avg30d only with enough sales. A separate late-phase
 * callback prints the shift hint that earlier callbacks flagged through the static hintNeeded
 * field during the same tooltip build. money() supplies the German number format with K, M and Mrd
 * suffixes used by several of them.
 */
package de.renvivex.opcore;

import de.renvivex.opcore.client.ItemCatalog;
import de.renvivex.opcore.client.OpcoreConfig;
import de.renvivex.opcore.client.SwPrices;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Zentrale Tooltip-Registrierung: Marktpreis, weitere Bloecke und geschaetzter AH-Preis,
 * Stackpreis per Shift.
 */
@Environment(EnvType.CLIENT)
public final class OpcoreTooltip {

    /**
     * Below this many sales the estimate shows a dash and a progress count such as (3/5 Verkäufe).
     */
    private static final int MIN_SALES = 5;

    private OpcoreTooltip() {}

    /** Shift ueber GLFW-Tasten; Fenster-Handle per Reflexion, bei Fehler gilt Shift als gedrueckt. */
    public static boolean shiftDown() {
        try {
            // The handle is looked up once and kept; while it is 0, each call retries the lookup.
            if (windowHandle == 0L) {
                Object window = class_310.method_1551().method_22683();
                java.lang.reflect.Method m;
                // Tries the handle getter method_4490 first, then "getWindow".
                try { m = window.getClass().getMethod("method_4490"); }
                catch (NoSuchMethodException e) { m = window.getClass().getMethod("getWindow"); }
                windowHandle = (Long) m.invoke(window);
            }
            // Either shift key counts.
            return org.lwjgl.glfw.GLFW.glfwGetKey(windowHandle, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS
                    || org.lwjgl.glfw.GLFW.glfwGetKey(windowHandle, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        } catch (Throwable t) { return true; }
    }

    private static long windowHandle = 0L;

    /** Stackpreis-Zusatz z.B. "(64x: 98,99$)" nur bei Shift, falls so eingestellt. */
    public static boolean showStackPrice() {
        // Stack totals always show when the setting is off, otherwise only while shift is held.
        return !OpcoreConfig.stackPriceShift || shiftDown();
    }

    /**
     * Shared between the callbacks that flag the hint and the late callback; only the late
     * callback clears it.
     */
    private static boolean hintNeeded = false;

    /** Merkt den Shift-Hinweis vor; ausgegeben wird er im spaeten Callback. */
    public static void stackHint(List<class_2561> lines, int count) {
        // Only a flag is set, so several blocks flagging within one tooltip produce a single hint
        // at the end.
        if (count > 1 && !showStackPrice()) hintNeeded = true;
    }

    public static void register() {
        // Preise nur ziehen, solange ein Server-Eintrag aktiv ist
        PriceCache.setActiveCheck(() ->
                class_310.method_1551().method_1558() != null);
        // start() ignores repeat calls, so only one polling thread is ever created.
        PriceCache.start();

        // Hinweis-Callback in einer spaeteren Phase rendern
        class_2960 late = class_2960.method_60655("opcore", "stack_hint_late");
        // Puts the late phase after the default phase, where all the other callbacks are
        // registered, so the hint lands below their lines.
        ItemTooltipCallback.EVENT.addPhaseOrdering(net.fabricmc.fabric.api.event.Event.DEFAULT_PHASE, late);
        ItemTooltipCallback.EVENT.register(late, (stack, context, type, lines) -> {
            if (!hintNeeded) return;
            // Cleared before adding, so the hint appears once per tooltip build.
            hintNeeded = false;
            lines.add(class_2561.method_43470("Shift halten: Stack-Preis")
                    .method_27695(class_124.field_1063, class_124.field_1056));
        });

        // Reihenfolge der Callbacks = Zeilenreihenfolge im Tooltip
        MarketTooltip.register(); // Kauf/Verkauf
        SwPrices.register();
        ShardTooltip.register();
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!OpcoreConfig.tooltipEnabled) return;
            // Checks the lines already present, including those added by earlier callbacks.
            if (isPlayerMade(lines)) return; // eigenhergestellt/modifiziert: keine Marktdaten
            String key = KeyResolver.resolve(stack);
            if (key == null) return;
            PriceCache.Price price = PriceCache.get(key);
            // Server items can resolve without a cache entry and then show nothing.
            if (price == null) return;
            // Example: avg30d 1500, 7 sales, count 64, shift held gives "Geschätzter AH Preis:
            // 1,50K$ (64x: 96,00K$) (7)".
            if (price.avg30d() != null && price.sellCount() >= MIN_SALES) {
                int count = stack.method_7947();
                String hint = " (" + price.sellCount() + ")";
                if (count > 1 && showStackPrice()) {
                    hint = " (" + count + "x: " + money(price.avg30d() * count) + ")" + hint;
                }
                lines.add(line("Geschätzter AH Preis: ", money(price.avg30d()), hint));
                stackHint(lines, count);
            } else {
                // Also reached when avg30d is null despite enough sales, e.g. (7/5 Verkäufe).
                lines.add(line("Geschätzter AH Preis: ", "–",
                        " (" + price.sellCount() + "/" + MIN_SALES + " Verkäufe)"));
            }
        });
    }

    /** Signierte Items, die der Katalog als eigenhergestellt erkennt. */
    private static boolean isPlayerMade(List<class_2561> lines) {
        // Joins every line with spaces and asks ItemCatalog only when "Signiert von" appears
        // anywhere.
        StringBuilder sb = new StringBuilder();
        for (class_2561 t : lines) sb.append(t.getString()).append(' ');
        String t = sb.toString();
        if (!t.contains("Signiert von")) return false;
        return ItemCatalog.playerMade(t);
    }

    private static class_2561 line(String label, String value, String hint) {
        return class_2561.method_43470(label).method_27695(class_124.field_1054, class_124.field_1067)
                .method_10852(class_2561.method_43470(value).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(hint).method_27692(class_124.field_1063));
    }

    /** Geldformat fest deutsch: "1.891,46$", "23,26M$". */
    private static final ThreadLocal<java.text.NumberFormat> MONEY_FMT = ThreadLocal.withInitial(() -> {
        // Locale.GERMAN uses "." for thousands and "," for decimals; two decimals are always
        // shown.
        java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(java.util.Locale.GERMAN);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        return nf;
    });

    public static String money(double v) {
        java.text.NumberFormat nf = MONEY_FMT.get();
        // Each threshold sits just below the next unit, so values that would round up to 1.000,00
        // move to the larger unit, e.g. 999.995 becomes 1,00K$ instead of 1.000,00$.
        if (v >= 999_995_000d) return nf.format(v / 1_000_000_000d) + "Mrd$";
        if (v >= 999_995d) return nf.format(v / 1_000_000d) + "M$";
        if (v >= 999.995d) return nf.format(v / 1000d) + "K$";
        return nf.format(v) + "$";
    }
}
