package standin.web;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.web.WebServerTest.await;
import static standin.web.WebServerTest.tooltip;

import java.util.List;

import de.renvivex.opcore.client.SwPrices;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

/** SwPrices through api.github.com (tree) and raw.githubusercontent.com (files): the ABC lines in the tooltip. */
class SwPricesWebTest {

    @Test
    void tooltipShowsAbcPricesFromEveryCategoryFile() {
        WebServerTest.tooltips();
        class_1799 diamond = new class_1799(class_1802.field_8477);
        await("ABC prices", () -> {
            SwPrices.refreshIfDue();
            return tooltip(diamond).contains("ABC-Preis:");
        });
        // categorys/erze.json
        List<String> lines = tooltip(diamond);
        assertTrue(lines.contains("  Kauf: 95 $"), lines.toString());
        assertTrue(lines.contains("  Verkauf: 80 $"), lines.toString());
        // categorys/nahrung.json
        List<String> apple = tooltip(new class_1799(class_1802.field_8463));
        assertTrue(apple.contains("  Kauf: 50 $"), apple.toString());
    }
}
