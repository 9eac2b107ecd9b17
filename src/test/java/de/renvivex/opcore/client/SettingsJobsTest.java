/*
 * Drives the client through scripted command lines passed to run and checks the printed output and
 * the saved opcore.json for each start, settings and screen job. Most tests reach their sub-tab
 * through SETTINGS and tab(), which reset the sidebar first, because the game and its config live
 * on across tests in one JVM. Tests that change settings set them back at their end or in a
 * finally block. The AfterEach hook returns the settings screen to Info with every group closed,
 * so no test depends on what an earlier one left.
 */
package de.renvivex.opcore.client;

import static de.renvivex.opcore.client.Jobs.configFile;
import static de.renvivex.opcore.client.Jobs.game;
import static de.renvivex.opcore.client.Jobs.gameField;
import static de.renvivex.opcore.client.Jobs.log;
import static de.renvivex.opcore.client.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1-14 of JOBS.md (start, settings and screens), each run through the start. */
class SettingsJobsTest {

    /** Opens the settings on a group's sub-tab, whatever group and scroll an earlier test left. */
    private static final String SETTINGS = "close\nleave\njoin\nsay /opcore\ntick\n";

    /**
     * The sidebar scrolls 22 px a wheel notch: six notches reach either end. tab() first collapses
     * the open group ("v ..."), then opens the wanted one and scrolls down to its entries.
     */
    private static final String UP = "scroll 250 250 1\n".repeat(6);

    /**
     * Scrolls to the top, collapses the open group, opens the wanted one, scrolls six notches back
     * down (6 × 22 = 132 px) and clicks the sub-tab; tab("Komfort", "Timer") ends with "button
     * Timer".
     */
    private static String tab(String group, String sub) {
        return UP + "button v \nbutton > " + group + "\n" + UP.replace(" 1\n", " -1\n") + "button " + sub + "\n";
    }

    /**
     * The jobs read this after run returns, so each check sees what the last command sequence
     * saved.
     */
    private static String cfgFile() throws Exception {
        return Files.readString(configFile("opcore.json"));
    }

    /** Leaves the settings as a first start shows them: Info selected, every group closed, no screen open. */
    @AfterEach
    void settingsBackToInfo() throws Exception {
        run(SETTINGS + UP + "button Info\nbutton v \nclose\nclose");
    }

    @Test
    void job01_startWritesDefaultConfigAndTheNextLoadReadsItBack() throws Exception {
        // A bare close is enough for the start to have written the default config, which must hold
        // both plain settings and the keyBinds map.
        run("close");
        String json = cfgFile();
        assertTrue(json.contains("\"timerSeconds\"") && json.contains("\"keyBinds\""), json);
        // The next start's load: the file as the player left it is read back (load is the call
        // OpcoreClient.onInitializeClient makes at a start; a second boot is impossible in one JVM).
        Files.writeString(configFile("opcore.json"), json.replaceFirst("\"timerSeconds\": \\d+", "\"timerSeconds\": 4242"));
        game("de.renvivex.opcore.client.OpcoreConfig").getMethod("load").invoke(null);
        // The query must print 4242; the second command sets timerSeconds to 300 for the later
        // tests.
        assertTrue(run("cfg timerSeconds\ncfg timerSeconds 300").contains("cfg timerSeconds = 4242"));
    }

    @Test
    void job02_opcoreOpensTheSettingsOnTheNextTickAndItemdbStatusPrints() throws Exception {
        // The status prints at once, but the settings screen only opens on the tick after /opcore,
        // so the first print screen shows none.
        String out = run("close\nleave\njoin\nsay /opcore itemdb status\nprint chat\nsay /opcore\nprint screen\ntick\nprint screen\nclose");
        assertTrue(out.contains("chat §b[OPCore] §fItem-Datenbank:"), out);
        assertTrue(out.contains("chat §7Katalog:"), out);
        int none = out.indexOf("screen -\n");
        // Comparing indices requires the empty screen to come before the settings screen, proving
        // the screen did not open in the command's own step.
        assertTrue(none >= 0 && out.indexOf("screen OpcoreSettingsScreen") > none, out);
    }

    @Test
    void job03_settingsControlsChangeSaveAndOpenTheirScreens() throws Exception {
        // Starts from invWarningEnabled true and invIntervalMinutes 1, so AN must flip the warning
        // to false (now labelled AUS) and + must raise the interval to 2.
        String out = run("cfg invWarningEnabled true\ncfg invIntervalMinutes 1\n" + SETTINGS + UP + "button Info\nprint screen\n"
                + tab("Warnungen", "Inventar voll") + "button AN\nbutton +\nprint screen\nclose");
        assertTrue(out.contains("text 349,152 \"OPCore 1.0.0\""), out);
        assertTrue(out.contains("button 577,160,54,20 \"AUS\""), out);
        assertTrue(cfgFile().contains("\"invWarningEnabled\": false"));
        assertTrue(cfgFile().contains("\"invIntervalMinutes\": 2"));

        // bgOpacity starts at 25 and one click on the Design tab at 600,170 makes it 76. timerKey
        // starts unset, and after Nicht belegt the pressed J is stored as 74.
        out = run("cfg bgOpacity 25\ncfg timerKey 0\n" + SETTINGS + tab("Darstellung", "Design") + "click 600 170\nprint screen\n"
                + tab("Komfort", "Timer") + "button Nicht belegt\nprint screen\nkey J\nclose");
        assertTrue(out.contains("\"Deckkraft: 76%\""), out);
        assertTrue(out.contains("\"> Taste drücken <\""), out);
        String json = cfgFile();
        assertTrue(json.contains("\"bgOpacity\": 76") && json.contains("\"timerKey\": 74"), json);

        // Opens each sub-tab's screen in turn and closes it, then puts back the four settings
        // changed earlier in this test.
        out = run(SETTINGS + tab("Komfort", "Timer") + "button Öffnen\nprint screen\nclose\n"
                + tab("Komfort", "SW-Liste") + "button Öffnen\nprint screen\nclose\n"
                + tab("Komfort", "Home-Liste") + "button Öffnen\nprint screen\nclose\n"
                + tab("Job", "Job-Statistik") + "button Öffnen\nprint screen\nclose\n"
                + tab("Job", "Job-Tracker") + "button Verschieben\nprint screen\nclose\n"
                + tab("Darstellung", "HUD") + "button Öffnen\nprint screen\nclose\n"
                + tab("Darstellung", "Shortcuts") + "button Anordnen …\nprint screen\nclose\n"
                + "cfg invWarningEnabled true\ncfg invIntervalMinutes 1\ncfg bgOpacity 25\ncfg timerKey 0");
        // The trailing space ties each match to a whole screen name, so one name cannot match as
        // the start of a longer one.
        for (String s : new String[] {"TimerScreen", "SwListScreen", "HomeListScreen", "JobStatsScreen", "JobHudEditScreen",
                "HudEditScreen", "class_490"})
            assertTrue(out.contains("screen " + s + " "), s + "\n" + out);
        assertTrue(out.contains("\"Fertig\""), out);
    }

    @Test
    void job04_modMenuOpensTheSettingsOverItsParent() throws Exception {
        // The timer screen is opened first, so the settings that modmenu opens sit over
        // TimerScreen, and Schließen returns there.
        String out = run("close\nleave\njoin\nsay /timer menu\ntick\nmodmenu\nprint screen\nbutton Schließen\nprint screen\nclose");
        int settings = out.indexOf("screen OpcoreSettingsScreen");
        assertTrue(settings >= 0, out);
        // Searching from the settings' position requires TimerScreen to be printed after it, that
        // is, once the settings close.
        assertTrue(out.indexOf("screen TimerScreen", settings) > settings, out);
    }

    @Test
    void job05_profileExportAndImportFromClipboardAndFile() throws Exception {
        String general = SETTINGS + tab("Allgemein", "Profil & Updates");
        // Exports with bgOpacity 25, so a later import is recognised by that value coming back.
        run("cfg bgOpacity 25\n" + general + "button Exportieren\nclose");
        Path file = configFile("opcore-profile.opc"), kept = configFile("profile.keep");
        String profile = Files.readString(file);
        assertTrue(profile.startsWith("OPCORE1:"), profile);
        // From the clipboard (the file is away meanwhile).
        Files.move(file, kept, StandardCopyOption.REPLACE_EXISTING);
        // bgOpacity is 60 before importing. With the file moved away, only the clipboard can bring
        // back the 25.
        String out = run("cfg bgOpacity 60\n" + general + "button Importieren\nprint screen\ncfg bgOpacity\nclose");
        assertTrue(out.contains("\"Profil übernommen.\"") && out.contains("cfg bgOpacity = 25"), out);
        // From the file when the clipboard holds no profile.
        Files.move(kept, file, StandardCopyOption.REPLACE_EXISTING);
        // The clipboard holds text without the profile prefix, so the import takes the file
        // instead and again restores 25.
        out = run("cfg bgOpacity 60\nclipboard hallo\n" + general + "button Importieren\ncfg bgOpacity\nclose");
        assertTrue(out.contains("cfg bgOpacity = 25"), out);
        // A clipboard with the OPCORE1: prefix but an unreadable body is reported as damaged even
        // though the file is present; the message is drawn on two lines.
        out = run("clipboard OPCORE1:garbage\n" + general + "button Importieren\nprint screen\nclose");
        assertTrue(out.contains("\"Profil beschädigt oder\"") && out.contains("\"verändert.\""), out);
    }

    @Test
    void job06_navBarLeadsToTheSettingsAndBackToTheGame() throws Exception {
        // Menü leads from the timer screen back to the settings, and X closes everything, so the
        // output must end with no screen.
        String out = run(SETTINGS + tab("Komfort", "Timer") + "button Öffnen\nbutton Menü\nprint screen\n"
                + "button Öffnen\nbutton X\nprint screen");
        assertTrue(out.contains("screen OpcoreSettingsScreen"), out);
        assertTrue(out.endsWith("screen -\n"), out);
    }

    @Test
    void job07_wikiGroupsSearchTopicAndSettingLink() throws Exception {
        // The four backspaces erase zzqq, so the second search runs on timer alone.
        String out = run(SETTINGS + UP + "button Info\nbutton Wiki öffnen\nbutton Alle\nprint screen\nbutton Suche\ntype zzqq\nprint screen\n"
                + "key BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\ntype timer\nprint screen\n"
                + "button Timer\nprint screen\nbutton Einstellung öffnen\nprint screen\nclose");
        // The group buttons carry their entry counts: 41 in all, 11 in Wirtschaft, 4 in Sonstiges.
        assertTrue(out.contains("\"Alle (41)\"") && out.contains("\"Wirtschaft (11)\"") && out.contains("\"Sonstiges (4)\""), out);
        assertTrue(out.contains("\"Keine Treffer.\""), out);
        assertTrue(out.contains("\"1 Eintrag\""), out);
        // The one hit opens its detail screen, and its setting link jumps to the Komfort: Timer
        // tab.
        assertTrue(out.contains("screen WikiDetailScreen \"Timer\""), out);
        assertTrue(out.contains("\"Komfort: Timer\""), out);
    }

    @Test
    void job08_stylePickerAndCustomizerSaveANamedDesign() throws Exception {
        // Twelve backspaces are sent to empty the name field before the new name is typed.
        String erase = "key BACKSPACE\n".repeat(12);
        // Starts from invStyle 0. The click at 260,170 in the style picker selects style 1, as the
        // query shows; the rest sets a colour, names the design and saves it.
        String out = run("cfg invStyle 0\n" + SETTINGS + tab("Darstellung", "Design") + "button …\nclick 260 170\ncfg invStyle\n"
                + "button Anpassen\nclick 595 216\nclick 500 380\n" + erase + "type Rotes Design\nclick 376 260\n"
                + "button Zurück\nprint screen\nclose\nclose\ncfg invStyle 0");
        assertTrue(out.contains("cfg invStyle = 1"), out);
        assertTrue(out.contains("\"Rotes Design\""), out);
        String json = cfgFile();
        int saved = json.indexOf("\"Rotes Design\"");
        assertTrue(saved > 0, json);
        // Palette red 0xFF4D4D on the selected colour "Platz" (index 2), alpha kept.
        assertTrue(json.indexOf(String.valueOf(0xFFFF4D4D), saved) > 0, json);
        // once the save dialog is cancelled, its name box no longer takes the clicks on the alpha bar beneath it
        out = run(SETTINGS + tab("Darstellung", "Design") + "button …\nclick 260 170\nbutton Anpassen\nclick 500 380\nclick 450 258\n"
                + "click 450 241\nprint screen\nclose\nclose\ncfg invStyle 0");
        // A 69 is shown only if the click at 450,241 reached the alpha bar, that is, if the
        // cancelled dialog's box stopped taking clicks.
        assertTrue(out.contains("\"A 69\""), out);
    }

    @Test
    void job09_hudEditorDragsAndSavesAndJobtrackerMoveOpensTheMover() throws Exception {
        // Worked drag: pressing at 10,10 and releasing at 110,60 moves the box by 100,50, so from
        // 6,6 it ends at 106,56.
        String out = run("cfg jobHudX 6\ncfg jobHudY 6\n" + SETTINGS + tab("Darstellung", "HUD") + "button Öffnen\n"
                + "press 10 10\ndrag 60 40\ndrag 110 60\nrelease 110 60\nclose\nclose\nsay /jobtracker move\ntick\nprint screen\nclose");
        String json = cfgFile();
        assertTrue(json.contains("\"jobHudX\": 106") && json.contains("\"jobHudY\": 56"), json);
        assertTrue(out.contains("screen JobHudEditScreen"), out);
        // Puts the job HUD back at 6,6 for later tests.
        run("cfg jobHudX 6\ncfg jobHudY 6");
    }

    @Test
    void job10_hiddenShortcutIsNoLongerDrawnInTheInventory() throws Exception {
        // Opens the inventory with E and hovers the shortcut at 352,117; its tooltip shows whether
        // the Bank shortcut is drawn.
        String inv = "close\nkey E\nhover 352 117\nprint screen\nclose\n";
        // Flips the Bank shortcut's visibility, so running it a second time, as the end of the
        // test does, restores it.
        String toggle = SETTINGS + tab("Darstellung", "Shortcuts") + "button Auswählen\nbutton Bank: \nbutton Zurück\nclose\n";
        String out = run("cfg invStyle 0\ncfg shortcutsShown true\n" + inv);
        assertTrue(out.contains("tooltip Bank\n"), out);
        out = run(toggle + inv);
        assertTrue(out.contains("screen class_490") && !out.contains("tooltip Bank\n"), out);
        // The hidden shortcut is saved under its id bank.
        assertTrue(cfgFile().contains("\"bank\""));
        run(toggle);
    }

    @Test
    void job11_changedOpcoreKeyIsSavedToKeyBindsAndRestoredAtTheNextStart() throws Exception {
        // The RTP tab's key button (card 2) opens the game's key binding screen.
        String rebind = SETTINGS + tab("Komfort", "RTP-Menü") + "click 586 282\nbutton OPCore: RTP\nkey %s\nprint screen\nclose\nclose\ntick 25";
        // The key screen is opened from card 2 of the RTP tab, and tick 25 lets the client run on
        // after the screens close, before the file is read.
        run(String.format(rebind, "J"));
        assertTrue(cfgFile().contains("\"OPCore: RTP-Menü\": \"key.keyboard.j\""), cfgFile());
        try {
            // The next start: its config holds H and KeyPersist has not restored yet (one boot per JVM).
            Files.writeString(configFile("opcore.json"), cfgFile().replace("\"key.keyboard.j\"", "\"key.keyboard.h\""));
            game("de.renvivex.opcore.client.OpcoreConfig").getMethod("load").invoke(null);
            // Clears KeyPersist's restored flag so the next tick applies the bindings from the
            // loaded config again, as a fresh start would.
            gameField("de.renvivex.opcore.client.KeyPersist", "restored").set(null, false);
            String out = run("tick\n" + SETTINGS + tab("Komfort", "RTP-Menü") + "click 586 282\nprint screen\nclose\nclose");
            assertTrue(out.contains("\"OPCore: RTP-Menü: H\""), out);
        } finally {
            // Rebinds to R whether or not the check passed, so later tests see the same key.
            run(String.format(rebind, "R"));
        }
    }

    @Test
    void job03_leavingATabEndsItsKeyCapture() throws Exception {
        // button Z starts key capture on the SW-Liste tab; switching to Home-Liste must end it, so
        // the K pressed afterwards may not be stored.
        run("cfg swKey 0\n" + SETTINGS + tab("Komfort", "SW-Liste") + "button Z\nbutton Home-Liste\nkey K\nclose");
        try {
            assertTrue(run("cfg swKey").contains("cfg swKey = 0"));
        } finally {
            // Resets swKey even when the capture leaked a key.
            run("cfg swKey 0");
        }
    }

    @Test
    void job12_ownButtonsAreRestyledAndContainersDimmedPerBgOpacity() throws Exception {
        String out = run("cfg bgOpacity 25\n" + SETTINGS + "print screen\nclose");
        // "Schließen" at 217,360: drawn as the mod's button texture.
        assertTrue(out.contains("texture 217,360 opcore:gui/"), out);
        // A 9x3 chest titled Kiste holding stone, at bgOpacity 50, gets its full-screen 854×480
        // backdrop drawn as this gradient; bgOpacity then goes back to 25.
        out = run("cfg bgOpacity 50\nopen generic_9x3 Kiste | stone\nprint screen\nclose\ncfg bgOpacity 25");
        assertTrue(out.contains("gradient 0,0,854,480 80101010 8b101010"), out);
    }

    @Test
    void job13_diagnosticsLogTheSessionAndAMarketWindow() throws Exception {
        // debugLog is switched on between leave and join so that the join writes the session line;
        // tick 8 gives the open market window time to be logged under its title.
        String err = log("close\nleave\ncfg debugLog true\njoin\nopen generic_9x3 Marktplatz Diag | gold_ingot*3; emerald\ntick 8\nclose");
        assertTrue(err.contains("[OPCore/diag] Sitzung: OPCore 1.0.0, Minecraft 1.21.9"), err);
        assertTrue(err.contains("[OPCore/diag] Marktplatz-Fenster 'Marktplatz Diag'"), err);
    }

    /** Joins (with UpdateCheck's once-a-session flag cleared) and returns the chat once its check has ended. */
    private static String joinAndCheckForUpdates() throws Exception {
        // Lets any check from an earlier join end before the flag is cleared, so the two checks do
        // not overlap.
        awaitUpdateCheck();
        run("close\nleave\ncfg updateCheckEnabled true");
        // UpdateCheck runs once a session; clearing done lets this join check again.
        gameField("de.renvivex.opcore.client.UpdateCheck", "done").set(null, false);
        run("join");
        awaitUpdateCheck();
        // A tick runs before the chat is printed so the finished check's notice reaches the chat.
        return run("tick\nprint chat");
    }

    private static void awaitUpdateCheck() throws InterruptedException {
        // Finds the check thread by name and waits up to 30 s for it; with no such thread the
        // method returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("opcore-update-check")) t.join(30_000);
    }

    @Test
    void job14_updateNoticeOnJoinOnlyWhenTheWebHasANewerVersion() throws Exception {
        String notice = "chat [OPCore] Neue Version 1.1.1 verfügbar (du hast 1.0.0). [Modrinth] [CurseForge]\n";
        String chat = joinAndCheckForUpdates();
        // The web reports 1.1.1 and the installed version is 1.0.0, so the first join must end the
        // chat with the notice.
        assertTrue(chat.endsWith(notice), chat);
        // The chat keeps earlier lines, so notices are counted rather than the last line checked.
        long before = chat.lines().filter(l -> l.contains("Neue Version")).count();
        Object loader = game("net.fabricmc.loader.impl.FabricLoaderImpl").getField("INSTANCE").get(null);
        var addMod = loader.getClass().getMethod("addMod", String.class, String.class);
        // Sets the installed version to 1.1.1, equal to the web's, so no newer version exists.
        addMod.invoke(loader, "opcore", "1.1.1");
        try {
            chat = joinAndCheckForUpdates();
        } finally {
            // Puts the installed version back to 1.0.0 even when the join fails.
            addMod.invoke(loader, "opcore", "1.0.0");
        }
        // An unchanged count shows that the second join added no notice.
        assertEquals(before, chat.lines().filter(l -> l.contains("Neue Version")).count(), chat);
    }
}
