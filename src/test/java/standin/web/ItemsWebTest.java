package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.web.WebServerTest.await;

import java.lang.reflect.Field;
import java.util.List;

import de.renvivex.opcore.client.ItemCatalog;
import de.renvivex.opcore.client.ItemDb;
import de.renvivex.opcore.client.ItemUpload;
import de.renvivex.opcore.client.OpcoreConfig;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** ItemCatalog through items-worker.example and ItemUpload through auction-worker.example. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsWebTest {

    @Test
    @Order(1)
    void catalogPagesThroughWorkerAndDropsBlocked() {
        WebServerTest.start();
        OpcoreConfig.itemDbEnabled = true;
        ItemCatalog.forceRemoteRefresh();
        // Seven items at four a page: the run ends on the second page with three.
        await("second page", () -> ItemCatalog.statusLine().contains("Worker-Abruf: OK, 3 neue/geänderte Items"));
        assertTrue(ItemCatalog.statusLine().contains("insgesamt 7 empfangen"), ItemCatalog.statusLine());
        assertNotNull(ItemCatalog.get("compass|kompass der tiefe"));
        assertEquals("opcore_demo:drachenklinge", ItemCatalog.get("diamond_sword|drachenklinge").model());
        assertTrue(ItemCatalog.isBlocked("diamond_sword|verfluchte klinge"));
        assertNull(ItemCatalog.get("diamond_sword|verfluchte klinge"));
    }

    @Test
    @Order(2)
    void uploadedItemIsListedByWorker() throws Exception {
        WebServerTest.start();
        class_310 mc = WebServerTest.joined();
        OpcoreConfig.itemDbEnabled = true;
        OpcoreConfig.itemUploadEnabled = true;
        ItemDb.register();
        ItemUpload.register();
        class_1799 stone = new class_1799(class_1802.field_8477);
        stone.method_57379(class_9334.field_49631, class_2561.method_43470("Funkelstein"));
        stone.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Gewinntyp » Item"), class_2561.method_43470("Seltenheit » Episch"))));
        mc.field_1724.method_31548().method_5447(0, stone);
        await("item seen", () -> {
            mc.method_1574();
            return ItemDb.realStack("diamond|funkelstein") != null;
        });
        // The manual trigger: the next tick sends at once instead of at the ten-minute mark.
        Field force = ItemUpload.class.getDeclaredField("force");
        force.setAccessible(true);
        force.set(null, true);
        mc.method_1574();
        await("upload", () -> ItemUpload.report().contains("OK, 1 Items gesendet"));
        await("listed", () -> {
            ItemCatalog.forceRemoteRefresh();
            return ItemCatalog.get("diamond|funkelstein") != null;
        });
        assertEquals("Gewinntyp » Item\nSeltenheit » Episch", ItemCatalog.get("diamond|funkelstein").lore());
    }
}
