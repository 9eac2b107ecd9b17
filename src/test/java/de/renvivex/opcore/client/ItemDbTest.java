/*
 * Runs one scripted client session that turns the item database on, waits until the catalog holds
 * custom items, opens a chest with three items, and then checks the chat status lines and the REI
 * entry list. The compass exists both in the catalog and in the chest, so the test also shows that
 * a seen item replaces the catalog's entry under the same key.
 */
package de.renvivex.opcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.boot.Launcher;

/** ItemDb through the start: what a container shows is learned, handed to REI and counted. */
class ItemDbTest {

    @Test
    void seenCustomItemIsKeyedAsTheCatalogPutIntoReiAndCounted() throws Exception {
        // Sets both item-database flags before any item is seen, so every later count runs with
        // them.
        Launcher.run("join\nclose\ncfg itemDbEnabled true\ncfg reiOnlyCustom false");
        Jobs.catalogLoaded();
        // the catalog's "Kompass der Tiefe" goes to REI first
        Launcher.run("tick 20\nsay /itemdb reload");
        String out = Launcher.run("open generic_9x3 Kiste | "
                + "{\"id\":\"compass\",\"name\":\"§bKompass der Tiefe\",\"lore\":[\"§7Gewinntyp » Item\",\"§7Seltenheit » §5Episch\",\"§7Zeigt zum tiefsten Punkt\"]}; "
                + "{\"id\":\"paper\",\"name\":\"§3Seekarte\",\"lore\":[\"§7Gewinntyp » Sammelkarte\"]}; "
                + "{\"id\":\"diamond\",\"name\":\"Mein Diamant\"}\n"
                + "tick 2\nclose\nsay /itemdb reload\nsay /opcore itemdb status\nprint chat\nprint rei");
        // The second reload must report "0 noch nicht in REI", so every seen item has an entry by
        // then.
        assertTrue(out.matches("(?s).*chat §b\\[OPCore\\] §f\\d+ Items in REI eingetragen \\(REI: \\d+ Einträge\\)\\.\n"
                + "chat §b\\[OPCore\\] §fItem-Datenbank: AN, \\d+ Items gesehen, 0 noch nicht in REI\\.\n"
                + "chat §7REI: \\d+ Einträge\nchat §7Katalog: \\d+ Items \\(\\d+ Custom\\).*"), out);
        // one entry per key: the seen compass replaced the catalog's
        assertEquals(1, out.split("rei 1x §bKompass der Tiefe \\(compass\\)", -1).length - 1, out);
        assertTrue(out.contains("rei 1x §3Seekarte (paper)"), out);
        assertFalse(out.contains("Mein Diamant"), out);
    }
}
