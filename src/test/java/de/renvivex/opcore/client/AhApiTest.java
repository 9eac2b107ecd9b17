/*
 * Tests the static AhApi: text folding with plain and normalize, the prices an Entry derives,
 * parsing an auction array with load, and search, chain and topCategory on what was loaded. AhApi
 * holds shared static state: load replaces the list that entries() returns and sets or clears
 * error(), while search reads that list and chain and topCategory read the tree that
 * applyCategories stored. Because of this, the loading test calls applyCategories and load before
 * it queries anything. Tests in this class may run in any order, so each one loads its own data
 * first.
 */
package de.renvivex.opcore.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vergleichsform, Auswertung der API-Antworten, Suche und Kategorie-Weg von {@link AhApi}. */
class AhApiTest {

    /**
     * Two top-level categories: weapons, with children swords and bows (bows has no children key
     * at all), and blocks, with an empty children array.
     */
    private static final String CATEGORIES = """
        [{"id": "weapons", "name": "Waffen", "children": [
            {"id": "swords", "name": "Schwerter", "children": []},
            {"id": "bows", "name": "Bögen"}]},
         {"id": "blocks", "name": "Blöcke", "children": []}]
        """;

    /**
     * Three auctions: a1 sets every field and has an uppercase, namespaced material; a2 leaves
     * most fields out so the defaults can be checked; a3 is a buyout-only stack of 64 from another
     * seller.
     */
    private static final String ACTIVE = """
        [{"id": "a1", "name": "§6Drachenschwert", "material": "minecraft:DIAMOND_SWORD",
          "enchantments": ["Schärfe V"], "amount": 1, "start": 1000, "bid": 1500, "buyout": 5000,
          "seller": "11111111-2222-3333-4444-555555555555", "bidder": "66666666-7777-8888-9999-000000000000",
          "category": "swords", "bidCount": 2, "icon": "https://example.invalid/drache.png",
          "endMs": 1767225600000, "lore": ["§7Seltenheit » §6Legendär", "§7Gewinntyp » Item"]},
         {"id": "a2", "name": "Holzschwert", "material": "wooden_sword", "start": 10,
          "seller": "11111111-2222-3333-4444-555555555555", "category": "swords"},
         {"id": "a3", "name": "Eichenholz", "material": "oak_log", "amount": 64, "buyout": 640,
          "seller": "aaaaaaaa-2222-3333-4444-555555555555", "category": "blocks"}]
        """;

    /**
     * Jedes Laden gleicht den Item-Katalog ab, der seine Datei ins Config-Verzeichnis schreibt:
     * ohne vorgegebenes Verzeichnis eines unter /tmp statt "config" im Arbeitsverzeichnis.
     */
    @BeforeAll
    static void configDir() throws Exception {
        // The property is set only when it is absent, so a directory already given to the JVM is
        // kept.
        if (System.getProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY) == null)
            System.setProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY, Files.createTempDirectory("opcore-ahapi-test").toString());
    }

    @Test
    void normalizeFoldsCodesCaseUmlautsAndSpaces() {
        // The umlaut folds to its bare vowel ("u"), not to a two-letter spelling, and the case is
        // lowered.
        assertEquals("zuruck", AhApi.normalize("Zurück"));
        assertEquals("nachste seite", AhApi.normalize("Nächste Seite"));
        assertEquals("legendar", AhApi.normalize("Legendär"));
        // The codes §6, §l and §r are dropped, the ends are trimmed, and the newline with its
        // spaces collapses to one space.
        assertEquals("nachste seite", AhApi.normalize("  §6§lNächste \n  Seite§r "));
        assertEquals("", AhApi.normalize(null));
        // A colour code followed only by spaces leaves nothing, so the result is the empty string
        // rather than a space.
        assertEquals("", AhApi.normalize("§a  "));
    }

    @Test
    void plainRemovesOnlyCodes() {
        // Unlike normalize, plain keeps the case, the umlauts and the newline, and removes only
        // each § and the character after it.
        assertEquals("Hallo Welt\nZeile 2", AhApi.plain("§aHallo §lWelt\n§7Zeile 2"));
        assertEquals("Zurück", AhApi.plain("Zurück"));
        assertEquals("", AhApi.plain(null));
    }

    @Test
    void derivedPrices() {
        // The arguments follow the accessor order shown in the load test: amount 4, start 100, bid
        // 0, buyout 80. With no bid the buyout is shown, and the unit price is 80 / 4 = 20.
        AhApi.Entry buy = new AhApi.Entry("", "", "", new String[0], 4, 100, 0, 80, "", "", "", 0, "", 0, "");
        assertEquals(100, buy.currentBidOrStart());
        assertEquals(80, buy.shownPrice());
        assertEquals("Sofortkauf", buy.priceLabel());
        assertEquals(20, buy.perUnit());
        // A bid of 150 takes precedence over the buyout of 5000. With amount 0 the unit price is
        // the whole 150.
        AhApi.Entry bid = new AhApi.Entry("", "", "", new String[0], 0, 100, 150, 5000, "", "", "", 1, "", 0, "");
        assertEquals(150, bid.currentBidOrStart());
        assertEquals(150, bid.shownPrice());
        assertEquals("Gebot", bid.priceLabel());
        assertEquals(150, bid.perUnit());
        // With neither a bid nor a buyout, the start price is shown.
        AhApi.Entry start = new AhApi.Entry("", "", "", new String[0], 1, 100, 0, 0, "", "", "", 0, "", 0, "");
        assertEquals(100, start.shownPrice());
        assertEquals("Startgebot", start.priceLabel());
    }

    @Test
    void loadParsesEntriesAndAnswersSearchAndChain() {
        // The categories must be applied before chain and topCategory can answer.
        AhApi.applyCategories(CATEGORIES);
        // This reference is kept so that assertNotSame can show that load publishes a new list
        // instead of filling the old one.
        List<AhApi.Entry> before = AhApi.entries();
        AhApi.load(ACTIVE);
        List<AhApi.Entry> list = AhApi.entries();
        assertNotSame(before, list);
        assertNull(AhApi.error());
        assertTrue(AhApi.ageSeconds() >= 0);
        assertEquals(3, list.size());

        AhApi.Entry e = list.get(0);
        assertEquals("a1", e.id());
        assertEquals("§6Drachenschwert", e.name());
        // The material is lowercased and loses its "minecraft:" prefix.
        assertEquals("diamond_sword", e.material());
        assertArrayEquals(new String[]{"Schärfe V"}, e.enchantments());
        assertEquals(1, e.amount());
        assertEquals(1000, e.start());
        assertEquals(1500, e.bid());
        assertEquals(5000, e.buyout());
        assertEquals("11111111-2222-3333-4444-555555555555", e.seller());
        assertEquals("66666666-7777-8888-9999-000000000000", e.bidder());
        assertEquals("swords", e.category());
        assertEquals(2, e.bidCount());
        assertEquals("https://example.invalid/drache.png", e.icon());
        assertEquals(1767225600000L, e.endMs());
        // The lore array is joined with newlines, and its colour codes are kept.
        assertEquals("§7Seltenheit » §6Legendär\n§7Gewinntyp » Item", e.lore());
        // Fehlende Felder: Menge 1, Texte leer, Zahlen 0.
        AhApi.Entry wood = list.get(1);
        // A missing amount becomes 1 rather than 0, so the unit price of such an entry is its
        // whole price.
        assertEquals(1, wood.amount());
        assertEquals("", wood.bidder());
        assertEquals("", wood.icon());
        assertEquals("", wood.lore());
        assertEquals(0, wood.endMs());
        assertEquals(0, wood.enchantments().length);

        // Name, Material und Lore, jedes Wort als Teilwort, Umlaute gefaltet.
        List<AhApi.Entry> swords = AhApi.search("schwert", () -> false);
        // The second argument is a cancel check that is read during the search. The hits keep the
        // order of the loaded list.
        assertEquals(List.of("a1", "a2"), swords.stream().map(AhApi.Entry::id).toList());
        // The query is folded like the text: "LEGENDÄR" matches a1's lore and "drachen" matches
        // its name.
        assertEquals(List.of("a1"), AhApi.search("LEGENDÄR drachen", () -> false).stream().map(AhApi.Entry::id).toList());
        // "oak" and "log" each match part of the material oak_log.
        assertEquals(List.of("a3"), AhApi.search("oak log", () -> false).stream().map(AhApi.Entry::id).toList());
        // "holz" matches a2 and a3 and "drachen" matches a1, but no entry has both words, so every
        // word must match.
        assertTrue(AhApi.search("holz drachen", () -> false).isEmpty());
        // A query of only spaces returns nothing rather than every entry.
        assertTrue(AhApi.search("  ", () -> false).isEmpty());
        assertTrue(AhApi.search("schwert", () -> true).isEmpty());
        // Die Trefferliste gehoert dem Aufrufer und laesst sich sortieren.
        swords.sort(Comparator.comparingDouble(AhApi.Entry::perUnit));
        // a2's unit price is its start of 10 (amount 1), while a1 shows its bid of 1500, so a2
        // sorts first.
        assertEquals("a2", swords.get(0).id());

        assertEquals(List.of("Waffen", "Schwerter"), AhApi.chain(e.category()));
        assertEquals(List.of("Blöcke"), AhApi.chain("blocks"));
        // An unknown id gives null, not an empty list.
        assertNull(AhApi.chain("unbekannt"));
        assertEquals("weapons", AhApi.topCategory("bows"));
        assertEquals("blocks", AhApi.topCategory("blocks"));

        // Jedes Laden veroeffentlicht eine neue Liste, auch bei gleichem Inhalt.
        AhApi.load(ACTIVE);
        // Callers can therefore detect a reload by checking whether the list is the same instance.
        assertNotSame(list, AhApi.entries());
        assertEquals(3, AhApi.entries().size());
    }

    @Test
    void failedLoadSetsErrorAndKeepsEntries() {
        AhApi.load(ACTIVE);
        List<AhApi.Entry> list = AhApi.entries();
        // Text that is not JSON sets the error, and the previously published list stays the same
        // instance.
        AhApi.load("<html>Wartungsarbeiten</html>");
        assertNotNull(AhApi.error());
        assertSame(list, AhApi.entries());
        // A JSON object where an array is expected also counts as a failed load.
        AhApi.load("{\"auctions\": []}");
        assertNotNull(AhApi.error());
        assertSame(list, AhApi.entries());
        // An empty array is a valid answer: it clears the error and empties the list.
        AhApi.load("[]");
        assertNull(AhApi.error());
        assertTrue(AhApi.entries().isEmpty());
    }
}
