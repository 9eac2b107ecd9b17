package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.web.WebServerTest.await;

import java.util.List;

import de.renvivex.opcore.client.AhApi;
import de.renvivex.opcore.client.MarktApi;

import org.junit.jupiter.api.Test;

/** MarktApi and AhApi through api.opsucht.net. */
class OpsuchtApiWebTest {

    @Test
    void marketPricesAreTheBestOrdersPerItem() {
        WebServerTest.start();
        MarktApi.refresh(true);
        await("market prices", () -> MarktApi.items().containsKey("diamond"));
        MarktApi.Item diamond = MarktApi.items().get("diamond");
        assertEquals("ores", diamond.c);
        assertEquals(118.0, diamond.b);
        assertEquals(2, diamond.bo);
        assertEquals(127.0, diamond.s);
        assertEquals(3, diamond.so);
        assertEquals(0.0, MarktApi.items().get("cooked_beef").s);
        assertEquals(6, MarktApi.items().size());
    }

    @Test
    void activeAuctionsAndCategories() {
        WebServerTest.start();
        AhApi.refreshCategories(true);
        AhApi.refresh(true);
        await("auctions", () -> AhApi.chain("swords") != null
                && AhApi.entries().stream().anyMatch(e -> e.id().equals("a1001")));
        // a1004 ended before the server started.
        assertEquals(List.of("a1001", "a1002", "a1003", "a1005"), AhApi.entries().stream().map(AhApi.Entry::id).toList());
        AhApi.Entry sword = AhApi.entries().get(0);
        assertEquals("diamond_sword", sword.material());
        assertEquals(21000, sword.currentBidOrStart());
        assertTrue(sword.endMs() > System.currentTimeMillis());
        assertEquals(List.of("Waffen", "Schwerter"), AhApi.chain(sword.category()));
        assertEquals(List.of("a1005"), AhApi.search("tiefsten punkt", () -> false).stream().map(AhApi.Entry::id).toList());
    }
}
