package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.web.WebServerTest.await;
import static standin.web.WebServerTest.tooltip;

import java.util.List;

import de.renvivex.opcore.PriceCache;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** PriceCache through price-worker.example: market prices, AH averages and rates in the tooltip. */
class PriceCacheWebTest {

    @Test
    void tooltipShowsWorkerPrices() {
        WebServerTest.tooltips();
        await("prices", () -> PriceCache.get("DIAMOND") != null);

        // Best market orders of market-orders.json: buy 118 (of 112, 118), sell 127 (of 127, 131.5, 140).
        List<String> diamond = tooltip(new class_1799(class_1802.field_8477));
        assertTrue(diamond.contains("Marktpreis:"), diamond.toString());
        assertTrue(diamond.contains("  Kauf: 118,00$"), diamond.toString());
        assertTrue(diamond.contains("  Verkauf: 127,00$"), diamond.toString());
        // Trader rate from rates.json: 11.5 Shards on a base of 10.
        assertTrue(diamond.stream().anyMatch(l -> l.startsWith("Shards-Kurs: 11,5")), diamond.toString());

        // Five sales of the sword within 30 days (the sixth is 45 days old): 25000+23500+27000+24000+26500.
        class_1799 sword = new class_1799(class_1802.field_8802);
        sword.method_57379(class_9334.field_49631, class_2561.method_43470("§6Drachenklinge"));
        sword.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Gewinntyp » Item"), class_2561.method_43470("Ein Schwert aus Drachenschuppen"))));
        assertTrue(tooltip(sword).contains("Geschätzter AH Preis: 25,20K$ (5)"), tooltip(sword).toString());
        assertEquals(120.0, PriceCache.get("DIAMOND").avg30d());
        assertEquals(3, PriceCache.get("DIAMOND").sellCount());
    }
}
