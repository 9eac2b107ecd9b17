/*
 * Adds a shop rate line to item tooltips on the client while the shard option is on. The callback
 * looks up a rate in PriceCache, first under the item id plus its normalized text component. It
 * falls back to the bare id when the item has no such component or a marketplace screen is open.
 * The rate, its percent change and, for larger stacks, a total are formatted with German number
 * rules before the line and a stack hint are appended.
 */
package de.renvivex.opcore;

import de.renvivex.opcore.client.OpcoreConfig;

import java.text.NumberFormat;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/** Shop-Kurs (Shard/Redcoins) im Tooltip. */
@Environment(EnvType.CLIENT)
public final class ShardTooltip {

    private ShardTooltip() {}

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!OpcoreConfig.shardEnabled) return;

            String material = class_7923.field_41178.method_10221(stack.method_7909())
                    .method_12832().toLowerCase(Locale.ROOT);
            class_2561 custom = stack.method_58694(class_9334.field_49631);
            PriceCache.Rate r = null;
            if (custom != null) r = PriceCache.rate(material + "|n=" + norm(custom.getString()));
            // An item with a component but no name-specific rate gets no line outside the
            // marketplace.
            if (r == null && (custom == null || inMarketplace())) r = PriceCache.rate(material);
            if (r == null) return;

            String unit = unitName(r.target());
            // Colour and unit label both depend only on whether the target is "redcoins"; any
            // other target is shown as Shards.
            class_124 color = r.target().equals("redcoins") ? class_124.field_1061 : class_124.field_1075;
            class_2561 line = class_2561.method_43470(unit + "-Kurs: ").method_27695(color, class_124.field_1067)
                    .method_10852(class_2561.method_43470(number(r.rate())).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" " + percent(r.percent()))
                            .method_27692(r.percent() >= 0.0 ? class_124.field_1060 : class_124.field_1061));

            int count = stack.method_7947();
            // The total multiplies rate by count, so a rate of 2.5 with 4 items adds "(4x: 10)".
            if (count > 1 && OpcoreTooltip.showStackPrice()) {
                line = line.method_27661()
                        .method_10852(class_2561.method_43470(" (" + count + "x: " + number(r.rate() * count) + ")")
                                .method_27692(class_124.field_1063));
            }
            lines.add(line);
            OpcoreTooltip.stackHint(lines, count);
        });
    }

    /** Marktplatz-Screen offen — dann auch Materialkurs statt Namenskurs. */
    public static boolean inMarketplace() {
        class_437 s = class_310.method_1551().field_1755;
        // Matches any container screen whose title contains the text anywhere.
        return s instanceof class_465<?> h && h.method_25440().getString().contains("Marktplatz");
    }

    public static String unitName(String target) {
        return target.equals("redcoins") ? "Redcoins" : "Shards";
    }

    public static String number(double v) {
        // German grouping and comma, up to two decimals: 1234.5 gives "1.234,5", 3.0 gives "3".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        return nf.format(v);
    }

    public static String percent(double p) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        // The sign is added only above 0.05, so values that round to 0,0 show none; 2.5 gives
        // "(+2,5 %)", -1.2 gives "(-1,2 %)".
        String sign = p > 0.05 ? "+" : "";
        return "(" + sign + nf.format(p) + " %)";
    }

    private static String norm(String s) {
        // Removes each § with the character after it, collapses whitespace, trims and lowercases,
        // so "§6Gold  Bar " becomes "gold bar".
        return s.replaceAll("§.", "").replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }
}
