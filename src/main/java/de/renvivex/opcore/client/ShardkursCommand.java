/*
 * Registers a client-side /shardkurs command that reads the rate list from PriceCache and prints
 * it to the player's chat. With no rates loaded it sends a yellow wait notice; otherwise it walks
 * the whole list once per target currency, opshards first and redcoins second, sending a bold
 * header before the first matching rate and one formatted line per rate. Rates whose target is
 * neither of these two are never printed.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.PriceCache;
import de.renvivex.opcore.ShardTooltip;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2477;
import net.minecraft.class_2561;

/**
 * {@code /shardkurs} — client-side command that lists the exchange rates known to
 * {@link PriceCache}, grouped by target currency.
 */
@Environment(EnvType.CLIENT)
public final class ShardkursCommand {

    private ShardkursCommand() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("shardkurs")
                .executes(context -> {
                    List<PriceCache.Rate> rates = PriceCache.rates();
                    // The command returns 0 when nothing could be listed and 1 once at least one
                    // pass over the rates has run.
                    if (rates.isEmpty()) {
                        context.getSource().sendFeedback(class_2561.method_43470(
                            "[OPCore] Noch keine Kurse geladen. Bitte kurz warten.")
                            .method_27692(class_124.field_1054));
                        return 0;
                    }

                    // Opshards first, Redcoins second — each group with its own header.
                    for (String target : new String[]{"opshards", "redcoins"}) {
                        // The header is sent lazily, so a currency with no matching rates gets no
                        // header at all; e.g. if every rate targets opshards, only the opshards
                        // header appears.
                        boolean header = false;
                        for (PriceCache.Rate r : rates) {
                            if (!r.target().equals(target)) continue;
                            if (!header) {
                                header = true;
                                context.getSource().sendFeedback(class_2561.method_43470("» "
                                        + ShardTooltip.unitName(target) + "-Kurse")
                                    .method_27695(target.equals("redcoins")
                                        ? class_124.field_1061 : class_124.field_1075,
                                        class_124.field_1067));
                            }
                            context.getSource().sendFeedback(line(r));
                        }
                    }
                    return 1;
                })));
    }

    /**
     * Builds one indented chat line from plain parts, each with its own color: white name, gray
     * arrow, yellow rate, then the change colored green when percent is 0 or above and red below
     * 0, then the gray base.
     */
    private static class_2561 line(PriceCache.Rate r) {
        return class_2561.method_43470("  ")
            .method_10852(itemName(r).method_27661().method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
            // Rate in yellow, change in green/red.
            .method_10852(class_2561.method_43470(ShardTooltip.number(r.rate())).method_27692(class_124.field_1054))
            .method_10852(class_2561.method_43470(" " + ShardTooltip.percent(r.percent()))
                .method_27692(r.percent() >= 0 ? class_124.field_1060 : class_124.field_1061))
            // The basis is the reference, shown in gray.
            .method_10852(class_2561.method_43470(" (Basis " + ShardTooltip.number(r.base()) + ")")
                .method_27692(class_124.field_1063));
    }

    /** Own name if set, else an existing vanilla translation key, else the raw key. */
    private static class_2561 itemName(PriceCache.Rate r) {
        // A set name always wins over any translation lookup.
        if (r.name() != null) return class_2561.method_43470(r.name());
        // The block prefix is tried before the item prefix, so for a key "oak_log" the text
        // "block.minecraft.oak_log" is checked first and used if the current language has it.
        for (String prefix : new String[]{"block.minecraft.", "item.minecraft."}) {
            String translationKey = prefix + r.key();
            if (class_2477.method_10517().method_4678(translationKey)) {
                return class_2561.method_43471(translationKey);
            }
        }
        // With no name and no known translation, underscores become spaces, e.g. "oak_log" becomes
        // "oak log".
        return class_2561.method_43470(r.key().replace('_', ' '));
    }
}
