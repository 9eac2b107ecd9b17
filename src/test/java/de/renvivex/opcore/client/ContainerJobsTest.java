/*
 * Container and inventory features driven end to end through scripts passed to Jobs.run, whose
 * printed screens, HUD, chat and sent commands the assertions search. Each test switches on its
 * feature with cfg commands; invStyle 0 gives the themed inventory and 4 the vanilla one, and
 * several tests set it back because the session and config persist across tests. Persisted results
 * are checked by reading config files through cfgFile. Static fields of game classes are changed
 * by reflection through gameField, so that code paths run again or another mod's state can be
 * forced.
 */
package de.renvivex.opcore.client;

import static de.renvivex.opcore.client.Jobs.at;
import static de.renvivex.opcore.client.Jobs.cfgFile;
import static de.renvivex.opcore.client.Jobs.configFile;
import static de.renvivex.opcore.client.Jobs.fileUntil;
import static de.renvivex.opcore.client.Jobs.gameField;
import static de.renvivex.opcore.client.Jobs.log;
import static de.renvivex.opcore.client.Jobs.run;
import static de.renvivex.opcore.client.Jobs.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Jobs 36-55 (containers and inventory), each run through the start as a player runs it. */
class ContainerJobsTest {

    /**
     * The items of the chest follow the " | " separator, separated by "; "; each is an id with an
     * optional "*count" or a JSON object.
     */
    static final String CHEST = "open generic_9x3 {\"translate\":\"container.chest\"} | ";

    @Test
    void job36_themedInventoryMovesSlotsAndSkipsVanillaBackground() throws Exception {
        // One script captures the themed screen (style 0) and the vanilla one (style 4), then
        // restores style 0.
        String out = run("join\ncfg invStyle 0\ninv 10 diamond\nkey E\nprint screen\nclose\n"
                + "cfg invStyle 4\nkey E\nprint screen\nclose\ncfg invStyle 0");
        // The output is split at the echo of the style change, so each half holds one screen.
        String themed = out.substring(0, out.indexOf("cfg invStyle = 4")), orig = out.substring(out.indexOf("cfg invStyle = 4"));
        // Slot 10 sits 2 pixels further right in the themed inventory than in the vanilla one (x
        // 28 against 26).
        assertTrue(themed.contains("screen class_490") && themed.contains("slot 10 28,84:"), themed);
        assertFalse(themed.contains("textures/gui/container/inventory.png"), themed);
        assertTrue(orig.contains("slot 10 26,84:") && orig.contains("minecraft:textures/gui/container/inventory.png"), orig);
        // The inventory and the crafting table in one session: the theme reaches the recipe book of each (it logs a failure once).
        gameField("de.renvivex.opcore.client.InventoryTheme", "rbField").set(null, null);
        gameField("de.renvivex.opcore.client.InventoryTheme", "tabLog").setBoolean(null, false);
        String log = log("key E\nclose\nopen crafting Werkbank\nprint screen\nclose");
        assertFalse(log.contains("Rezeptbuch-Reiter"), log);
    }

    @Test
    void job37_chestValuePanelScrollsResizesAndSavesItsSize() throws Exception {
        // Two priced stacks and twelve unpriced papers, A to L, make 14 rows.
        StringBuilder items = new StringBuilder("diamond*10; gold_ingot*5");
        for (char c = 'A'; c <= 'L'; c++) items.append("; {\"id\":\"paper\",\"name\":\"").append(c).append("\"}");
        run("join\ncfg chestValueEnabled true\n" + CHEST + items);
        // The total 1,39K$ is the diamonds' 1,27K$ plus the gold's 122,50$ (1270 + 122.5 =
        // 1392.5).
        String out = until("Gesamt: 1,39K$", "print screen");
        assertTrue(out.contains("\"Kisten-Wert\"") && out.contains("\"1,27K$\"") && out.contains("\"122,50$\""), out);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("text (\\d+),157 \"Kisten-Wert\"").matcher(out);
        assertTrue(m.find(), out);
        // Positions for the scroll and the grip are measured from 6 pixels left of the panel's
        // title.
        int x = Integer.parseInt(m.group(1)) - 6;
        // 14 rows, 12 shown: the wheel over the panel scrolls by two rows
        assertTrue(out.contains(",193 \"10x ") && !out.contains("\"1x L\""), out);
        // Scrolling by -1 over the panel moves it by two rows, so "1x A" becomes the first row and
        // L comes into view.
        out = run("scroll " + (x + 20) + " 200 -1\nprint screen");
        assertTrue(out.contains(",193 \"1x A\"") && out.contains("\"1x L\""), out);
        // the lower left grip drags the panel 3 rows taller; the size is saved on release
        out = run("press " + (x + 2) + " 316\ndrag " + (x + 2) + " 346\nrelease " + (x + 2) + " 346\nprint screen\nclose");
        assertTrue(out.contains(",193 \"10x ") && out.contains("\"1x L\""), out);
        // The saved size has 3 as its second value, the rows that were added.
        assertTrue(cfgFile("opcore.json").replaceAll("\\s", "").matches("(?s).*\"valuesize\":\\[-?\\d+,3].*"), cfgFile("opcore.json"));
    }

    @Test
    void job38_shulkerTooltipShowsContentValue() throws Exception {
        String out = until("Inhaltswert: 1,27K$", "join\ncfg shulkerTooltipEnabled true\ntooltip {\"id\":\"shulker_box\",\"contents\":[\"diamond*10\",\"paper\"]}");
        // The paper has no price; it is counted as "+1 ohne Preis" instead of being added to the
        // value.
        assertTrue(out.contains("tooltip Inhaltswert: 1,27K$ (+1 ohne Preis)"), out);
    }

    @Test
    void job39_toolbarSortsTakesStoresAndOpensTheWorkbench() throws Exception {
        // toolbar above the themed chest: workbench, sort chest, take all, store all, sort inventory
        String out = run("join\ncfg invStyle 0\ncfg toolButtonsShown true\ninv 9 emerald*4\n" + CHEST + "paper*3; diamond*5; gold_ingot*2; diamond*3\n"
                + "click 457 162\ntick 40\nprint screen\nclick 491 162\ntick 10\nprint screen\nclick 474 162\ntick 10\nprint screen\nclick 440 162\ntick 10\nprint screen\nprint sent\nclose");
        // Every printed screen line starts with "screen class_4", so parts[1] to parts[4] are the
        // four screens in order.
        String[] parts = out.split("screen class_4");
        // The first click sorts the chest: the diamonds 5 and 3 merge into 8, followed by the gold
        // and the paper.
        assertTrue(parts[1].contains("slot 0 8,18: 8x item.minecraft.diamond") && parts[1].contains("slot 1 28,18: 2x item.minecraft.gold_ingot")
                && parts[1].contains("slot 2 48,18: 3x item.minecraft.paper"), parts[1]);
        // The emeralds from inventory slot 9 move into chest slot 3, and slot 27, the first player
        // slot, is empty.
        assertTrue(parts[2].contains("slot 3 68,18: 4x item.minecraft.emerald") && !parts[2].contains("slot 27 "), parts[2]);
        // No single-digit slot is left, so the chest is emptied and its items are now in the
        // inventory.
        assertTrue(!parts[3].matches("(?s).*slot \\d .*") && parts[3].contains("4x item.minecraft.emerald") && parts[3].contains("8x item.minecraft.diamond"), parts[3]);
        // parts[4] begins with the rest of the screen line, which shows the workbench title; the
        // click also sends /craft.
        assertTrue(parts[4].startsWith("79 \"Werkbank\"") && out.contains("sent /craft"), parts[3]);
    }

    @Test
    void job40_ctrlClickLocksAHotbarSlotAgainstDropping() throws Exception {
        // Ctrl-click on slot 36, the first hotbar slot in the inventory screen, locks it. Q is
        // then tried both over the slot inside the screen and after closing it.
        String out = run("join\ncfg lockedSlots\ninv 0 diamond*5\nselect 0\nkey E\nhold CTRL\nslot 36\nunhold CTRL\nprint hud\n"
                + "hover-slot 36\nkey Q\nclose\nkey Q\nprint inv");
        // Slot 0 still holds 5 diamonds after both presses of Q.
        assertTrue(out.contains("actionbar \"§b[OPCore] §fHotbar-Slot 1 gesperrt (kein Wegwerfen)\"") && out.contains("inv 0: 5x "), out);
        assertTrue(cfgFile("opcore.json").replaceAll("\\s", "").contains("\"lockedSlots\":[0]"), cfgFile("opcore.json"));
        // The same Ctrl-click unlocks the slot, so Q drops one item, leaving 4.
        out = run("key E\nhold CTRL\nslot 36\nunhold CTRL\nprint hud\nclose\nkey Q\nprint inv");
        assertTrue(out.contains("Hotbar-Slot 1 entsperrt") && out.contains("inv 0: 4x "), out);
    }

    @Test
    void job41_usedUpHotbarStackIsRefilledFromTheInventory() throws Exception {
        // "inv 0" with no item empties slot 0. The 20 diamonds from slot 12 then move into slot 0
        // and slot 12 is left empty.
        String out = run("join\ncfg autoRefill true\ninv 0 diamond*5\ninv 12 diamond*20\nselect 0\ntick 3\ninv 0\ntick 3\nprint inv");
        assertTrue(out.contains("inv 0: 20x item.minecraft.diamond") && !out.contains("inv 12:"), out);
    }

    @Test
    void job42_craftingGridIsRefilledAfterACraft() throws Exception {
        // the server's workbench shows emerald from diamond + gold; taking it uses both up
        String out = run("join\ncfg craftRefillEnabled true\ninv 9 diamond*10\ninv 10 gold_ingot*3\nmenu werkbank_smaragd\ntick 2\n"
                + "slot 0\ntick 1\nslot 20\ntick 3\nprint screen\nclose");
        assertTrue(out.contains("slot 1 30,17: 10x item.minecraft.diamond") && out.contains("slot 2 48,17: 3x item.minecraft.gold_ingot")
                && out.contains("slot 20 26,102: 1x item.minecraft.emerald"), out);
    }

    @Test
    void job43_enderChestIsShownAsAPanelOnTheInventory() throws Exception {
        String out = run("join\ncfg invStyle 0\ncfg ecInventoryEnabled true\ninv 9 emerald*4\nkey E\ntick 2\nprint screen\n"
                // diamonds from the panel to inventory slot 10, the emeralds into the panel's second place
                + "click 348 363\nslot 10\ntick 2\nclick 339 245\nclick 368 363\ntick 2\nprint screen\nclose\ncfg ecInventoryEnabled false\nprint sent");
        // The output is split at the last inventory screen, so one part holds the state before the
        // moves and the other the state after.
        int second = out.lastIndexOf("screen class_490");
        String before = out.substring(0, second), after = out.substring(second);
        assertTrue(before.contains("\"Enderkiste\"") && before.contains("item 340,355: 8x item.minecraft.diamond"), before);
        // The emeralds land in the panel's second place, 20 pixels right of the first, and the
        // diamonds are in slot 10 with slot 9 now empty.
        assertTrue(after.contains("item 360,355: 4x item.minecraft.emerald") && after.contains("slot 10 28,84: 8x item.minecraft.diamond")
                && !after.contains("slot 9 "), after);
        // The panel sends /ec to get the ender chest's contents.
        assertTrue(out.contains("sent /ec"), out);
    }

    @Test
    void job44_inventoryCommandButtonsArrangeModeNotesAndJobStats() throws Exception {
        // The two buttons send /bank and /ah; each is followed by two closes, for the opened
        // window and the inventory.
        String out = run("join\ncfg invStyle 0\ncfg shortcutsShown true\nkey E\nclick 352 117\nclose\nclose\nkey E\nclick 377 117\nclose\nclose\nprint sent");
        assertTrue(out.contains("sent /bank") && out.contains("sent /ah"), out);
        // "Anordnen": drag "Bank" away, right-click hides "Auktionshaus", "Fertig" saves
        out = run("key E\nclick 350 442\npress 352 117\ndrag 380 140\ndrag 412 160\nrelease 412 160\nclick 377 117 1\nclick 365 442\nclose\nkey E\nprint screen\nclose");
        String cfg = cfgFile("opcore.json").replaceAll("\\s", "");
        assertTrue(cfg.contains("\"shortcutHidden\":[\"ah\"]") && cfg.matches("(?s).*\"shortcutPos\":\\{[^}]*\"bank\":\\[.*"), cfg);
        // The dragged button's icon is drawn near the drop point, and no clock icon remains.
        assertTrue(out.contains("item 405,153: 1x item.minecraft.gold_ingot") && !out.contains("item.minecraft.clock"), out);
        // "Zurücksetzen" puts everything back
        run("key E\nclick 350 442\nclick 280 442\nclick 365 442\nclose");
        out = run("key E\nclick 290 442\nprint screen\nclose\nclose\nkey E\nclick 450 420\nprint screen\nclose\nclose");
        assertTrue(out.contains("screen NotesScreen \"Notizen\"") && out.contains("screen JobStatsScreen \"Job-Statistik\""), out);
        // the settings button dragged to the left edge puts "Fertig" right of it: "Zurücksetzen" must not cover it
        out = run("key E\nclick 350 442\npress 420 440\ndrag 100 440\ndrag 5 440\nrelease 5 440\npress 50 440\ndrag 60 440\nrelease 60 440\nprint screen");
        // The reset runs before the assertion, so the layout is restored for later tests even when
        // the assertion fails.
        run("click " + at(out, "Zurücksetzen") + "\nclick 365 442\nclose");
        assertTrue(out.matches("(?s).*\ntext \\d\\d?,436 \"OPCore Settings\".*"), out);
    }

    @Test
    void job45_noteIsAutosavedToTheNotesFile() throws Exception {
        run("join\ncfg invStyle 0\nkey E\nclick 290 442\nclick 400 200\ntype Kiste am Spawn: 3 Diamanten");
        // For up to 5 s the loop ticks and rereads the file, because the autosave is written only
        // some time after typing.
        for (long end = System.currentTimeMillis() + 5000; !cfgFile("opcore-notes.json").contains("Kiste am Spawn") && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            run("tick");
        }
        String screen = run("print screen\nclose\nclose");
        assertTrue(cfgFile("opcore-notes.json").contains("Kiste am Spawn: 3 Diamanten"), cfgFile("opcore-notes.json") + screen);
        assertTrue(screen.contains("screen NotesScreen"), screen);
        // a notes file that can't be read is copied aside before the next save overwrites it
        gameField("de.renvivex.opcore.client.NotesScreen", "notes").set(null, null);
        // The number 5 in the array makes the file unreadable as a list of notes.
        Files.writeString(configFile("opcore-notes.json"), "[{\"title\": \"Lager\", \"text\": \"Truhe 4: Smaragde\"}, 5]");
        run("key E\nclick 290 442\nclick 400 200\ntype x\nclose\nclose");
        String notes = fileUntil("opcore-notes.json", "\"Notiz 1\"");
        // The .bak copy keeps the old content that the new save overwrote.
        assertTrue(cfgFile("opcore-notes.json.bak").contains("Truhe 4: Smaragde"), notes);
    }

    @Test
    void job46_settingsButtonInTheInventoryOpensTheSettings() throws Exception {
        String out = run("join\ncfg invStyle 0\nkey E\nclick 420 442\nprint screen\nclose\nclose");
        assertTrue(out.contains("screen OpcoreSettingsScreen"), out);
    }

    @Test
    void job47_speedPanelShowsTheArmourBonusWithItsTooltip() throws Exception {
        // The helmet adds 15% of the base speed in the head slot.
        String out = run("join\ncfg invStyle 0\ncfg speedPanelEnabled true\ninv 39 {\"id\":\"diamond_helmet\",\"name\":\"Windhelm\",\"attributes\":"
                + "[{\"type\":\"movement_speed\",\"amount\":0.15,\"operation\":\"add_multiplied_base\",\"slot\":\"head\"}]}\n"
                + "key E\nhover 30 160\nprint screen\nclose");
        assertTrue(out.contains("\"Speed\"") && out.contains("\"+15%\""), out);
        // The base speed 0,10 is 100%, so one +15% item gives a total of 115%.
        assertTrue(out.contains("tooltip Laufgeschwindigkeit\nBasis 100% = 0,10\nWindhelm: +15%\nGesamt: 115% (+15%)"), out);
    }

    @Test
    void job48_epicLoreTintsTheSlot() throws Exception {
        String out = run("join\ncfg colorsEnabled true\nopen generic_9x1 Beute | {\"id\":\"diamond_sword\",\"name\":\"Klinge\",\"lore\":[\"Seltenheit » §5Episch\"]}; paper\nprint fills\nclose");
        // one slot's 16 rows in half-transparent purple
        assertTrue(out.split("80aa00aa", -1).length - 1 == 16, out);
    }

    @Test
    void job49_keyKTogglesTheInventoryHud() throws Exception {
        // The HUD starts hidden; the first K shows it and the second hides it again.
        String out = run("join\ncfg invHudShown false\ninv 12 diamond*7\nkey K\nprint hud\nkey K\nprint hud");
        int off = out.indexOf("Inventar-Anzeige: aus");
        assertTrue(off > 0 && out.indexOf("actionbar \"Inventar-Anzeige: an\"") > 0, out);
        // Before the "aus" message the HUD shows the 7 diamonds, and after it they are gone.
        assertTrue(out.substring(0, off).contains("hud item 65,371: 7x item.minecraft.diamond") && !out.substring(off).contains("hud item 65,371"), out);
    }

    @Test
    void job50_backpackTooltipShowsTheContentsFromItsLore() throws Exception {
        // "Glücksapfel" is known from the auction data, "Ewiges Totem" nowhere: that slot shows "?"
        run("join\nopen generic_9x1 Beutel | {\"id\":\"paper\",\"name\":\"Talismanrucksack\",\"lore\":"
                + "[\"Freigeschaltete Slots: 2 / 3\",\"Inhalt:\",\"- Glücksapfel\",\"- Ewiges Totem\"]}\nhover-slot 0");
        String out = until("Glücksapfel (golden_apple)", "print screen");
        run("close");
        // The known item is drawn with its id in brackets, and the unknown one is followed by a
        // "?" text.
        assertTrue(out.matches("(?s).*tooltip Talismanrucksack\n.*\nitem \\d+,\\d+: 1x §5Glücksapfel \\(golden_apple\\)\ntext \\d+,\\d+ \"\\?\".*"), out);
    }

    @Test
    void job51_merchantOfferIsPaidFromTheInventoryAndTheFavouriteIsSelectedNextTime() throws Exception {
        // second offer: 3 gold + 2 emerald for a golden apple; the player takes it, then right-clicks the offer
        String villager = "11111111-2222-3333-4444-555555555555", other = "66666666-2222-3333-4444-555555555555";
        // The click at 338,205 picks the second offer, slot 2 takes the result into inventory slot
        // 20, and a right-click on the offer marks it with ★.
        String out = run("join\ncfg villagerAutoFill true\ninv 9 emerald*20\ninv 10 gold_ingot*10\nuse " + villager + " haendler\nclick 338 205\ntick 5\n"
                + "slot 2\nslot 20\ntick 5\nclick 338 205 1\nprint screen\nclose");
        // The payment slots are filled again from the inventory: 10 - 3 = 7 gold and 20 - 2 = 18
        // emeralds.
        assertTrue(out.contains("slot 0 136,37: 7x item.minecraft.gold_ingot") && out.contains("slot 1 162,37: 18x item.minecraft.emerald")
                && out.contains("slot 20 252,102: 1x item.minecraft.golden_apple") && out.contains("\"★\""), out);
        // The favourite is stored under the villager's UUID as the result followed by the cost
        // items, separated by "|".
        assertTrue(cfgFile("opcore.json").replaceAll("\\s", "").contains("\"" + villager + "\":\"minecraft:golden_apple|minecraft:gold_ingot|minecraft:emerald"), cfgFile("opcore.json"));
        // another villager has no favourite: nothing is picked
        out = run("tick\nuse " + other + " haendler\ntick 5\nprint screen\nclose\ntick");
        // The payment slots stay empty for a villager with no stored favourite.
        assertTrue(!out.contains("slot 0 136,37:") && !out.contains("slot 1 162,37:"), out);
        out = run("use " + villager + " haendler\ntick 5\nprint screen\nclick 338 205 1\nclose");
        assertTrue(out.contains("slot 0 136,37: 7x item.minecraft.gold_ingot") && out.contains("slot 1 162,37: 18x item.minecraft.emerald"), out);
    }

    @Test
    void job52_goldenHorseArmorGoesIntoTheHeadSlot() throws Exception {
        // Moving the armor from slot 9 to slot 5, the head slot of the inventory screen, must be
        // accepted.
        String out = run("join\ninv 9 golden_horse_armor\nkey E\nslot 9\nslot 5\nprint screen\nclose");
        assertTrue(out.contains("slot 5 8,8: 1x item.minecraft.golden_horse_armor") && !out.contains("slot 9 "), out);
    }

    @Test
    void job53_shiftDragQuickMovesEachChestSlotOnce() throws Exception {
        // themed chest: slot i sits at x 347 + 20 i, y 178; the player drags with Shift held over slots 0..2
        run("join\ncfg invStyle 0\n" + CHEST + "diamond*2; gold_ingot*3; emerald*4; paper\nhold SHIFT\npress 347 178");
        // The drag crosses slots 0 to 2 with several points on each; the 60 ms pauses let each
        // event be handled.
        for (int x : new int[] {350, 367, 370, 387, 390, 392}) {
            Thread.sleep(60);
            run("drag " + x + " 178");
        }
        String out = run("release 392 178\nunhold SHIFT\nprint screen\nclose");
        // Slots 0 to 2 are emptied, and the paper in slot 3, outside the drag, stays.
        assertTrue(!out.matches("(?s).*slot [012] .*") && out.contains("slot 3 68,18: 1x item.minecraft.paper"), out);
        // Each stack arrives whole, so no slot was moved twice.
        assertTrue(out.contains(": 2x item.minecraft.diamond") && out.contains(": 3x item.minecraft.gold_ingot") && out.contains(": 4x item.minecraft.emerald"), out);
    }

    @Test
    void job54_foreignSearchFieldIsHiddenAndTheOtherModsEnderChestSwitchIsTurnedOff() throws Exception {
        // the other mod's stand-in is installed (Launcher.startForTests): its search field joins the inventory
        String themed = run("join\ncfg invStyle 0\ncfg ecInventoryEnabled false\nkey E\nprint screen\nclose");
        String orig = run("cfg invStyle 4\nkey E\nprint screen\nclose\ncfg invStyle 0");
        assertTrue(themed.contains("screen class_490") && !themed.contains("\"Suche (anderer Mod)\""), themed);
        assertTrue(orig.contains("\"Suche (anderer Mod)\""), orig);
        // the player switches the other mod's ender chest in the inventory on: it is switched off, its hub disconnected, OPCore's on
        Field flag = gameField("de.randomauto.drophider.DropHiderConfig", "ecHubEnabled"), hub = gameField("de.randomauto.drophider.enderchest.EnderChestHub", "connected");
        flag.setBoolean(null, true);
        hub.setBoolean(null, true);
        // After 40 ticks both are off; the bare cfg query echoes the current value, which must be
        // true, and the last command switches it back off.
        String out = run("tick 40\ncfg ecInventoryEnabled\ncfg ecInventoryEnabled false");
        assertFalse(flag.getBoolean(null) || hub.getBoolean(null));
        assertTrue(out.contains("cfg ecInventoryEnabled = true"), out);
    }

    @Test
    void job55_bankStatementIsReplacedByTheBankScreenPagedParsedAndFiltered() throws Exception {
        // /bank → "Kontoauszüge": two pages of bookings (the newest dated 2099, so that they count as "Heute")
        String out = run("join\ncfg bankWindowEnabled true\ncfg bankAutoSync true\nsay /bank\nslot 15\ntick 40\nprint screen");
        assertTrue(out.contains("screen BankScreen \"Kontoauszüge\"") && out.contains("\"Konto: Hauptkonto\"")
                && out.contains("\"Überweisung an Alice\"") && out.contains("\"Aktuell – 5 neu\""), out);
        String bank = cfgFile("opcore-bank.json").replaceAll("\\s", "");
        // Whitespace is stripped before the check, which is why the descriptions appear without
        // spaces.
        assertTrue(bank.contains("\"Player/Hauptkonto\":[") && bank.contains("\"desc\":\"MarktverkaufDiamant\",\"extra\":\"Spieler:Bob\",\"amount\":1500.0")
                && bank.contains("\"desc\":\"ÜberweisunganAlice\",\"extra\":\"\",\"amount\":-1000.0"), bank);
        // Each printed bank screen becomes one element of v, so v[1] to v[3] are the Ausgaben
        // filter, the Heute filter and the "Zinsen" search. The six backspaces delete the query
        // again.
        String[] v = run("button Ausgaben\nprint screen\nbutton Alle\nbutton Heute\nprint screen\nbutton Heute\nclick 400 35\ntype Zinsen\nprint screen\n"
                + "key BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nclose").split("screen BankScreen");
        assertTrue(v[1].contains("\"Überweisung an Alice\"") && !v[1].contains("\"Zinsen\""), v[1]);
        assertTrue(v[2].contains("\"Zinsen\"") && !v[2].contains("\"Überweisung an Alice\""), v[2]);
        // Typing "Zinsen" into the search field at 400,35 leaves only the entries that match it.
        assertTrue(v[3].contains("\"Zinsen\"") && !v[3].contains("\"Marktkauf Goldbarren\""), v[3]);
        // without the window the statement stays; its "Übersicht (N)" button opens the bank screen
        out = run("cfg bankWindowEnabled false\nsay /bank\nslot 15\ntick 5\nprint screen\nclick 270 138\nprint screen\nclose\ncfg bankWindowEnabled true");
        assertTrue(out.contains("screen class_476 \"Kontoauszüge (Seite 1)\"") && out.contains("\"Übersicht (5)\"") && out.contains("screen BankScreen"), out);
    }
}
