/*
 * Plays the in-game jobs, warnings, timer, world switching, lists, command guard, chat preview and
 * item database through scripted runs. Each test checks the printed HUD, screen, chat and
 * sent-command lines and the JSON files the client writes. Several tests reach static fields by
 * reflection to move wall-clock timestamps back or to reset once-a-session state, and others sleep
 * where the client measures real time. Files and statuses that appear later are read through
 * fileUntil and untilMatch, which are given the text or pattern the test waits for.
 */
package de.renvivex.opcore.client;

import static de.renvivex.opcore.client.Jobs.catalogLoaded;
import static de.renvivex.opcore.client.Jobs.catchErr;
import static de.renvivex.opcore.client.Jobs.cfgFile;
import static de.renvivex.opcore.client.Jobs.fileUntil;
import static de.renvivex.opcore.client.Jobs.game;
import static de.renvivex.opcore.client.Jobs.gameField;
import static de.renvivex.opcore.client.Jobs.run;
import static de.renvivex.opcore.client.Jobs.untilMatch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 56-66 (jobs, warnings, timer, world, lists, guard, chat preview), each run through the start. */
class WorldJobsTest {

    @Test
    void job56_jobTrackerFillsTheHudHidesTheBarAndCountsTreasures() throws Exception {
        // Resets the tracker, sets the treasure counter to 500, then feeds a first action bar gain
        // of 0,25 $ and 1,5 XP.
        String out = run("join\nclose\ncfg jobTrackerEnabled true\ncfg jobHideBar true\ncfg jobTreasureEnabled true\n"
                + "say /jobtracker reset\nsay /jobtracker schatz set 500\nprint chat\n"
                + "actionbar Minenarbeiter Level 38 (7,77%) +0,25 $ +1,5 XP");
        assertTrue(out.contains("chat [OPCore] Job-Tracker zurückgesetzt.") && out.contains("chat [OPCore] Jobschatz-Zähler auf 500 XP gesetzt."), out);
        Thread.sleep(1600); // rates need 1.5 s of active time between two gains
        // Worked sums: two gains give Geld 0,50 and XP 3,00, and the treasure counter rises by the
        // XP, from 500 to 503.
        out = run("actionbar Minenarbeiter Level 38 (7,78%) +0,25 $ +1,5 XP\nprint hud");
        for (String s : new String[] {"\"Job: Minenarbeiter\"", "\"Level: 38\"", "\"Fortschritt: 7,78%\"", "\"Geld: 0,50\"", "\"XP: 3,00\"",
                "\"Jobschatzchance: 503 / 100.000\"", "\"Jobschätze erhalten: 0\""})
            assertTrue(out.contains(s), s + "\n" + out);
        // The hourly rates depend on elapsed time, so only their German number format is checked.
        assertTrue(out.matches("(?s).*\"Geld/h: [\\d.]+,\\d\\d\".*\"XP/h: [\\d.]+,\\d\\d\".*"), out);
        // With jobHideBar on, the game's own action bar line is not drawn.
        assertFalse(out.contains("actionbar \"Minenarbeiter"), out);
        // The treasure chat line resets the counter to 0 and counts one treasure received.
        out = run("chat Du hast einen Jobschatz erhalten\nprint hud");
        assertTrue(out.contains("\"Jobschatzchance: 0 / 100.000\"") && out.contains("\"Jobschätze erhalten: 1\""), out);
    }

    @Test
    void job57_jobStatsAreSavedPerDayAndShownByJobPeriodAndMetric() throws Exception {
        // Leaving the server saves the stats; one Fischer gain of 123 $ and 777 XP is recorded.
        run("join\nclose\ncfg jobStatsRecord true\nactionbar Fischer Level 5 (1,00%) +123 $ +777 XP\nleave");
        String file = fileUntil("opcore-jobstats.json", "Fischer");
        // Stats are keyed by today's date and then by job, and the array starts with that gain's
        // money and XP.
        assertTrue(file.contains("\"" + LocalDate.now() + "\":{") && file.contains("\"Fischer\":[123.0,777.0,0.0,1.0,0.0]"), file);
        // The clicks at 230,113 and 215,135 choose the view in which the money total 123 appears.
        String out = run("join\nsay /opcore jobstats\ntick 2\nclick 230 113\nclick 215 135\nprint screen");
        assertTrue(out.contains("screen JobStatsScreen") && out.contains("text 187,383 \"Heute: ") && out.contains("\"123\""), out);
        // The click at 280,135 switches the metric to XP, so 777 replaces 123.
        out = run("click 280 135\nprint screen\nclose");
        assertTrue(out.contains("\"777\"") && !out.contains("\"123\""), out);
    }

    @Test
    void job57_endOfTheConsoleInputStopsTheClientAndTheStopSavesTheJobStats() throws Exception {
        // Recording is switched on in the running client before the console is driven directly.
        run("join\nclose\ncfg jobStatsRecord true");
        // The start's console with an input that ends without leaving the server.
        game("standin.Console").getMethod("run", Reader.class, PrintStream.class).invoke(null,
                new StringReader("actionbar Holzfäller Level 3 (1,00%) +11 $ +22 XP\n"), new PrintStream(OutputStream.nullOutputStream()));
        // Only the stats file is checked; it must hold the Holzfäller gain even though the input
        // ended without a leave.
        String file = fileUntil("opcore-jobstats.json", "Holzfäller");
        assertTrue(file.contains("\"Holzfäller\":[11.0,22.0,"), file);
    }

    @Test
    void job58_afkCountdownAfterFourMinutesAfkAfterFiveAndFullInventory() throws Exception {
        // lastMove is the time of the last movement in milliseconds; moving it back fakes idle
        // time without waiting.
        Field lastMove = gameField("de.renvivex.opcore.client.Warnings", "lastMove");
        run("join\nclose\ncfg afkWarningEnabled true\ncfg invWarningEnabled true\ntick");
        // 241 000 ms is four minutes and one second idle, so about 59 s remain and the countdown
        // reads 0:5x.
        lastMove.setLong(null, System.currentTimeMillis() - 241_000);
        String out = run("tick\nprint hud");
        assertTrue(out.contains("\"AFK in 0:5") && !out.contains("\"! AFK !\""), out);
        // 300 000 ms is exactly five minutes, enough to mark the player AFK.
        lastMove.setLong(null, System.currentTimeMillis() - 300_000);
        out = run("tick\nprint hud");
        assertTrue(out.contains("\"! AFK !\"") && out.contains("\"Du erhältst keine Belohnungen!\""), out);
        // Any move clears the countdown and the AFK lines.
        out = run("pos 5 70 5\ntick\nprint hud");
        assertFalse(out.contains("AFK"), out);
        StringBuilder fill = new StringBuilder();
        // Fills all 36 slots, 0 to 35, with diamonds; tick 20 gives the inventory warning its run.
        for (int i = 0; i < 36; i++) fill.append("inv ").append(i).append(" diamond\n");
        out = run(fill + "tick 20\nprint hud\njoin");
        assertTrue(out.contains("\"INVENTAR VOLL!\""), out);
    }

    @Test
    void job59_dailyReminderFiveMinutesAfterJoiningOpsuchtOnceADay() throws Exception {
        Field firstAt = gameField("de.renvivex.opcore.client.DailyReminder", "firstAt");
        // Joining another server arms no reminder, so firstAt stays 0.
        run("join play.example.net\ntick");
        assertEquals(0L, firstAt.getLong(null));
        run("join\ntick");
        long wait = firstAt.getLong(null) - System.currentTimeMillis();
        // The reminder is due 300 000 ms after joining; the lower bound allows up to 2 s between
        // the join and this read.
        assertTrue(wait > 298_000 && wait <= 300_000, "" + wait);
        // Setting firstAt to now makes the reminder due at the next tick.
        firstAt.setLong(null, System.currentTimeMillis());
        String line = "[OPCore] §eVergiss nicht, deine XP in der OPSUCHT-App abzuholen!";
        String out = run("tick\nprint hud\nprint chat");
        assertTrue(out.contains("\"XP ABHOLEN!\"") && out.contains(line), out);
        // A second join on the same day arms nothing, since the reminder shows once a day.
        run("leave\njoin\ntick");
        assertEquals(0L, firstAt.getLong(null));
        out = run("say /opcore daily 1\nprint chat");
        // split with limit -1 keeps trailing empty parts, so parts minus one is the number of
        // times the line occurs: once from the reminder, once from the command.
        assertEquals(2, out.split(java.util.regex.Pattern.quote(line), -1).length - 1, out);
    }

    @Test
    void job60_timerCommandsScreenAndExpiry() throws Exception {
        // The timer runs on the wall clock: on a slow machine a second may pass before the HUD is drawn.
        String out = run("join\nclose\ncfg timerEnabled true\nsay /timer stop\nsay /timer 5m\nprint hud");
        assertTrue(out.matches("(?s).*\"(05:00|04:59)\".*"), out);
        out = run("say /timer pause\nprint hud");
        // Pausing appends two spaces and II to the time.
        assertTrue(out.matches("(?s).*\"(05:00|04:59)  II\".*"), out);
        out = run("say /timer stop\nsay /timer blub\nprint hud");
        // An unknown duration is rejected in the action bar, and the stopped timer no longer
        // shows.
        assertTrue(!out.contains("05:00") && out.contains("actionbar \"§b[OPCore] §cUnbekannte Zeit. Beispiele:"), out);
        // The timer screen's 1 min preset and Start begin a one-minute timer.
        out = run("say /timer menu\ntick 2\nbutton 1 min\nbutton Start\nclose\nprint hud");
        assertTrue(out.contains("\"01:00\""), out);
        run("say /timer 1s");
        // 1100 ms lets the one-second timer run out on the wall clock.
        Thread.sleep(1100);
        out = run("tick\nprint hud\nsay /timer stop");
        assertTrue(out.contains("\"TIMER ABGELAUFEN!\""), out);
    }

    @Test
    void job61_rtpMenuTileSwitchesToTheFarmWorldThenSendsTheRtp() throws Exception {
        // The sidebar line places the client on CityBuild 1, and tick 40 gives the world detection
        // its time before /rtp opens the menu.
        String out = run("join\nclose\ncfg rtpMenuEnabled true\ncfg rtpAutoWorld true\nsidebar CityBuild 1\ntick 40\nsay /rtp\ntick\nprint screen");
        assertTrue(out.contains("screen RtpMenuScreen") && out.contains("text 523,220 \"Dschungel\""), out);
        run("click 550 228\ntick 40"); // the "Dschungel" tile; the server moves the player to the farm world
        // The 3.1 s sleep covers the wall-clock delay before the rtp command follows the world
        // switch.
        Thread.sleep(3100);
        out = run("tick\nsay /nextfarm\nprint sent");
        // Expected order: switch to farm-1, the jungle rtp with confirm, then /nextfarm moves on
        // to farm-2.
        assertTrue(out.endsWith("sent /server farm-1\nsent /rtp jungle confirm\nsent /server farm-2\n"), out);
    }

    @Test
    void job62_worldCommandsAndCityBuildDetection() throws Exception {
        // The buffer from catchErr is read for the world detection message after it is closed in
        // the finally block.
        ByteArrayOutputStream log = catchErr();
        String out;
        try {
            out = run("join\nsidebar OPSUCHT|CityBuild 3|Geld: 5\ntick 40\nsay /cb3\nsay /farm2\nsay /n1\nsay /e2\nsay /luxury-island\nprint sent");
        } finally {
            log.close();
        }
        // Short forms map to server names: cb3, farm2 to farm-2, n1 to nether-1, e2 to end-2, and
        // luxury-island unchanged.
        assertTrue(out.endsWith("sent /server cb3\nsent /server farm-2\nsent /server nether-1\nsent /server end-2\nsent /server luxury-island\n"), out);
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("Welt erkannt: cb 3"), log.toString(StandardCharsets.UTF_8));
        // The worlds file stores each name as a template with {n} for the number.
        assertTrue(cfgFile("opcore-worlds.json").contains("\"farm\": \"farm-{n}\""), cfgFile("opcore-worlds.json"));
    }

    @Test
    void job63_swListEntryIsSavedAndGoesToItsCityBuild() throws Exception {
        // The click at 322,269 picks CityBuild 2 for the new entry, which is saved as cbs [2].
        String out = run("join\nclose\nsidebar CityBuild 1\ntick 40\nsay /swlist\ntick\nbutton + SW hinzufügen\n"
                + "click 300 195\ntype Testwarp\nclick 322 269\nbutton Speichern\nprint screen");
        assertTrue(out.contains("screen SwListScreen") && out.contains("text 225,148 \"Testwarp\"") && out.contains("text 560,150 \"CB2\""), out);
        // Whitespace is stripped so the match ignores the file's formatting.
        assertTrue(fileUntil("opcore-sw.json", "Testwarp").replaceAll("\\s", "").contains("{\"name\":\"Testwarp\",\"cbs\":[2],\"cat\":0}"), cfgFile("opcore-sw.json"));
        run("click 565 153\ntick"); // "CB2": the server moves the player to CityBuild 2
        // After the 3.3 s wait, the warp command must have followed the server switch.
        Thread.sleep(3300);
        out = run("tick\nprint sent");
        assertTrue(out.endsWith("sent /server cb2\nsent /sw Testwarp\n"), out);
    }

    @Test
    void job64_homeListAddsAHomeAndTeleports() throws Exception {
        String out = run("join\nclose\nsay /homelist\ntick\nbutton + Home hinzufügen\ntype basis\nbutton Speichern\nprint screen");
        assertTrue(out.contains("screen HomeListScreen") && out.contains("text 265,131 \"basis\""), out);
        assertTrue(fileUntil("opcore-home.json", "basis").contains("\"basis\""), cfgFile("opcore-home.json"));
        // The click at 520,133 is the entry's teleport, sending /home basis.
        out = run("click 520 133\nprint sent\nclose");
        assertTrue(out.endsWith("sent /home basis\n"), out);
    }

    @Test
    void job64_keyHWithNoScreenOpensTheHomeList() throws Exception {
        String out = run("join\nclose\nkey H\nprint screen\nclose");
        assertTrue(out.contains("screen HomeListScreen \"Home-Liste\""), out);
    }

    @Test
    void job63_listKeyClosesTheOpenListAndItStaysClosed() throws Exception {
        String out = run("join\nclose\nkey Z\ntick\nprint screen\nkey Z\ntick 2\nprint screen\nkey H\ntick\nprint screen\nkey H\ntick 2\nprint screen");
        // The pattern requires the four states in order: one list open, closed, the other list
        // open, closed.
        assertTrue(out.matches("(?s)joined.*screen SwListScreen .*screen -\n.*screen HomeListScreen .*screen -\n"), out);
    }

    @Test
    void job65_signIsHeldUntilConfirmedAndCancelDropsIt() throws Exception {
        // With the guard on, /sign is held back and a confirm prompt is shown instead.
        String out = run("join\ncfg commandGuardEnabled true\nsay /sign x\nprint sent\nprint chat");
        assertTrue(!out.contains("sent /sign") && out.contains("chat [OPCore] /sign x ist geschützt: [✔ Bestätigen] [✖ Abbrechen]"), out);
        out = run("say /opconfirm\nprint sent");
        assertTrue(out.endsWith("sent /sign x\n"), out);
        // /opcancel drops the held /rename, so the later /opconfirm has nothing to send.
        out = run("say /rename y\nsay /opcancel\nsay /opconfirm\nprint sent\nprint chat");
        assertTrue(!out.contains("sent /rename") && out.endsWith("chat [OPCore] Befehl verworfen.\nchat [OPCore] Nichts zu bestätigen.\n"), out);
    }

    @Test
    void job66_chatShowsTheColouredPreviewAboveTheInput() throws Exception {
        String out = run("join\nclose\ncfg chatColorPreviewEnabled true\nkey T\ntype &aHallo\nprint screen\nclose");
        // The input line shows the raw &a code, while the preview above it shows only Hallo.
        assertTrue(out.contains("screen class_408") && out.contains("text 4,468 \"&aHallo\"") && out.contains("text 8,454 \"Hallo\""), out);
    }

    /** Settings > Wirtschaft > Custom Items, the given clicks on its toggles; the sidebar is left as a fresh start has it. */
    static void itemSettings(String clicks) throws Exception {
        // Prints the sidebar with Info selected to learn whether Wirtschaft is already open.
        String side = run("say /opcore\ntick 2\nbutton Info\nprint screen");
        // Wirtschaft is clicked only when it is still closed, since clicking an open group closes
        // it; the closing Info and Wirtschaft clicks leave it closed again.
        run((side.contains("\"v Wirtschaft\"") ? "" : "button Wirtschaft\n") + "button Custom Items\n" + clicks + "\nbutton Info\nbutton Wirtschaft\nclose");
    }

    @Test
    void job67_reiListsTheDatabaseItemsOnlyCustomWhenAskedAndHidesItsOverlayOnce() throws Exception {
        // Database off and only-custom on, so the first toggle switches the database on with the
        // filter already set.
        run("join\nclose\ncfg itemDbEnabled false\ncfg reiOnlyCustom true");
        // Waits until catalogLoaded returns before the list is read.
        catalogLoaded();
        // the toggles "Custom-Item-Datenbank" (y 170) and "Nur Custom Items" (y 282)
        itemSettings("click 604 170");
        String out = run("print rei");
        // The overlay is hidden, its hide key is set, and only the custom golden apple is listed,
        // with no grass_block.
        assertTrue(out.contains("rei overlay hidden, hide key ctrl+79\n") && out.contains("rei 1x §5Glücksapfel (golden_apple)"), out);
        assertFalse(out.contains("(grass_block)"), out);
        // Turning only-custom off lists the plain items next to the custom ones.
        itemSettings("click 604 282");
        out = run("print rei");
        assertTrue(out.contains("rei 1x §5Glücksapfel (golden_apple)") && out.contains("(grass_block)"), out);
        itemSettings("click 604 282");
        // Both applied flags are saved as true.
        String cfg = cfgFile("opcore.json").replaceAll("\\s", "");
        assertTrue(cfg.contains("\"reiHotkeyApplied\":true") && cfg.contains("\"reiHiddenApplied\":true"), cfg);
    }

    @Test
    void job68_seenItemIsUploadedAndTheCatalogListsIt() throws Exception {
        // Opens a chest with one amethyst shard whose name and lore make it a custom item for the
        // upload.
        run("join\nclose\ncfg itemDbEnabled true\ncfg itemUploadEnabled true\n"
                + "open generic_9x3 Kiste | {\"id\":\"amethyst_shard\",\"name\":\"§dKristallsplitter\",\"lore\":[\"§7Gewinntyp » Item\",\"§7Seltenheit » §5Episch\"]}\n"
                + "tick 2\nclose");
        gameField("de.renvivex.opcore.client.ItemUpload", "force").setBoolean(null, true); // the upload waits ten minutes on the wall clock
        // Runs the status command until it reports a successful upload with 0 minutes since the
        // last try.
        String out = untilMatch("Teilen: AN, ID: vorhanden, gesendet gemerkt: \\d+\\. Letzter Versuch: vor 0 Min\\. -> OK, \\d+ Items gesendet",
                "tick\nsay /opcore itemdb status\nprint chat");
        assertTrue(out.contains("\"accepted\""), out);
        // The catalog file holds the uploaded item under its name and material.
        String file = fileUntil("opcore-items2.json", "Kristallsplitter");
        assertTrue(file.contains("\"name\":\"§dKristallsplitter\",\"material\":\"amethyst_shard\"") && file.contains("§eSternenstaub"), file);
    }

    @Test
    void job68_workerCatalogIsFetchedInTheLoopOnceTheItemDatabaseIsSwitchedOn() throws Exception {
        run("join\nclose\ncfg itemDbEnabled false");
        // No fetch yet in this session: the last one's five minutes on the wall clock are over.
        gameField("de.renvivex.opcore.client.ItemCatalog", "remoteAt").setLong(null, 0L);
        // Resets the fetch status text so that an old OK line cannot satisfy the match.
        gameField("de.renvivex.opcore.client.ItemCatalog", "remoteResult").set(null, "noch kein Abruf");
        // The toggle at y 170 switches the item database on, which must start the fetch.
        itemSettings("click 604 170");
        // The status's catalog line is the second last line of the chat.
        String status = "Worker-Abruf: OK, \\d+ neue/geänderte Items[^\n]*\nchat [^\n]*\n$";
        String out = untilMatch(status, "tick 20\nsay /opcore itemdb status\nprint chat");
        assertTrue(Pattern.compile(status).matcher(out).find(), out);
    }

    @Test
    void job69_iconUrlIsLoadedIntoTheAtlasAndDrawn() throws Exception {
        run("join\nclose\ncfg itemDbEnabled true\ncfg reiOnlyCustom true");
        catalogLoaded();
        // Two clicks on only-custom turn it off and on again, leaving the filter set.
        itemSettings("click 604 282\nclick 604 282");
        // Ticks until the golden apple entry is drawn with the icon atlas texture.
        String out = untilMatch("rei 1x §5Glücksapfel \\(golden_apple\\) texture opcore:icon/atlas\n", "tick\nprint rei");
        assertTrue(out.contains("rei 1x §5Glücksapfel (golden_apple) texture opcore:icon/atlas\n"), out);
    }
}
