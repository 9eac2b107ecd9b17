/*
 * Drives the market features the way a player would: the Marktplatz index crawl, the search hub,
 * result clicks, the recent purchases row, the orders overlay, price and rate tooltips, and the
 * price files. Widgets are found by their drawn text in "print screen" output through Jobs.at, and
 * clicks go to those coordinates. Most tests begin with "leave\njoin" for a fresh session, and
 * they wait for background data with until or fileUntil. openSearch and searchAndClick are shared
 * by the job 21 and job 22 tests.
 */
package de.renvivex.opcore.client;

import static de.renvivex.opcore.client.Jobs.at;
import static de.renvivex.opcore.client.Jobs.catchErr;
import static de.renvivex.opcore.client.Jobs.cfgFile;
import static de.renvivex.opcore.client.Jobs.fileUntil;
import static de.renvivex.opcore.client.Jobs.gameField;
import static de.renvivex.opcore.client.Jobs.run;
import static de.renvivex.opcore.client.Jobs.until;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 15-24 (market, "Marktplatz"), each run through the start as a player runs it, on the
 * Marktplatz menus of stubs/menus/market.json and the web data of stubs/web.
 */
class MarketJobsTest {

    /** The market search hub, opened from the Marktplatz's search item, in list view, sorted by name. */
    static String openSearch() throws Exception {
        // Slot 53 is the Marktplatz search item that opens the hub.
        String out = run("leave\njoin\nsay /markt\nslot 53\ntick 2\nprint screen");
        // When a "Raster" button is drawn, it is pressed once to bring the hub into the view the
        // tests expect.
        if (out.contains("\"Raster\"")) out = run("button Raster\nprint screen");
        // Each press of the shown sort button moves to another order. Up to four presses stop as
        // soon as "Name A–Z" is drawn.
        for (int i = 0; i < 4 && !out.contains("\"Name A–Z\""); i++) out = run("button " + sortLabel(out) + "\nprint screen");
        return out;
    }

    static String sortLabel(String out) {
        // Returns whichever of the three non-name labels is drawn. If none is, the fallback "Name
        // A–Z" is returned.
        for (String s : new String[] {"Höchster Kauf", "Niedrigster Verkauf", "Meiste Aufträge"}) if (out.contains("\"" + s + "\"")) return s;
        return "Name A–Z";
    }

    @Test
    void job20_marktindexCrawlsCategoriesAndPagesAndAbortsWhenClosed() throws Exception {
        // 200 ticks give the crawl time to walk every category and page.
        String out = run("leave\njoin\nsay /marktindex\ntick 200\nprint chat\nprint screen");
        // lastIndexOf skips earlier "Marktindex" chat lines, so only the newest message is
        // checked.
        String last = out.substring(out.lastIndexOf("Marktindex"));
        assertTrue(last.startsWith("Marktindex fertig: 31 Items in 6 Kategorien gespeichert"), out);
        // the second page of "Erze & Edelsteine" (reached through "Weiter") is in the index
        assertTrue(fileUntil("opcore-marktindex.json", "nether_star").replaceAll("\\s", "")
                .contains("\"nether_star\":{\"n\":\"Netherstern\",\"c\":0,\"p\":1,\"s\":11}"), cfgFile("opcore-marktindex.json"));
        // The window closes after 20 ticks, before the crawl is done, so the crawl has to report
        // its abort.
        out = run("say /marktindex\ntick 20\nclose\ntick 2\nprint chat");
        assertTrue(out.substring(out.lastIndexOf("Marktindex")).startsWith("Marktindex abgebrochen: Marktplatz-Fenster ist zu"), out);
    }

    @Test
    void job21_searchHubReplacesTheAnvilFiltersSuggestsSortsAndGoesBack() throws Exception {
        String out = openSearch();
        assertTrue(out.contains("screen MarktSearchScreen") && out.contains("\"Marktplatz-Suche\""), out);
        // The search field sits 22 px above the sort label. Clicking there focuses it before "gol"
        // is typed.
        out = run("click 400 " + (Integer.parseInt(at(out, "Name A–Z").split(" ")[1]) - 22) + "\ntype gol\nprint screen");
        assertTrue(out.contains("(2 Treffer)") && out.indexOf("\"Goldbarren\"") < out.indexOf("\"Goldener Apfel\""), out);
        // TAB takes the suggestion: the typed "gol" is replaced and one hit remains.
        out = run("key TAB\nprint screen");
        assertTrue(out.contains("(1 Treffer)") && !out.contains("\"gol\""), out);
        // Six backspaces shorten the field until two hits match again. The sort press then moves
        // from "Name A–Z" to "Höchster Kauf", which puts Goldener Apfel before Goldbarren.
        out = run("key BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nbutton Name A–Z\nprint screen");
        assertTrue(out.contains("\"Höchster Kauf\"") && out.contains("(2 Treffer)")
                && out.indexOf("\"Goldener Apfel\"") < out.indexOf("\"Goldbarren\""), out);
        // Leaving the hub must show the game's own search screen, class_471 titled "Suche nach
        // Items".
        out = run("button Normales Such-Fenster\nprint screen\nclose");
        assertTrue(out.contains("screen class_471 \"Suche nach Items\""), out);
    }

    /** Types the query into the open search hub and clicks the first listed result. */
    static String searchAndClick(String hub, String query, String name, int ticks) throws Exception {
        // Clicks the same field position as job 21 and types the query into it.
        String out = run("click 400 " + (Integer.parseInt(at(hub, "Name A–Z").split(" ")[1]) - 22) + "\ntype " + query + "\nprint screen");
        // The ticks set how long the search and click run before the output is printed.
        return run("click " + at(out, name) + "\ntick " + ticks + "\nprint screen\nprint sent\nprint chat");
    }

    @Test
    void job22_resultClickSearchesTheItemAndClicksItInTheAnswer() throws Exception {
        String out = searchAndClick(openSearch(), "diamant", "Diamant", 10);
        // Expected: the search command, then a click packet on slot 22 of the answer window.
        assertTrue(out.contains("sent /markt search DIAMOND\nsent class_2813[syncId=") && out.contains("slot=22, button=0"), out);
        assertTrue(out.contains("screen class_476 \"Marktplatz » Diamant\""), out);
        run("close");
    }

    @Test
    void job22_withoutSearchAnswerItBrowsesAndAMissingItemEndsWithItsMessage() throws Exception {
        // 100 ticks: without a search answer, the mod falls back to browsing through /markt and
        // still reaches the item page.
        String out = searchAndClick(openSearch(), "goldener", "Goldener Apfel", 100);
        assertTrue(out.contains("sent /markt search GOLDEN_APPLE\nsent /markt\n"), out);
        assertTrue(out.contains("screen class_476 \"Marktplatz » Goldener Apfel\""), out);
        // the price list has ender pearls, no Marktplatz page has them; the server answers their
        // search with "Diesen Befehl gibt es nicht.", so browsing starts at once, not after the search's 50 ticks
        out = searchAndClick(openSearch(), "ender", "Enderperle", 30);
        assertTrue(out.contains("sent /markt search ENDER_PEARL\nsent /markt\n"), out);
        // A further 120 ticks let the browse go through every page and end with the not-found
        // line.
        out = run("tick 120\nprint chat");
        assertTrue(out.trim().endsWith("Enderperle ist im Marktplatz gerade nicht zu finden."), out);
        run("close");
    }

    @Test
    void job23_purchaseChatAddsARecentRowThatStartsTheNavigator() throws Exception {
        // a diamond in "Erze & Edelsteine", then "3x kaufen": the server answers with both chat lines
        String out = run("leave\njoin\nsay /markt\nslot 0\nslot 11\nslot 20\nprint chat\nsay /markt\ntick 2\nprint screen");
        assertTrue(out.contains("Erstelle Kaufauftrag für 3x Diamant mit dem Preis 127,00$\nchat §aDein Kaufauftrag wurde erfolgreich ausgeführt."), out);
        assertTrue(out.contains("\"Zuletzt gekauft\"") && out.contains("\"Diamant\""), out);
        assertTrue(fileUntil("opcore-market-recent.json", "diamond").replaceAll("\\s", "").startsWith("[{\"name\":\"Diamant\",\"material\":\"diamond\"}"),
                cfgFile("opcore-market-recent.json"));
        // Clicking the recent row has to send a search for the material and open its item page.
        out = run("click " + at(out, "Diamant") + "\ntick 10\nprint sent\nprint screen\nclose");
        assertTrue(out.contains("sent /markt search DIAMOND") && out.contains("screen class_476 \"Marktplatz » Diamant\""), out);
    }

    @Test
    void job24_ordersOverlayReadsEveryPageAndTheDetailClaimsAndCancels() throws Exception {
        run("leave\njoin");
        // leaving ends the orders view, and for 1.5 s after that a market window is not covered again
        Thread.sleep(1600);
        // Slot 49 opens the orders view. 40 ticks let it read every page before the screen is
        // printed.
        String out = run("say /markt\nslot 49\ntick 40\nprint screen");
        assertTrue(out.contains("screen MarketOrdersScreen") && out.contains("\"Marktplatz – Deine Aufträge\"") && out.contains("\"7 Aufträge"), out);
        // the second page of each section: the totem offer and the steak order
        assertTrue(out.contains("\"Totem der Unsterblichkeit\"") && out.contains("\"Steak\""), out);
        // Kept because later clicks in this test use positions from this first list screen.
        String list = out;
        out = run("click " + at(list, "Diamant") + "\nprint screen");
        assertTrue(out.contains("screen MarketOrderDetailScreen") && out.contains("\"Diamant – Verkaufsangebote\"") && out.contains("\"2 Aufträge\""), out);
        // "Abholen" on the filled offer: its slot is clicked, the server pays out and takes it away
        out = run("click " + at(out, "Abholen") + "\ntick 20\nprint screen\nprint sent\nprint chat");
        // The detail count drops from 2 to 1, and the payout chat line confirms the claim.
        assertTrue(out.contains("\"1 Aufträge\"") && out.contains("slot=0, button=0") && out.contains("Du hast 8.128,00$ eingesammelt."), out);
        // "Abbrechen" asks "Sicher?"; the second click cancels through the server's confirm window
        out = run("button Zurück\nclick " + at(list, "Goldbarren") + "\nprint screen");
        // The same position is clicked twice, which assumes the button stays where it is after
        // "Sicher?" appears.
        String cancel = at(out, "Abbrechen");
        out = run("click " + cancel + "\nprint screen");
        assertTrue(out.contains("\"Sicher?\""), out);
        out = run("click " + cancel + "\ntick 40\nprint screen\nprint sent\nclose");
        assertTrue(out.contains("slot=2, button=0") && out.contains("slot=11, button=0") && out.contains("\"Abgebrochen\""), out);
        // The gold offer is gone on the server meanwhile: the cancel finds nothing, so it pages each
        // section back to its first page with a right click on the arrow (page 1 stays) and ends.
        Thread.sleep(1600);
        // Loads menu markt_orders_a1b1_xa3 after the overlay has read its pages, so the gold offer
        // is no longer there.
        out = run("say /markt\nslot 49\ntick 40\nmenu markt_orders_a1b1_xa3\ntick 5\nprint screen");
        out = run("click " + at(out, "Goldbarren") + "\nprint screen");
        cancel = at(out, "Abbrechen");
        // Both clicks go in one script: the first asks "Sicher?", the second confirms. 300 ticks
        // leave time for the paging back.
        out = run("click " + cancel + "\nclick " + cancel + "\ntick 300\nprint sent\nclose");
        // Right clicks (button=1) on slot 26 and then on slot 44, in that order.
        assertTrue(out.matches("(?s).*slot=26, button=1.*slot=44, button=1.*"), out);
    }

    @Test
    void job15_marketTooltipShowsBuyAndSellAndTheStackPrice() throws Exception {
        // Turns on the market tooltip and the stack price that is shown while SHIFT is held.
        run("leave\njoin\ncfg marketEnabled true\ncfg stackPriceShift true");
        // The chest is reopened until the prices have arrived and the tooltip shows them.
        String out = until("Marktpreis:", "open generic_9x3 Kiste | diamond; diamond*64\nhover-slot 0\nprint screen\nclose");
        assertTrue(out.contains("Marktpreis:") && out.contains("  Kauf: 118,00$") && out.contains("  Verkauf: 127,00$"), out);
        out = run("open generic_9x3 Kiste | diamond; diamond*64\nhold SHIFT\nhover-slot 1\nprint screen\nunhold SHIFT\nclose");
        // The stack price is 64 times the unit price: 118 × 64 = 7,552 shows as "7,55K$", and 127
        // × 64 = 8,128 shows as "8,13K$".
        assertTrue(out.contains("  Kauf: 118,00$ (64x: 7,55K$)") && out.contains("  Verkauf: 127,00$ (64x: 8,13K$)"), out);
    }

    @Test
    void job16_priceCacheLoadsFromTheWorkerOnAServer() throws Exception {
        run("leave\njoin");
        // the worker is asked every 3 minutes: make the next ask due, as on a fresh start
        gameField("de.renvivex.opcore.PriceCache", "lastFetch").setLong(null, 0L);
        ByteArrayOutputStream log = catchErr();
        try {
            // Polls the captured log for up to 30 s until the prices line appears.
            for (long end = System.currentTimeMillis() + 30_000; !log.toString("UTF-8").contains("Preise geladen") && System.currentTimeMillis() < end; )
                Thread.sleep(200);
        } finally {
            log.close();
        }
        // 5 price keys from the sales of sales.json, 4 more from market-orders.json; 3 rates in rates.json
        assertTrue(log.toString("UTF-8").contains("[OPCore] 3 Haendlerkurse geladen") && log.toString("UTF-8").contains("[OPCore] 9 Preise geladen"), log.toString("UTF-8"));
    }

    @Test
    void job17_rateTooltipAndShardkurs() throws Exception {
        run("leave\njoin");
        // Reruns the tooltips until the rates have loaded.
        String out = until("Shards-Kurs", "tooltip diamond\ntooltip emerald");
        assertTrue(out.contains("tooltip Shards-Kurs: 11,5 (+15,0 %)") && out.contains("tooltip Redcoins-Kurs: 3,6 (-10,0 %)"), out);
        out = run("say /shardkurs\nprint chat");
        assertTrue(out.contains("» Shards-Kurse\nchat   Diamant → 11,5 (+15,0 %) (Basis 10)\nchat   Netherstern → 240 (-4,0 %) (Basis 250)\n"
                + "chat » Redcoins-Kurse\nchat   Smaragd → 3,6 (-10,0 %) (Basis 4)"), out);
        // The rates are emptied for a moment to reach the "no rates yet" message. The finally
        // block puts the loaded list back so later tests still see it.
        Field rates = gameField("de.renvivex.opcore.PriceCache", "rates");
        Object loaded = rates.get(null);
        rates.set(null, List.of());
        try {
            out = run("say /shardkurs\nprint chat");
        } finally {
            rates.set(null, loaded);
        }
        assertTrue(out.trim().endsWith("[OPCore] Noch keine Kurse geladen. Bitte kurz warten."), out);
    }

    @Test
    void job18_abcPriceTooltipFromTheTreeAndRawFiles() throws Exception {
        run("leave\njoin\ncfg swPricesEnabled true");
        String out = until("ABC-Preis:", "tooltip diamond");
        // Buy and sell prices come out as 95 and 80, and the same pair has to appear in the saved
        // file.
        assertTrue(out.contains("tooltip ABC-Preis:\ntooltip   Kauf: 95 $\ntooltip   Verkauf: 80 $"), out);
        assertTrue(fileUntil("opcore-swprices.json", "DIAMOND").contains("\"DIAMOND\":[95.0,80.0]"), cfgFile("opcore-swprices.json"));
    }

    @Test
    void job19_marketPricesLandInTheMarketFile() throws Exception {
        run("leave\njoin");
        // Whitespace is removed so that the file's formatting does not affect the contains checks.
        String file = fileUntil("opcore-market.json", "golden_apple").replaceAll("\\s", "");
        // The ender pearl has 0.0 as its buy price together with 0 buy orders ("bo"), while its
        // sell side has one order at 14.0.
        assertTrue(file.contains("\"diamond\":{\"c\":\"ores\",\"b\":118.0,\"s\":127.0,\"bo\":2,\"so\":3}")
                && file.contains("\"ender_pearl\":{\"c\":\"misc\",\"b\":0.0,\"s\":14.0,\"bo\":0,\"so\":1}"), file);
    }
}
