package standin.web;

import static standin.web.WebServerTest.await;
import static standin.web.WebServerTest.drawn;
import static standin.web.WebServerTest.frameTexts;

import de.renvivex.opcore.client.AhChartScreen;
import de.renvivex.opcore.client.AhHistoryScreen;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** AhHistoryScreen (auction-history.example: sales, items, own balance) and AhChartScreen (auction.example). */
class AhHistoryWebTest {

    @Test
    void historyListsSalesItemsAndBalance() {
        WebServerTest.start();
        class_310 mc = WebServerTest.joined();
        AhHistoryScreen screen = new AhHistoryScreen(null);
        mc.method_1507(screen);
        class_342 box = (class_342) screen.method_25396().stream().filter(c -> c instanceof class_342).findFirst().orElseThrow();
        box.method_1852("drachen");
        // Six sales of the sword, seller names from the session server, the price of the newest.
        await("sales", () -> {
            mc.method_1574();
            return drawn("6 Verkäufe (neueste zuerst)") && drawn("Kiesel") && drawn("25,00K$");
        });
        click(screen, "Preisverlauf");
        // One item: six sales, 25133.33 a piece on average.
        await("items", () -> {
            mc.method_1574();
            return drawn("1 Items") && drawn("6x") && drawn("25,13K$");
        });
        click(screen, "Meine Bilanz");
        // Twelve of the fourteen sales have the session's player as seller or buyer.
        await("balance", () -> {
            mc.method_1574();
            return drawn("Nur deine Bilanz (Player): 12 Einträge");
        });
    }

    @Test
    void chartShowsSalesOfLastThirtyDays() {
        WebServerTest.start();
        class_310 mc = WebServerTest.joined();
        mc.method_1507(new AhChartScreen(null, "§6Drachenklinge"));
        // Five of the six sales are within 30 days; their average is 25200.
        await("chart", () -> drawn("5 Verkäufe, Preise pro Stück") && drawn("25,20K$"));
    }

    private static void click(class_437 screen, String label) {
        class_332.Draw d = frameTexts().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
        screen.method_25402(new class_11909(d.x1() + 1, d.y1() + 1, new class_11910(0, 0)), false);
    }
}
