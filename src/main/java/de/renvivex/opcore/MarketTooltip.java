/*
 * Adds buy and sell lines to the tooltip of a stack without the field_49631 component, reading the
 * entry stored under its upper-case material in PriceCache. If neither price is present it logs a
 * diagnostic and adds nothing. With more than one item, each price may get a stack total, and
 * otherwise the shift hint is flagged through OpcoreTooltip.stackHint.
 */
package de.renvivex.opcore;

import de.renvivex.opcore.client.Diag;
import de.renvivex.opcore.client.OpcoreConfig;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Pro-Item-Marktpreise (Kauf/Verkauf) fuer Items ohne Eigennamen, inkl.
 * Stackpreis-Zusatz (×count).
 */
@Environment(EnvType.CLIENT)
public final class MarketTooltip {

    private MarketTooltip() {}

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!OpcoreConfig.marketEnabled) return;
            // Items mit Eigennamen bekommen keinen Marktpreis
            if (stack.method_58694(class_9334.field_49631) != null) return;
            String material = class_7923.field_41178.method_10221(stack.method_7909())
                    .method_12832().toUpperCase(Locale.ROOT);
            PriceCache.Price p = PriceCache.get(material);
            // An entry with only AH data (avg30d) but neither buy nor sell counts as missing here.
            if (p == null || (p.buy() == null && p.sell() == null)) {
                // The message is built in a supplier; it names the class of field_1755, or "-"
                // when that is null.
                Diag.log("market-miss", 8, () -> "Marktpreis fehlt: " + material
                    + " | Preise im Cache: " + PriceCache.size()
                    + " | Eintrag=" + (p == null ? "keiner" : "ohne Kauf/Verkauf (avg="
                    + p.avg30d() + ")")
                    + " | Fenster=" + (class_310.method_1551().field_1755 == null ? "-"
                    : class_310.method_1551().field_1755.getClass().getSimpleName()));
                return;
            }
            int count = stack.method_7947();
            lines.add(class_2561.method_43470("Marktpreis:").method_27695(class_124.field_1065, class_124.field_1067));
            lines.add(line("Kauf", p.buy(), count));
            lines.add(line("Verkauf", p.sell(), count));
            // Only flags the hint when count > 1 and the stack total is currently hidden.
            OpcoreTooltip.stackHint(lines, count);
        });
    }

    private static class_2561 line(String label, Double price, int count) {
        // A null price shows a dash and never gets a stack total.
        class_2561 t = class_2561.method_43470("  " + label + ": ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(price == null ? "–" : OpcoreTooltip.money(price))
                        .method_27692(class_124.field_1068));
        if (price != null && count > 1 && OpcoreTooltip.showStackPrice()) {
            // Example: price 1.5 and count 64 append " (64x: 96,00$)".
            t = t.method_27661().method_10852(class_2561.method_43470(" (" + count + "x: " + OpcoreTooltip.money(price * count) + ")")
                    .method_27692(class_124.field_1063));
        }
        return t;
    }
}
