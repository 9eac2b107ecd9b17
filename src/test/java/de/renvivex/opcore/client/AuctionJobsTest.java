/*
 * End-to-end checks of the auction-house features, each driven by scripts handed to Launcher.run
 * as newline-separated commands (join, say, click, tick, print screen and others); each call
 * returns the printed text that the assertions search. The game session persists between calls, so
 * a window opened in one run is clicked in the next, and most tests finish with close so that
 * later tests start without open windows. Coordinates for clicks come from Jobs.at, which takes a
 * printed screen and a label and returns an "x y" pair. The helpers history, search and navigate
 * bundle shared steps, and untilMatch and the polling loops wait for asynchronous data.
 */
package de.renvivex.opcore.client;

import static de.renvivex.opcore.client.Jobs.at;
import static de.renvivex.opcore.client.Jobs.configFile;
import static de.renvivex.opcore.client.Jobs.game;
import static de.renvivex.opcore.client.Jobs.log;
import static de.renvivex.opcore.client.Jobs.untilMatch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import standin.boot.Launcher;

/** Jobs 25-35 of JOBS.md (auction house), each run through the start on the menus in stubs/menus/auction.json. */
class AuctionJobsTest {

    /** The tooltip of the item, once the price worker's data have arrived (the cache polls every 20 s). */
    static String pricedTooltip(String item, String expect) throws Exception {
        // The loop tries up to 70 times, 500 ms apart after the first try, which is about 35 s and
        // so covers the 20 s poll. It returns the last output even if the expected text never
        // appears, so the caller's assertion can print it.
        String out = "";
        for (int i = 0; i < 70 && !out.contains(expect); i++) {
            if (i > 0) Thread.sleep(500);
            out = Launcher.run("tooltip " + item);
        }
        return out;
    }

    /** Opens the history screen from the auction house window, the search box emptied, on the given tab. */
    static String history(String tab) throws Exception {
        // The close after join shuts the screen that is open after joining, before /ah opens the
        // auction house.
        String ah = Launcher.run("join\nclose\nsay /ah\nprint screen");
        String h = Launcher.run("click " + at(ah, "Öffnen") + "\nprint screen");
        // Twenty backspaces clear any text that an earlier test left in the history's search box.
        h = Launcher.run("click " + at(h, "Verkäufe") + "\n" + "key BACKSPACE\n".repeat(20) + "print screen");
        return Launcher.run("click " + at(h, tab) + "\nprint screen");
    }

    @Test
    void job25EstimatedAhPriceFromTheSalesOfTheKey() throws Exception {
        // The tooltip switch is set first, because the estimate is shown only while it is on.
        Launcher.run("join\ncfg tooltipEnabled true");
        // Five sales of the sword in the last 30 days (stubs/web/sales.json), two of the compass.
        String sword = pricedTooltip("{\"id\":\"diamond_sword\",\"name\":\"§6Drachenklinge\",\"lore\":[\"§7Gewinntyp » Item\",\"§7Seltenheit » §6Legendär\",\"§7Ein Schwert aus Drachenschuppen\"]}",
                "Geschätzter AH Preis");
        // The amount uses a decimal comma and a K suffix; the number in brackets is the count of
        // sales it is based on.
        assertTrue(sword.contains("tooltip Geschätzter AH Preis: 25,20K$ (5)"), sword);
        String compass = Launcher.run("tooltip {\"id\":\"compass\",\"name\":\"§bKompass der Tiefe\",\"lore\":[\"§7Gewinntyp » Item\",\"§7Zeigt zum tiefsten Punkt\"]}");
        // With only two sales, no estimate is given: a dash and the count out of five are shown
        // instead.
        assertTrue(compass.contains("tooltip Geschätzter AH Preis: – (2/5 Verkäufe)"), compass);
    }

    @Test
    void job25StackPriceShowsWithShiftAndTheHintWithout() throws Exception {
        Launcher.run("join\ncfg stackPriceShift true");
        // The hint is checked on the tooltip without Shift, after waiting until the price data are
        // there.
        String up = pricedTooltip("diamond*64", "Marktpreis:");
        assertTrue(up.contains("tooltip Shift halten: Stack-Preis"), up);
        assertFalse(up.contains("64x:"), up);
        // Shift is released in the same script so that later commands run without it.
        String down = Launcher.run("hold shift\ntooltip diamond*64\nunhold shift");
        assertTrue(down.contains("(64x: "), down);
        assertFalse(down.contains("Shift halten"), down);
    }

    @Test
    void job26HistoryTabsShowSalesItemsAndBalanceWithNames() throws Exception {
        history("Verkäufe");
        Launcher.run("type Drachen");
        // The pause gives the typed filter time to apply before the screen is read.
        Thread.sleep(600);
        String sales = untilMatch("\"Kiesel\"", "tick\nprint screen");
        assertTrue(sales.contains("\"6 Verkäufe (neueste zuerst)\""), sales);
        // Each expected seller name is checked on its own, so a failure message names the missing
        // one.
        for (String name : new String[] {"\"Kiesel\"", "\"Player\"", "\"?\""}) assertTrue(sales.contains(name), name + "\n" + sales);
        String tab = Launcher.run("click " + at(sales, "Preisverlauf"));
        String items = untilMatch("\"1 Items\"", "print screen");
        assertTrue(items.contains("\"Drachenklinge\"") && items.contains("\"6x\""), tab + items);
        Launcher.run("click " + at(items, "Meine Bilanz"));
        String mine = untilMatch("Nur deine Bilanz", "print screen");
        assertTrue(mine.contains("\"Nur deine Bilanz (Player): 14 Einträge\""), mine);
        assertTrue(mine.contains("\"Gesamt\""), mine);
        // Two closes shut the history screen and the auction house below it.
        Launcher.run("close\nclose");
    }

    @Test
    void job27ChartRangesListAndSingleSale() throws Exception {
        String items = history("Preisverlauf");
        items = untilMatch("\"\\d+ meistgehandelte Items\"", "print screen");
        Launcher.run("click " + at(items, "Drachenklinge"));
        String chart = untilMatch("\\d+ Verkäufe", "print screen");
        // The detail view may open in its list form. If a "Diagramm" button is shown, pressing it
        // switches to the chart, whose range buttons follow.
        if (chart.contains("\"Diagramm\"")) chart = Launcher.run("button Diagramm\nprint screen");
        // Each range button changes the sale count: 5 for 30 days, 2 for 7 days and 6 for all.
        assertTrue(Launcher.run("button 30 Tage\nprint screen").contains("\"5 Verkäufe, Preise pro Stück\""), chart);
        assertTrue(Launcher.run("button 7 Tage\nprint screen").contains("\"2 Verkäufe, Preise pro Stück\""));
        assertTrue(Launcher.run("button Alles\nprint screen").contains("\"6 Verkäufe, Preise pro Stück\""));
        // The view is switched to the list and then back to the chart with the 30-day range, so
        // the next visit starts from the chart; close returns to the items list.
        String list = Launcher.run("button Liste\nprint screen\nbutton Diagramm\nbutton 30 Tage\nclose");
        assertTrue(list.contains("\"6 Verkäufe im Zeitraum (neueste zuerst)\""), list);
        items = Launcher.run("print screen");
        Launcher.run("click " + at(items, "Totem der Unsterblichkei"));
        String one = untilMatch("\\d+ Verkauf", "print screen");
        // A range with a single sale is described in text instead of being drawn as a chart.
        assertTrue(one.contains("Nur 1 Verkauf in diesem Zeitraum – zu wenig für ein Diagramm:"), one);
        Launcher.run("close\nclose\nclose");
    }

    @Test
    void job28ShortcutRowsClickThroughToTheirWindows() throws Exception {
        for (String label : new String[] {"Auktion erstellen", "Deine Auktionen", "Deine Gebote", "Merkliste"}) {
            // Every label starts from a fresh join, so each shortcut is clicked from the main
            // window.
            String main = Launcher.run("join\nclose\nsay /ah\nprint screen");
            String out = Launcher.run("click " + at(main, label) + "\ntick 5\nprint screen\nclose");
            assertTrue(out.contains("screen class_476 \"" + label + "\""), label + ":\n" + out);
        }
        // A window with the right title but without the expected items makes the shortcut give up
        // and report on the HUD.
        String lost = Launcher.run("open generic_9x6 Auktionshaus | diamond\nprint screen");
        String out = Launcher.run("click " + at(lost, "Merkliste") + "\ntick 10\nprint hud\nclose");
        assertTrue(out.contains("Shortcut: Weg im Auktionshaus nicht gefunden."), out);
    }

    @Test
    void job29ArrangeMovesThePanelAndResetRestoresIt() throws Exception {
        Path cfg = configFile("opcore.json");
        String before = Launcher.run("join\nclose\nsay /ah\nprint screen");
        String row = at(before, "Merkliste");
        String[] p = row.split(" ");
        // The drop point is 60 pixels left of and 50 pixels above the row's coordinates.
        String to = (Integer.parseInt(p[0]) - 60) + " " + (Integer.parseInt(p[1]) - 50);
        // In arrange mode, the first click on the row picks the panel up, the hover moves it and
        // the second click drops it.
        String moved = Launcher.run("click " + at(before, "Anordnen") + "\nclick " + row + "\nhover " + to + "\nclick " + to + "\nprint screen");
        JsonObject pos = JsonParser.parseString(Files.readString(cfg)).getAsJsonObject().getAsJsonObject("shortcutPos");
        assertTrue(pos.has("ah_sc"), pos.toString());
        assertNotEquals(at(before, "Merkliste"), at(moved, "Merkliste"));
        String reset = Launcher.run("click " + at(moved, "Zurücksetzen") + "\nprint screen");
        String done = Launcher.run("click " + at(reset, "Fertig") + "\nclose");
        pos = JsonParser.parseString(Files.readString(cfg)).getAsJsonObject().getAsJsonObject("shortcutPos");
        // Resetting removes the saved position instead of writing the default one, and the row
        // returns to where it was before.
        assertFalse(pos.has("ah_sc"), pos.toString());
        assertEquals(at(before, "Merkliste"), at(reset, "Merkliste"), done);
    }

    /** The auction house's search anvil (slot 47 of the main window), replaced by the own search screen, in list view. */
    static String search(String query, int hits) throws Exception {
        Launcher.run("join");
        // The join reloads the auctions; the screen searches what has arrived when the query is typed.
        while ((boolean) game("de.renvivex.opcore.client.AhApi").getMethod("loading").invoke(null)) Thread.sleep(20);
        String s = Launcher.run("close\nsay /ah\nslot 47\ntick\nprint screen");
        assertTrue(s.contains("screen AhSearchScreen \"AH-Suche\""), s);
        // Pressing "Raster" when it is shown brings the screen to the same view whatever an
        // earlier test left.
        if (s.contains("\"Raster\"")) Launcher.run("button Raster");
        // The search field is focused and up to ten characters of an earlier query are deleted
        // before the new query is typed.
        Launcher.run("button Suche\n" + "key BACKSPACE\n".repeat(10) + "type " + query);
        return untilMatch("\\(" + hits + " Treffer\\)\"", "print screen");
    }

    /** The three "item" offers in the order the screen lists them. */
    static String order(String screen) {
        // The regex finds the three offer names in the order they appear on the screen, so the
        // result reflects the current sorting.
        Matcher m = Pattern.compile("\"(Glücksapfel|Kompass der Tiefe|Drachenklinge)\"").matcher(screen);
        StringBuilder sb = new StringBuilder();
        while (m.find()) sb.append(sb.length() == 0 ? "" : ", ").append(m.group(1));
        return sb.toString();
    }

    @Test
    void job30SearchListsMatchingAuctionsInEachSortOrder() throws Exception {
        String s = search("item", 3);
        assertTrue(s.contains("(3 Treffer)"), s);
        // Each row holds a sort label and the expected order of the three offers under that sort.
        String[][] sorts = {
                {"Preis pro Stück", "Glücksapfel, Kompass der Tiefe, Drachenklinge"},
                {"Endet bald", "Drachenklinge, Glücksapfel, Kompass der Tiefe"},
                {"Höchstes Gebot", "Drachenklinge, Kompass der Tiefe, Glücksapfel"},
                {"Niedrigstes Gebot", "Glücksapfel, Kompass der Tiefe, Drachenklinge"},
                {"Höchster Sofortkauf", "Drachenklinge, Kompass der Tiefe, Glücksapfel"},
                {"Niedrigster Sofortkauf", "Kompass der Tiefe, Drachenklinge, Glücksapfel"},
                {"Meiste Gebote", "Drachenklinge, Kompass der Tiefe, Glücksapfel"}};
        for (int i = 0; i < sorts.length; i++) {
            // The sort button shows the current sort and steps to the next one.
            if (!s.contains("button") || !s.contains("\"" + sorts[i][0] + "\"")) {
                int cur = -1;
                for (int j = 0; j < sorts.length; j++) if (s.contains("button") && s.matches("(?s).*button [^\\n]*\"" + sorts[j][0] + "\"\n.*")) cur = j;
                assertTrue(cur >= 0, s);
                for (int k = cur; k != i; k = (k + 1) % sorts.length) Launcher.run("button " + sorts[k][0]);
            }
            // The pause lets the list re-sort before the screen is printed.
            Thread.sleep(150);
            s = Launcher.run("tick\nprint screen");
            assertEquals(sorts[i][1], order(s), sorts[i][0] + "\n" + s);
        }
        Launcher.run("close");
    }

    /** Ticks with a little real time between them (the navigator lets a new window settle for 45 ms) until the pattern shows. */
    static String navigate(String pattern) throws Exception {
        String out = "";
        // The loop runs at most 400 rounds of 60 ms, about 24 s, before returning whatever was
        // printed last.
        for (int i = 0; i < 400 && !Pattern.compile(pattern).matcher(out).find(); i++) {
            Thread.sleep(60);
            out = Launcher.run("tick\nprint hud\nprint chat");
        }
        return out;
    }

    @Test
    void job31ClickedResultIsFoundThroughTheSearchPagesOrReportedStale() throws Exception {
        String s = search("drachenklinge", 1);
        Launcher.run("click " + at(s, "Drachenklinge"));
        // Clicking a hit makes the navigator search the auction house itself; the action bar
        // reports when the bid window is reached.
        String out = navigate("Gebotsfenster: ");
        assertTrue(out.contains("actionbar \"§b[OPCore] §fGebotsfenster: §6Drachenklinge\""), out);
        String sent = Launcher.run("print sent\nprint screen");
        assertTrue(sent.contains("sent /ah search Drachenklinge\n"), sent);
        // Page 2 of the answer, slot 2: the offer of Kiesel.
        assertTrue(sent.matches("(?s).*slot=53, .*slot=2, button=0, actionType=PICKUP.*"), sent);
        assertTrue(sent.contains("screen class_476 \"Auktionshaus » Gebot\""), sent);
        Launcher.run("close");
        // This offer is listed in the search screen but cannot be found in the auction house, so
        // the navigator reports it instead of opening a window.
        s = search("diamant", 1);
        Launcher.run("click " + at(s, "Diamant x64"));
        out = navigate("Auktion im Auktionshaus nicht gefunden – ");
        assertTrue(out.contains("Auktion im Auktionshaus nicht gefunden – "), out);
        Launcher.run("close");
    }

    @Test
    void job32AuctionsLoadOnJoinAndAgainEvery12000Ticks() throws Exception {
        // search() joins: the auctions are fresh, and they age until the interval is over.
        String s = search("item", 3);
        // The pattern accepts 0 or 1 seconds, because a second may pass between the join and the
        // print.
        assertTrue(Pattern.compile("\"4 Auktionen \\(Stand vor [01] s\\)\"").matcher(s).find(), s);
        Thread.sleep(2100);
        s = Launcher.run("print screen");
        assertTrue(Pattern.compile("\"4 Auktionen \\(Stand vor [2-9] s\\)\"").matcher(s).find(), s);
        // After 11990 of the 12000 ticks no reload has happened yet, so the age is still above 0;
        // the next 10 ticks complete the interval.
        s = Launcher.run("tick 11990\nprint screen");
        assertFalse(s.contains("(Stand vor 0 s)"), s);
        Launcher.run("tick 10");
        s = untilMatch("\"4 Auktionen \\(Stand vor 0 s\\)\"", "print screen");
        assertTrue(s.contains("\"4 Auktionen (Stand vor 0 s)\""), s);
        Launcher.run("close");
    }

    @Test
    void job34WatchIsSavedAndTheNextLoadPostsTheOfferOnce() throws Exception {
        Path file = configFile("opcore-watches.json");
        search("item", 3);
        Launcher.run("button Item Benachrichtigung\ntype Kompass\ntick");
        String w = Launcher.run("print screen");
        // The compass's icon position is read from the picker screen, and the click lands 4 pixels
        // inside it.
        Matcher icon = Pattern.compile("item (\\d+),(\\d+): 1x [^\\n]*Kompass der Tiefe").matcher(w);
        assertTrue(icon.find(), w);
        Launcher.run("click " + (Integer.parseInt(icon.group(1)) + 4) + " " + (Integer.parseInt(icon.group(2)) + 4)
                + "\nbutton Sofort von\ntype 1k\nbutton Sofort bis\ntype 3k\nbutton Speichern");
        String saved = "";
        for (int i = 0; i < 20 && !saved.contains("Kompass der Tiefe"); i++) {
            Thread.sleep(200);
            if (Files.exists(file)) saved = Files.readString(file);
        }
        // "1k" is stored as 1000.0. The loop above polls the file for up to 4 s, because the save
        // is not immediate.
        assertTrue(saved.contains("\"name\": \"§bKompass der Tiefe\"") && saved.contains("\"buyMin\": 1000.0"), saved);
        // The watch's own reload comes within 600 ticks; its offer (Sofortkauf 2.000) is in the range.
        Launcher.run("tick 600");
        String chat = navigate("Im Auktionshaus: §bKompass der Tiefe");
        // A second reload with the same offer must not post it again.
        Launcher.run("tick 600");
        Thread.sleep(500);
        chat = Launcher.run("tick\nprint chat");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of times the message appears.
        assertEquals(1, chat.split("\\[OPCore\\] Im Auktionshaus: §bKompass der Tiefe  Sofortkauf 2,00K\\$", -1).length - 1, chat);
        String left = Launcher.run("print screen");
        // The ✖ on the screen left open is clicked before the remaining windows are closed.
        Launcher.run("click " + at(left, "✖") + "\nclose\nclose");
    }

    @Test
    void job33ScanWalksEveryCategory() throws Exception {
        String out = Launcher.run("join\nclose\ncfg itemDbEnabled true\nsay /itemdb scan\ntick 600\nprint chat\nprint screen\ncfg itemDbEnabled false");
        Matcher m = Pattern.compile("Scan fertig: (\\d+) Items in der Datenbank \\(\\+(\\d+)\\)").matcher(out);
        assertTrue(m.find(), out);
        // The five server items of the category pages (Schwerter twice, Bögen, Nahrung, Werkzeuge).
        assertTrue(Integer.parseInt(m.group(1)) >= 5, m.group());
        assertTrue(out.contains("screen -"), out);
        // a window whose "Zurück" sits in the bottom row outside the first column (slot 49)
        Path menus = Files.createTempFile("ah-back-49", ".json");
        Files.writeString(menus, "{\"commands\": {\"ah\": \"a\"}, \"menus\": {"
                + "\"a\": {\"title\": \"Auktionshaus\", \"rows\": 6, \"items\": [{\"slot\": 0, \"id\": \"bow\", \"name\": \"Nahrung\", \"click\": \"b\"}]},"
                + "\"b\": {\"title\": \"Auktionshaus » Nahrung\", \"rows\": 6, \"items\": [{\"slot\": 0, \"id\": \"bow\", \"name\": \"Nahrung\", \"click\": \"b\"},"
                + " {\"slot\": 49, \"id\": \"paper\", \"name\": \"Zurück\", \"click\": \"a\"}]}}}");
        // The final "menus stubs/menus" restores the normal menus for later tests, and the item
        // database is switched off again.
        String log = log("menus " + menus + "\njoin\nclose\ncfg itemDbEnabled true\nsay /itemdb scan\ntick 300\nmenus stubs/menus\ncfg itemDbEnabled false");
        assertTrue(log.contains("AH-Layout erkannt: next=52 back=49"), log);
    }

    @Test
    void job35AmountShortcutsInPayAndTheAnvilField() throws Exception {
        // The "14k" in the /pay command is sent as 14000, and "1,5m" typed into the anvil field
        // becomes 1500000.
        String out = Launcher.run("join\nclose\ncfg amountShortcutsEnabled true\nsay /pay Bob 14k\nmenu ah_betrag\ntick\ntype 1,5m\ntick 2\nprint screen\nprint sent\nclose");
        assertTrue(out.contains("sent /pay Bob 14000\n"), out);
        assertTrue(out.contains("\"1500000\""), out);
    }
}
