package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.web.WebServerTest.await;

import de.renvivex.opcore.client.IconCache;

import org.junit.jupiter.api.Test;

/** IconCache through icons.example: the icon lands in the atlas at its own size. */
class IconCacheWebTest {

    @Test
    void loadsIconIntoAtlas() {
        WebServerTest.start();
        String url = "https://icons.example/diamond_sword.png";
        await("icon", () -> IconCache.get(url) != null);
        IconCache.Icon icon = IconCache.get(url);
        // icons/diamond_sword.png is 32 x 16.
        assertEquals(32, icon.rw());
        assertEquals(16, icon.rh());
        assertEquals("opcore:icon/atlas", icon.id().toString());
    }
}
