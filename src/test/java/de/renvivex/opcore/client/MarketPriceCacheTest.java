/*
 * Calls the price cache's private refresh by reflection, first against the usual web data folder
 * and then against an empty one, to show that a failed fetch keeps everything already cached.
 */
package de.renvivex.opcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;

import de.renvivex.opcore.PriceCache;

import org.junit.jupiter.api.Test;

import standin.boot.Launcher;

/** Job 16's error path: a failing price worker leaves the prices and rates of the last good answer. */
class MarketPriceCacheTest {

    @Test
    void failingWorkerKeepsTheOldPricesAndRates() throws Exception {
        Launcher.run(""); // the start, with the web stand-in
        // refresh is private and static, so it is reached by reflection and invoked with a null
        // receiver; its Boolean result tells whether the fetch succeeded.
        Method refresh = PriceCache.class.getDeclaredMethod("refresh");
        refresh.setAccessible(true);
        assertTrue((Boolean) refresh.invoke(null));
        PriceCache.Price diamond = PriceCache.get("DIAMOND");
        assertEquals(118.0, diamond.buy());
        String dir = System.getProperty("standin.web.dir");
        // a data folder without files: the worker answers HTTP 500
        System.setProperty("standin.web.dir", Files.createTempDirectory("no-web-data").toString());
        try {
            assertFalse((Boolean) refresh.invoke(null));
        } finally {
            // Restores the property exactly as it was, clearing it when it was unset, so later
            // tests fetch from the usual data folder again.
            if (dir == null) System.clearProperty("standin.web.dir");
            else System.setProperty("standin.web.dir", dir);
        }
        // The same instance, not just an equal price: the failed refresh replaced no entry, and
        // the 9 prices and 3 rates are those of the good answer.
        assertSame(diamond, PriceCache.get("DIAMOND"));
        assertEquals(9, PriceCache.size());
        assertEquals(3, PriceCache.rates().size());
    }
}
