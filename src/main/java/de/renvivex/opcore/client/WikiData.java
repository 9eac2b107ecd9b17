/*
 * Holds the static, client-only text of the in-game wiki: an unmodifiable list of topics, each
 * made of a title, a category label and German paragraphs, plus two lookups keyed on a topic's
 * title. groupOf sorts a topic into one of the six headings in GROUPS by returning an index, and
 * tabFor names the settings tab a topic belongs to, or returns null. Both lookups compare the
 * exact title text and never read the category field. When a title in TOPICS or a case label is
 * edited, the other has to be changed to match, or the topic silently falls to the default branch.
 * The class only carries constants and pure functions, so no call order is needed.
 */
package de.renvivex.opcore.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Inhalte des OPCore-Wiki: jede Funktion kurz und leicht verständlich erklärt.
 */
@Environment(EnvType.CLIENT)
public final class WikiData {

    /**
     * One wiki entry. The title is also the key that groupOf and tabFor switch on. The category is
     * a separate label that neither lookup reads. The paragraphs hold the body text in the order
     * it is written. The record's generated equals and hashCode treat the paragraphs array like
     * any reference component, comparing it by identity and not by content. So two topics built
     * from equal texts but separate arrays are not equal. The nested record is a class of its own,
     * so it carries its own client-only marker rather than relying on the one on WikiData.
     */
    @Environment(EnvType.CLIENT)
    public record Topic(String title, String category, String[] paragraphs) {}

    /**
     * Fixed set of 41 topics, kept in the order they are written here. List.of yields an
     * unmodifiable list that rejects null elements and throws on add, remove or set, so topics can
     * only be added here in source. The String arrays inside each topic are ordinary arrays and
     * are not covered by that. Every title must be unique and spelled exactly as in the switches
     * of groupOf and tabFor. A title missing from groupOf lands in group 5, and one missing from
     * tabFor yields null. Category strings such as Auktionshaus, Markt, Suche or Komfort do not
     * match the GROUPS names.
     */
    public static final List<Topic> TOPICS = List.of(
        new Topic("Preis im Tooltip", "Auktionshaus", new String[]{
            "Zeigt in der Beschreibung eines Items den geschätzten Auktionshaus-Preis an.",
            "Die Preise stammen aus echten Auktionsdaten und werden regelmäßig im Hintergrund "
                + "aktualisiert. So siehst du auf einen Blick, was ein Item ungefähr wert ist, "
                + "ohne das Auktionshaus zu öffnen.",
            "Stapel: Bei mehreren Items zeigt der Tooltip den Stack-Preis (Anzahl x Preis) "
                + "nur, solange du Shift hältst. Darunter, ganz unten im Tooltip, steht der "
                + "Hinweis „Shift halten: Stack-Preis“. Schaltest du die Einstellung „Stack-Preise "
                + "nur mit Shift“ aus, ist der Stack-Preis immer sichtbar.",
            "Einstellung: Wirtschaft > AH > Preis im Tooltip."
        }),
        new Topic("Seltenheits-Farben", "Auktionshaus", new String[]{
            "Färbt die Slots in Menüs und Kisten passend zur Seltenheit der Items ein.",
            "Dadurch erkennst du wertvolle Items sofort, auch in einem vollen Inventar oder einer großen Kiste.",
            "Einstellung: Wirtschaft > AH > Seltenheits-Farben."
        }),
        new Topic("Marktpreise im Tooltip", "Markt", new String[]{
            "Zeigt in der Beschreibung eines Items den aktuellen Kauf- und Verkaufspreis des Marktes an.",
            "So kannst du Preise vergleichen und entscheiden, ob sich ein Verkauf oder Kauf gerade lohnt.",
            "Der Marktpreis erscheint auch im Marktplatz selbst, direkt unter dem Namen. Darunter folgen der "
                + "ABC-Preis und der Shard-Kurs. Der Stack-Preis bei mehreren Items erscheint nur mit gehaltener "
                + "Shift-Taste.",
            "Einstellung: Wirtschaft > Markt > Marktpreise im Tooltip."
        }),
        new Topic("Eigene Auftrags-Ansicht", "Markt", new String[]{
            "Ersetzt das Fenster „Deine Aufträge“ durch eine übersichtliche Ansicht. Kauf- und Verkaufsaufträge "
                + "sind getrennt, gleiche Items werden zusammengefasst.",
            "Pro Item siehst du Anzahl der Aufträge, erfüllte Menge im Verhältnis zur Gesamtmenge, durchschnittlichen "
                + "Preis und Gesamtwert. Ein Klick auf ein Item öffnet die Details der einzelnen Aufträge.",
            "In den Details kannst du Aufträge einzeln abholen oder abbrechen. Mit „Alle abholen“ holst du alles auf "
                + "einmal ab. Über „Original-Fenster“ gelangst du jederzeit zur Server-Ansicht.",
            "Das Fenster folgt dem gewählten Inventar-Stil. Die Ansicht ist standardmäßig eingeschaltet. "
                + "Einstellung: Wirtschaft > Markt > Eigene Auftrags-Ansicht."
        }),
        new Topic("Shard-Wert im Tooltip", "Wirtschaft", new String[]{
            "Zeigt im Tooltip, wie viele Shards oder Redcoins der Händler aktuell für ein Item gibt.",
            "Mit dem Befehl /shardkurs bekommst du außerdem eine Übersicht der aktuellen Kurse im Chat.",
            "Einstellung: Wirtschaft > Shards."
        }),
        new Topic("ABC-Preise", "Wirtschaft", new String[]{
            "Zeigt im Tooltip eines normalen Items zusätzlich den ABC-Preis mit Kauf und Verkauf. "
                + "Er steht unter dem Marktpreis und über dem Shard-Kurs.",
            "Die Liste stammt von abc-preise.example/liste und wird einmal am Tag aktualisiert: beim ersten "
                + "Beitritt des Tages oder nach dem Tageswechsel. Der letzte Stand liegt in config/opcore-swprices.json, "
                + "damit er auch ohne Internet verfügbar ist.",
            "Items mit eigenem Namen oder eigenem Modell (Custom-Items) haben keinen ABC-Preis. "
                + "Bei mehreren Items im Stack erscheint der Stack-Preis nur mit gehaltener Shift-Taste.",
            "Einstellung: Wirtschaft > Shards > ABC-Preise."
        }),
        new Topic("Kurzbeträge", "Wirtschaft", new String[]{
            "Erlaubt Abkürzungen bei Beträgen: 10k wird 10.000, 1m wird 1.000.000, 1,5m wird 1.500.000, "
                + "2b wird 2.000.000.000.",
            "Gilt für /pay, /bank, /ah, /auktion und /bieten sowie für die Betrag-Fenster des Servers.",
            "Einstellung: Wirtschaft > Beträge."
        }),
        new Topic("Custom-Item-Datenbank (REI)", "Items", new String[]{
            "Zeigt alle bekannten Custom Items von OPSUCHT in REI, auch mit ihren echten Modellen. "
                + "Neue Items werden automatisch erkannt, sobald sie dir begegnen, zum Beispiel im Auktionshaus oder in Kisten.",
            "Aufgenommen werden nur echte Custom Items: mit eigenem Namen und den Server-Merkmalen "
                + "(Gewinntyp und Seltenheit). Vanilla-Items und von Spielern umbenannte Items erscheinen nicht.",
            "Optional kannst du neue Items anonym teilen. Dabei werden nur Item-Daten mit einer zufälligen ID "
                + "gesendet, keine Spielerdaten. Mit „Nur Custom Items in REI“ blendest du Vanilla-Items in REI aus.",
            "REI ist nach der Installation von OPCore einmalig versteckt, damit das Inventar aufgeräumt bleibt. "
                + "Du blendest es mit dem REI-Hotkey wieder ein, danach bleibt es so.",
            "Einstellung: Wirtschaft > Items."
        }),
        new Topic("Speed-Anzeige", "Container", new String[]{
            "Zeigt im Inventar den Speed-Bonus (oder -Malus), den deine angezogene Rüstung und das Item in der "
                + "Zweithand auf die Laufgeschwindigkeit geben, in Prozent der Basisgeschwindigkeit.",
            "Mit der Maus über der Anzeige siehst du, welches Teil wie viel beiträgt.",
            "Die Anzeige lässt sich über Anordnen im Inventar verschieben. "
                + "Einstellung: Container > Speed (Anzeige und Zweithand einzeln schaltbar)."
        }),
        new Topic("Container-Wert", "Container", new String[]{
            "Zeigt neben geöffneten Kisten, Shulkern und Fässern den Gesamtwert ihres Inhalts. "
                + "Bei Shulkern kann der Wert zusätzlich im Tooltip erscheinen. Auch dein eigenes Inventar "
                + "bekommt ein Wert-Panel.",
            "Die Berechnung nutzt die gleichen Preise wie der Tooltip. Für Items ohne eigene Verkäufe "
                + "wird eine Schätzung aus den Auktionsdaten verwendet.",
            "Einstellung: Container > Kisten, Shulker, Fässer und Inventar (jeweils einzeln schaltbar)."
        }),
        new Topic("Rucksack- und Filter-Inhalt", "Container", new String[]{
            "Zeigt im Tooltip von Talisman-Rucksäcken und Inventar-Filtern den Inhalt als Slots, 3 bei den "
                + "kleinen und 5 bei den großen. Ist nichts enthalten, werden keine Slots gezeigt.",
            "So siehst du auf einen Blick, was drin ist, ohne den Rucksack zu öffnen."
        }),
        new Topic("Enderkiste im Inventar", "Container", new String[]{
            "Zeigt in deinem Inventar ein verschiebbares Fenster mit deiner Enderkiste. "
                + "Beim Öffnen des Inventars wird dafür automatisch /ec ausgeführt.",
            "Du kannst Items per Klick und Ziehen zwischen Inventar und Enderkiste bewegen. "
                + "Mit Shift-Klick auf einen Platz in der Enderkiste holst du Items schnell heraus. "
                + "Hinein schieben geht per Shift-Klick bewusst nicht, dort ziehst du Items einfach per Klick hinein. "
                + "Das Fenster lässt sich an der Kopfzeile verschieben und merkt sich seine Position.",
            "Rüstung und Crafting-Feld liegen beim Server in einem anderen Fenster als die Enderkiste. "
                + "Benutzt du sie, wird die Kiste deshalb ruhend gestellt: Sie zeigt weiter ihren letzten "
                + "Inhalt, sendet aber kein /ec. Verbunden wird erst wieder, wenn du in die Kiste klickst. "
                + "Rüstung legst du per Ziehen oder Shift-Klick an, ohne dass die Kiste neu lädt. "
                + "Die Golden Horse Armor lässt sich auf den Kopf setzen.",
            "Steht dort „Klick zum Laden“ (z. B. weil der Server nicht geantwortet hat), lädst du "
                + "die Enderkiste per Klick auf das Fenster neu.",
            "Hast du zusätzlich den Mod Drop Hider (MultiMod) mit eigener Enderkisten-Anzeige, "
                + "schaltet OPCore diese automatisch ab und zeigt stattdessen seine eigene, im gewählten Theme.",
            "Einstellung: Container > Kisten > Enderkiste im Inventar."
        }),
        new Topic("Händler-Handel", "Container", new String[]{
            "Beim Handeln mit Dorfbewohnern und Händlern legt OPCore die Items des gewählten Angebots "
                + "automatisch aus dem Inventar in die Bezahl-Slots. Nach jedem Handel wird nachgelegt, "
                + "solange die Items im Inventar sind. Gesperrte Hotbar-Slots bleiben dabei unberührt.",
            "Mit einem Rechtsklick auf ein Angebot markierst du es (goldener Stern). Beim nächsten Öffnen "
                + "dieses Händlers wird das markierte Angebot automatisch gewählt. Die Markierung gilt pro "
                + "Händler: Jeder Händler merkt sich sein eigenes Angebot. Ein zweiter Rechtsklick entfernt die Markierung.",
            "Der Händler wird über seine UUID erkannt, du musst ihn also vorher per Rechtsklick angeklickt "
                + "haben (das tust du ohnehin zum Öffnen).",
            "Einstellung: Container > Kisten > Händler automatisch befüllen."
        }),
        new Topic("AFK-Warnung", "Warnungen", new String[]{
            "Warnt dich, bevor OPSUCHT dich als AFK wertet. OPSUCHT zählt dich nach 5 Minuten ohne Bewegung "
                + "als AFK. In der letzten Minute zeigt OPCore einen Countdown auf dem Bildschirm, danach "
                + "erscheint eine deutliche AFK-Warnung. Sie verschwindet, sobald du dich wieder bewegst. "
                + "Meldet der Server selbst, dass du AFK bist, erscheint sie ebenfalls.",
            "Optional wird dazu ein Warnton abgespielt, solange du AFK bist.",
            "Einstellung: Warnungen > AFK."
        }),
        new Topic("Inventar-voll-Warnung", "Warnungen", new String[]{
            "Warnt dich, wenn dein Inventar voll ist. Du kannst wählen, wann das Inventar als voll gilt "
                + "und nach wie vielen Minuten die Warnung erneut kommt. Ein Warnton ist optional.",
            "Einstellung: Warnungen > Inventar."
        }),
        new Topic("Tages-Erinnerung", "Warnungen", new String[]{
            "Erinnert dich auf OPSUCHT.net an deine täglichen XP. 5 Minuten nach deinem ersten Beitritt des "
                + "Tages (oder nach dem Tageswechsel, wenn du online bist) erscheint ein großer Hinweis, deine "
                + "XP in der OPSUCHT-App abzuholen. 10 Minuten danach folgt die Erinnerung, deine Job-XP von den "
                + "XP-Generatoren abzuholen.",
            "Beide Erinnerungen lassen sich einzeln ausschalten, dazu gibt es einen optionalen Warnton. "
                + "Trittst du am selben Tag erneut bei, wirst du nicht noch einmal erinnert.",
            "Einstellung: Warnungen > Tages-XP."
        }),
        new Topic("Befehlsschutz", "Warnungen", new String[]{
            "Sichert die Befehle /sign und /rename gegen versehentliches Ausführen ab.",
            "Der Befehl wird nicht sofort gesendet. Gib ihn innerhalb von 30 Sekunden erneut ein oder "
                + "bestätige ihn mit /opconfirm. Mit /opcancel verwirfst du ihn.",
            "Einstellung: Warnungen > Schutz."
        }),
        new Topic("Job-Tracker", "Jobs", new String[]{
            "Zeigt deine Job-Werte als kleine Anzeige auf dem Bildschirm. Mit /jobtracker move oder dem "
                + "Knopf „Verschieben“ in den Einstellungen positionierst du sie frei.",
            "Die Job-Zeile des Servers in der Action-Bar kann ausgeblendet werden. Die Pausenzeit bestimmt, "
                + "wie lange ohne Aktion gewartet wird, bis das Tracking pausiert.",
            "Der Jobschatz-Zähler zählt XP bis zum nächsten Jobschatz und setzt sich beim Fund zurück. "
                + "Mit /jobtracker schatz set <XP> stellst du den Stand von Hand ein, mit /jobtracker schatz reset "
                + "setzt du ihn auf 0. /jobtracker reset setzt die Job-Werte zurück.",
            "Zusätzlich zählt die Anzeige, wie viele Jobschätze du erhalten hast (\u201EJobschätze erhalten\u201C). "
                + "Die XP-Anzeige bis zum nächsten Schatz heißt \u201EJobschatzchance\u201C. Der Tracker liegt über "
                + "den Widgets von LabyMod und setzt sich nicht mehr beim Neuverbinden zurück, sondern nur beim "
                + "Spielneustart oder mit /jobtracker reset.",
            "Einstellung: Komfort > Jobs."
        }),
        new Topic("Eigenes Such-Fenster", "Suche", new String[]{
            "Ersetzt die Amboss-Suche in Marktplatz und Auktionshaus durch ein eigenes Fenster (getrennt ein- "
                + "und ausschaltbar) mit Verlauf „Zuletzt gesucht“ und Favoriten.",
            "Mit dem Knopf „Amboss-Fenster“ kannst du jederzeit zur normalen Server-Suche wechseln.",
            "Einstellung: Wirtschaft > Markt und Wirtschaft > Auktionshaus (je ein eigener Schalter)."
        }),
        new Topic("Auktionshaus-Suche", "Suche", new String[]{
            "Durchsucht alle aktuellen Auktionen auf einmal. Die Suche findet auch Teilwörter und ähnliche Schreibweisen.",
            "Du siehst Preis, Menge, Verkäufer und Restzeit. Sortiert wird nach Preis pro Stück, Endzeit oder Gebot. "
                + "Die Ansicht wechselt zwischen Liste und Raster.",
            "Ein Klick auf eine Auktion bringt dich automatisch zu ihr: Die Mod öffnet /ah, blättert durch Seiten "
                + "und Kategorien und klickt die Auktion an. Das passiert absichtlich langsam, wie bei einem Spieler, "
                + "damit der Server nicht überlastet wird.",
            "Der Verlauf rechts speichert deine letzten Suchen."
        }),
        new Topic("Item Benachrichtigung", "Suche", new String[]{
            "Meldet dich im Chat, sobald ein bestimmtes Item im Auktionshaus in deiner Preisspanne auftaucht.",
            "Öffne dazu die Auktionshaus-Suche und klicke unten auf „Item Benachrichtigung“. Wähle ein Item "
                + "aus der Datenbank und trage für Gebot und/oder Sofortkauf einen Preis von bis ein. Ein leeres "
                + "Feld bei „bis“ bedeutet keine Obergrenze.",
            "Der Knopf rechts schaltet zwischen Preis pro Stück und Gesamtpreis um. Die Prüfung läuft etwa jede "
                + "Minute im Hintergrund. Jede Auktion meldet sich nur einmal. Aktive Benachrichtigungen kannst du "
                + "mit dem roten Kreuz löschen."
        }),
        new Topic("RTP-Menü", "Komfort", new String[]{
            "Ersetzt das Server-Fenster bei /rtp durch ein eigenes Menü. Du erreichst es auch mit /rtpmenu "
                + "oder über einen Hotkey (Standard: R, änderbar).",
            "Optional wechselt die Mod automatisch die Welt: Wenn du in der Farmwelt ein Nether-Biom wählst, "
                + "geht es erst in den Nether und dann per RTP weiter, umgekehrt ebenso.",
            "In den Reitern Farmwelt und Nether wählst du über das Dropdown „Ziel vom CB“, in welche Welt du "
                + "dabei automatisch geschickt wirst (Farm 1 bis 12, Nether 1 bis 2). Die Auswahl wird gespeichert.",
            "OPCore erkennt, in welcher Welt du gerade bist (Citybuild, Farmwelt, Nether oder End, samt Nummer). "
                + "RTP funktioniert dann in genau dieser Welt und schickt dich nicht erst zur eingestellten Ziel-Welt. "
                + "Die Welt wird aus der Anzeige am Bildschirmrand gelesen und auch aus /server-Befehlen, die du selbst tippst.",
            "Die Knöpfe „Nächste Farmwelt“ und „Nächste Netherwelt“ wechseln zur nächsten Welt nach deiner "
                + "aktuellen. Dasselbe machen die Befehle /nextfarm und /nextnether.",
            "Einstellung: Komfort > RTP."
        }),
        new Topic("Welt-Schnellbefehle", "Komfort", new String[]{
            "Kurze Befehle für den Welt-Wechsel, damit du nicht jedes Mal /server tippen musst.",
            "/cb1 bis /cb6 führen zu den Citybuild-Servern, /farm1 bis /farm12 zu den Farmwelten, /nether1 und "
                + "/nether2 in den Nether, /end1 und /end2 in das End. /luxury-island bringt dich auf die Luxury Island. "
                + "Zusätzlich gibt es Kurzformen: /f1 bis /f12, /n1, /n2 und /e1, /e2.",
            "Die Servernamen von /cb, /farm, /nether und /end stehen in config/opcore-worlds.json und lassen sich "
                + "dort anpassen, falls OPSUCHT sie anders schreibt."
        }),
        new Topic("Befehle im Überblick", "Komfort", new String[]{
            "/opcore öffnet die Einstellungen. /opcore itemdb status zeigt den Stand der Custom-Item-Datenbank.",
            "/shardkurs zeigt die aktuellen Shard-Kurse. /rtpmenu öffnet das RTP-Menü.",
            "/opconfirm bestätigt einen geschützten Befehl, /opcancel verwirft ihn.",
            "/jobtracker move, /jobtracker reset und /jobtracker schatz set|reset steuern den Job-Tracker.",
            "Zum Welt-Wechsel gibt es /cb1 bis /cb6, /farm1 bis /farm12, /nether1, /nether2, /end1, /end2 und "
                + "/luxury-island. Kurz geht auch /f1 bis /f12, /n1, /n2 und /e1, /e2.",
            "/nextfarm und /nextnether wechseln zur nächsten Farm- bzw. Netherwelt nach deiner aktuellen."
        }),
        new Topic("Hintergrund abdunkeln", "Komfort", new String[]{
            "Stellt ein, wie stark der Hintergrund hinter Inventar, REI, Auktionshaus-Fenstern und "
                + "Markt-Fenstern abgedunkelt wird.",
            "Der Regler reicht von 0 % (nicht abgedunkelt) bis 100 %. Standard sind 25 %. Die Fenster "
                + "selbst bleiben unverändert und gut lesbar.",
            "Einstellung: Darstellung > Design."
        }),
        new Topic("Inventar-HUD anpassen", "Komfort", new String[]{
            "Gestaltet das normale Inventar, das Rezeptbuch, Kisten, die Enderkiste und die Menüs des Servers im "
                + "OPCore-Look. Dazu kommen Einstellungen, Wiki, Auktionshaus-Suche, Markt und Auftrags-Ansicht, sie "
                + "nutzen denselben Stil.",
            "Fünf Stile stehen zur Wahl: Bubble (weich, rund, blau), Arcade (flach), Cyberpunk (Neon, abgeschrägte "
                + "Ecken, Scanlines), Steampunk (Messing, runde Bullaugen, Nieten) und Original (echte Vanilla-Optik, "
                + "auch für die Enderkiste im Inventar).",
            "Ein Klick auf den Knopf öffnet ein eigenes Fenster mit Vorschau. Fährst du mit der Maus über einen "
                + "Stil, siehst du ihn sofort an einem Muster-Inventar. Ein Klick wählt ihn aus.",
            "In Bubble, Arcade, Cyberpunk und Steampunk leuchten Items in der Farbe ihrer Seltenheit. Das Wort "
                + "„Crafting“ und die Plätze von Zweithand und Crafting sind neu angeordnet. Server-Menüs mit eigenen "
                + "Bildern (z. B. der Amboss) behalten ihr Bild und bekommen nur den passenden Rahmen.",
            "Der sechste Stil „Custom“ ist ganz frei einstellbar. Mit „Anpassen“ (oder einem zweiten Klick auf den "
                + "Stil) öffnest du den Editor. Links siehst du ein Muster-Inventar: Klick auf einen Teil (Titelleiste, "
                + "Spielerfeld, Pfeil, Rüstungs-, Crafting-, Inventar- oder Hotbar-Plätze, Rand, Ecken) wählt die passende "
                + "Einstellung. Rechts sind die Einstellungen in sechs Gruppen geordnet: Fenster, Titel, Plätze, Inhalt, "
                + "Glanz und Zierde. Jede Gruppe hat Farben (23 insgesamt) und Form-Optionen. Eine Farbe stellst du mit "
                + "Farbfeld, Farbton-Leiste, Deckkraft-Leiste oder einer der 16 Schnellfarben ein. Die Formen siehst du "
                + "als kleine Bilder und schaltest sie mit den Pfeilen durch (Fenster: Rund, Abgeschrägt, Eckig, Pixel, "
                + "Diagonal; Plätze: Eckig-rund, Abgeschrägt, Rund, Scharf, Stark abgeschrägt; Zierde: Neon, Messing, "
                + "Punkte, Streifen). Dazu kommen: Fensterform, Eckenradius, Rand-Dicke, Schatten, Farbverlauf (senkrecht, "
                + "waagerecht, diagonal), Titel-Verlauf und Text-Position, Text-Schatten, Platzform und Platz-Rand-Dicke, "
                + "Platz-Tiefe und Platz-Glanz, Innenlinie, Spielerfeld-Form, Hotbar-Platte, Leucht-Stärke für seltene Items, "
                + "Neon-Rand und Zierde (Neon oder Messing). Links- und Rechtsklick auf eine Option wechselt den Wert vor und "
                + "zurück. Mit „Akzent“ leitest du alle Farben aus der Akzent-Farbe ab, als Ausgangspunkt lädst du eine "
                + "Vorlage (Arcade, Cyberpunk, Steampunk). „Zurücksetzen“ stellt den Standard wieder her. Mit „Speichern“ "
                + "gibst du dem Design einen Namen: Es erscheint dann als eigene Karte in der Stil-Liste (bei vielen Designs "
                + "mit dem Mausrad scrollen). Ein Klick darauf wendet es an, Mausfahrt zeigt die Vorschau, das kleine x "
                + "rechts löscht es (zweimal klicken zur Sicherheit). Gleicher Name überschreibt ein Design, bis zu 30 sind "
                + "möglich. Der aktuelle eigene Stil wird im Profil mit exportiert, die gespeicherten Designs bleiben auf "
                + "deinem PC.",
            "Texturpakete, die das Inventar umgestalten, werden im Mod-Stil überdeckt, damit der gewählte Stil "
                + "sichtbar bleibt.",
            "Einstellung: Darstellung > Design > Inventar-HUD anpassen."
        }),
        new Topic("Sortieren und Einlagern", "Komfort", new String[]{
            "Im Inventar und in echten Kisten, Enderkisten und Fässern sitzen kleine Knöpfe in der Titelleiste. "
                + "Sie ersetzen Inventory Profiles Next.",
            "Im Inventar sortiert ein Knopf deine Items. In Kisten gibt es fünf Knöpfe: Werkbank öffnen "
                + "(führt /craft aus und schließt die Kiste), Inventar sortieren, Kiste sortieren, alles nehmen "
                + "und alles einlagern.",
            "Der Cursor muss dafür leer sein. Die Aktion läuft Schritt für Schritt, damit der Server nicht überlastet wird.",
            "Die Knöpfe lassen sich für Inventar und alle Container gemeinsam ausschalten: "
                + "Einstellungen > Darstellung > Shortcuts > Sortier-Knöpfe. Im Stil „Original“ sehen sie wie "
                + "normale Vanilla-Knöpfe aus und liegen über dem Fenster."
        }),
        new Topic("Schnelles Verschieben", "Container", new String[]{
            "In echten Kisten, Shulkern, Fässern und anderen Containern verschiebst du viele Items auf einmal: "
                + "Shift und die linke Maustaste gedrückt halten und mit der Maus über die Items fahren. "
                + "Jedes Item wird wie bei einem Shift-Klick verschoben.",
            "Der Cursor muss leer sein. Jeder Platz wird pro Zug nur einmal verschoben. "
                + "Im normalen Inventar gilt das nicht."
        }),
        new Topic("Shortcuts im Inventar", "Komfort", new String[]{
            "Über dem Inventar sitzen kleine Knöpfe mit Befehlen: Bank, Auktionshaus, Markt, Shardhändler, "
                + "Quests, Tresor, Enderkiste, Belohnung, Freunde, Pets, Minions, Plot-Menü, Home und Navigation. "
                + "Ein Klick führt den Befehl aus.",
            "Mit „Anordnen“ neben dem Knopf „OPCore Settings“ verschiebst du die Knöpfe mit der Maus und "
                + "blendest einzelne aus. „Fertig“ speichert, „Zurücksetzen“ stellt die Standardpositionen wieder her.",
            "Die Knöpfe liegen hinter den Tooltips der Items. Der Knopf „OPCore Settings“ sitzt rechtsbündig "
                + "unter dem Inventar, über der REI-Suchleiste.",
            "Beim Anordnen rasten die Knöpfe an den Kanten und Mitten anderer Knöpfe ein und zeigen dabei "
                + "Hilfslinien. Mit gehaltener Shift-Taste schaltest du das Einrasten ab. Das gleiche gilt beim "
                + "Anordnen der Auktionshaus-Knöpfe.",
            "Neben „Anordnen“ sitzt der Knopf „Notizen“, er öffnet die Notizen (siehe Eintrag Notizen)."
        }),
        new Topic("Notizen", "Komfort", new String[]{
            "Der Knopf „Notizen“ im Inventar, neben „Anordnen“, öffnet ein eigenes Fenster zum Schreiben.",
            "Links steht die Liste deiner Notizen mit ihren Titeln, rechts bearbeitest du Titel und Text. Mit „+ Neu“ "
                + "legst du eine neue Notiz an, „Notiz löschen“ löscht die gewählte Notiz (zweimal klicken zum "
                + "Bestätigen). Strg + A, C, V und X funktionieren im Text.",
            "Alles wird automatisch gespeichert, in config/opcore-notes.json. Eine alte Notiz aus "
                + "config/opcore-notes.txt wird beim ersten Öffnen übernommen."
        }),
        new Topic("Hotbar-Slots sperren", "Komfort", new String[]{
            "Mit Strg + Klick auf einen Hotbar-Slot im Inventar sperrst du ihn gegen Wegwerfen. "
                + "Gesperrte Slots zeigen oben rechts ein kleines Schloss.",
            "Q und Strg + Q werfen aus einem gesperrten Slot nichts weg, auch nicht im Spiel. "
                + "Ein weiterer Strg + Klick entsperrt den Slot wieder."
        }),
        new Topic("Inventar-Anzeige", "Komfort", new String[]{
            "Zeigt dein Inventar (3 Reihen) dauerhaft auf dem Bildschirm. Mit der Taste K schaltest "
                + "du sie ein und aus. Sie ersetzt Inventory HUD+.",
            "Den Hintergrund gibt es nicht, nur schwache Zellen. Wie sichtbar die leeren Plätze sind, "
                + "stellst du mit einem Regler von 0 % bis 100 % ein. Bei 0 % siehst du nur die Items.",
            "Die Position änderst du über HUD bearbeiten oder den Knopf „Verschieben“.",
            "Einstellung: Darstellung > Anzeige."
        }),
        new Topic("HUD bearbeiten", "Komfort", new String[]{
            "Hier verschiebst du den Job-Tracker, die großen Warnungen (AFK, Inventar voll) und die "
                + "Inventar-Anzeige mit der linken Maustaste und änderst ihre Größe mit den Knöpfen unten.",
            "„Enderkiste zurücksetzen“ stellt die Standardposition des Enderkisten-Fensters im Inventar "
                + "wieder her, „Alles zurücksetzen“ setzt alle Elemente zurück.",
            "Einstellung: Darstellung > HUD."
        }),
        new Topic("Profil exportieren und importieren", "Komfort", new String[]{
            "Mit „Exportieren“ kopierst du alle deine Einstellungen in die Zwischenablage und speicherst "
                + "sie in config/opcore-profile.opc. Das Profil ist verschlüsselt und gegen Änderungen "
                + "geschützt, du kannst es also nicht von Hand bearbeiten. So kannst du es Freunden oder "
                + "Clanmitgliedern schicken.",
            "„Importieren“ liest ein Profil aus der Zwischenablage oder aus der Datei und übernimmt es. "
                + "Deine zufällige ID und die Positionen der Fenster sind nicht im Profil.",
            "Einstellung: Allgemein."
        }),
        new Topic("Update-Hinweis", "Komfort", new String[]{
            "Beim ersten Beitritt nach dem Spielstart prüft OPCore einmal bei Modrinth, ob eine neuere "
                + "Version vorhanden ist, und schreibt dann einen klickbaren Hinweis in den Chat.",
            "Dabei werden keine Spielerdaten gesendet. Die Prüfung lässt sich abschalten.",
            "Einstellung: Allgemein."
        }),
        new Topic("Hotbar nachfüllen", "Komfort", new String[]{
            "Wird der Stapel in deinem benutzten Hotbar-Platz aufgebraucht, zum Beispiel der letzte Baublock, "
                + "kommt derselbe Gegenstand automatisch aus dem Inventar in diesen Platz.",
            "Gibt es im Inventar keinen mehr, aber in einem anderen Hotbar-Platz, wechselt OPCore auf diesen Platz.",
            "Es greift nur beim normalen Benutzen (Bauen, Essen, Werfen), nicht beim Wegwerfen, bei offenem "
                + "Menü oder im Kreativmodus.",
            "Beim Craften füllt OPCore das Craftingraster nach, sobald du das Ergebnis genommen hast. "
                + "Das lässt sich getrennt ausschalten.",
            "Auch die Zweithand wird nachgefüllt: Ist dort ein Stapel aufgebraucht (zum Beispiel Fackeln "
                + "oder Totems), kommt derselbe Gegenstand aus dem Inventar nach.",
            "Einstellung: Komfort > Hotbar nachfüllen (zwei Schalter: Hotbar und Craften)."
        }),
        new Topic("Job-Statistik", "Komfort", new String[]{
            "Der Knopf „Job-Statistik“ sitzt im Inventar links unten neben dem Fenster (bei offenem Rezeptbuch "
                + "darunter) und öffnet ein eigenes Fenster (auch mit /opcore jobstats). Dort siehst du als Balkendiagramm, "
                + "wie viel Geld, XP und aktive Zeit du pro Job gefarmt hast.",
            "Oben wählst du den Zeitraum: Heute, 7 Tage, Monat (30 Tage), Jahr (12 Monate) oder Gesamt. Darunter den Wert "
                + "(Geld, XP, Zeit) und die Ansicht: „Pro Job“ zeigt einen Balken je Job, „Verlauf“ zeigt Balken je Tag "
                + "bzw. Monat, gestapelt nach Job. Mit der Maus über einen Balken siehst du die genauen Werte. Ein Klick "
                + "auf die Legende blendet einen Job aus.",
            "Jeder Job hat eine feste Farbe, die auch beim Job-Namen im Job-Tracker verwendet wird.",
            "Die Werte werden dauerhaft in config/opcore-jobstats.json gespeichert (bleibt bei Mod-Updates erhalten, beim "
                + "Start wird eine Sicherung .bak angelegt). Mit /jobtracker reset wird nur die Anzeige im Job-Tracker "
                + "zurückgesetzt, die Statistik bleibt. Ein- und Ausschalten, Mitzählen und Zurücksetzen findest du in den "
                + "Einstellungen unter Job > Statistik. Die Position des Knopfs änderst du im Inventar mit „Anordnen“ "
                + "(ziehen, Rechtsklick = ausblenden).",
            "Als vierter Wert gibt es die Jobschätze („Schätze“): Wie viele Schätze du je Job und Zeitraum erhalten hast."
        }),
        new Topic("Timer", "Komfort", new String[]{
            "Ein einstellbarer Timer. Die Dauer stellst du im Timer-Fenster ein (OPCore-Einstellungen > "
                + "Komfort > Timer > Öffnen, oder /timer menu). Erlaubt sind z. B. 5m, 1h30m, 90s, 5:00 oder "
                + "1:30:00; eine Zahl allein zählt als Minuten.",
            "Der Timer steht nur im Spiel, solange er läuft oder pausiert ist (Standard: oben rechts). "
                + "Die Position und Größe änderst du im HUD-Editor (Einstellungen > Darstellung > HUD). Ist die "
                + "Zeit um, ertönt mehrmals ein Ton und „TIMER ABGELAUFEN!“ steht groß auf dem Bildschirm "
                + "(Position wie bei den Warnungen).",
            "Der Hotkey ist standardmäßig leer: Klick auf die Taste in den Einstellungen, dann die gewünschte "
                + "Taste drücken (Entf entfernt sie). Taste = Timer-Fenster öffnen (dort Start / Pause), "
                + "Umschalt + Taste = Stopp.",
            "Befehle: /timer (Start/Pause), /timer 5m (Dauer setzen und starten), /timer pause, /timer stop. "
                + "Die Einstellungen stehen in der OPCore-Config."
        }),
        new Topic("Home-Liste", "Komfort", new String[]{
            "Eine Liste mit Schnellzugriff auf /home Name. Öffnen mit der Taste H oder mit /homelist. "
                + "Die Taste änderst du in den OPCore-Einstellungen unter Komfort > Home (Klick, dann neue Taste drücken).",
            "Mit „+ Home hinzufügen“ gibst du den Namen ein. Ob du base, home base oder /home base schreibst, ist egal. "
                + "Ein Klick auf TP schickt /home Name; den Citybuild-Wechsel übernimmt der Server. Mit dem Stift "
                + "benennst du ein Home um, mit x löschst du es (zweimal klicken). Bei vielen Einträgen scrollst "
                + "du mit dem Mausrad oder der Leiste rechts.",
            "Die Liste wird in config/opcore-home.json gespeichert."
        }),
        new Topic("SW-Liste", "Komfort", new String[]{
            "Eine Liste mit Schnellzugriff auf /sw Name. Öffnen mit der Taste Z oder mit /swlist. "
                + "Die Taste änderst du in den OPCore-Einstellungen unter Komfort > SW (Klick, dann neue Taste drücken).",
            "Die Liste hat vier Reiter: Alle SWs, OP-Shop, Shop und XP-Farm. Mit „+ SW hinzufügen“ "
                + "öffnet sich ein neues Fenster: Name der SW eingeben, Kategorie wählen (OP-Shop, Shop "
                + "oder XP-Farm) und die Citybuilds (CB1 bis CB6) markieren, auf denen es diese SW gibt. "
                + "Mit dem Stift-Symbol bearbeitest du einen Eintrag, mit x löschst du ihn (zweimal klicken).",
            "Hat ein Eintrag CBs, gibt es pro CB einen Knopf: Ein Klick wechselt auf diesen Citybuild und "
                + "teleportiert dich danach automatisch mit /sw Name. So kannst du gleichnamige SWs auf "
                + "verschiedenen CBs getrennt ansteuern. Ohne CB gibt es einen TP-Knopf, der /sw Name direkt "
                + "auf dem aktuellen Server ausführt.",
            "Die Liste wird in config/opcore-sw.json gespeichert.",
            "Bist du bereits auf dem Citybuild des gewählten Eintrags (zum Beispiel CB4), wird sofort mit "
                + "/sw Name teleportiert, ohne vorher den Server zu wechseln. Den aktuellen CB erkennt OPCore "
                + "an der Anzeige am Bildschirmrand."
        }),
        new Topic("Einstellungen öffnen", "Komfort", new String[]{
            "Die Einstellungen öffnest du mit /opcore oder im normalen Inventar über den Knopf „OPCore Settings“ "
                + "unter dem Fenster (rechtsbündig, über der REI-Suchleiste). In REI ist Strg + O der Standard, "
                + "um die Item-Liste ein- und auszublenden.",
            "Die meisten Funktionen lassen sich dort einzeln anpassen oder abschalten. Änderungen wirken "
                + "sofort und werden automatisch gespeichert."
        })
    );

    /** Gruppen-Namen; der Index entspricht dem Rückgabewert von groupOf. */
    public static final String[] GROUPS = {
        "Wirtschaft", "Container & Inventar", "Warnungen", "Welt & Teleport", "Darstellung", "Sonstiges"
    };

    /**
     * Maps a topic to an index into GROUPS, from 0 to 5, using only its title. Every branch
     * returns a literal in that range, so GROUPS[groupOf(t)] stays in bounds as long as GROUPS
     * keeps its six entries. Across the current list the counts per group are 11, 11, 4, 7, 4 and
     * 4, which add up to all 41 topics. Example: the topic titled Timer matches the fourth case
     * and returns 3, so GROUPS[3] gives Welt & Teleport, although its category is Komfort.
     */
    public static int groupOf(Topic t) {
        // A switch on a String tests exact, case-sensitive equality, so an extra space, another
        // dash or a changed umlaut sends a title to the default branch. Passing a null topic, or a
        // topic with a null title, throws NullPointerException here. Java rejects duplicate case
        // labels within one switch, so a title can never sit in two groups: listing a title twice
        // fails to compile.
        return switch (t.title()) {
            // Group 0, Wirtschaft, has eleven titles. They are all eight topics of category
            // Auktionshaus, Markt, Wirtschaft or Items, plus the three topics of category Suche.
            // The search features are therefore grouped with the economy topics, not under a
            // heading of their own.
            case "Preis im Tooltip", "Seltenheits-Farben", "Marktpreise im Tooltip",
                "Eigene Auftrags-Ansicht",
                "Shard-Wert im Tooltip", "Kurzbeträge", "ABC-Preise",
                "Custom-Item-Datenbank (REI)",
                "Eigenes Such-Fenster", "Auktionshaus-Suche", "Item Benachrichtigung" -> 0;
            // Group 1, Container & Inventar, has eleven titles. Six are of category Container:
            // speed, value, backpack contents, ender chest, trading and fast moving. Five are
            // Komfort topics about inventory handling: sorting, shortcuts, notes, slot locking and
            // hotbar refilling.
            case "Container-Wert", "Speed-Anzeige", "Rucksack- und Filter-Inhalt",
                "Enderkiste im Inventar", "Sortieren und Einlagern",
                "Schnelles Verschieben", "Shortcuts im Inventar",
                "Hotbar nachfüllen", "Notizen", "Händler-Handel", "Hotbar-Slots sperren" -> 1;
            // Group 2, Warnungen, holds exactly the four topics whose category is also Warnungen.
            // It is the only group whose members match one category one to one. Each of these four
            // also has its own distinct tab in tabFor.
            case "AFK-Warnung", "Inventar-voll-Warnung", "Tages-Erinnerung",
                "Befehlsschutz" -> 2;
            // Group 3, Welt & Teleport, has seven titles, all of category Komfort. Besides RTP,
            // the world commands and the two teleport lists, it also holds Timer, Job-Statistik
            // and the command overview. Membership follows this case list, not the wording of the
            // heading.
            case "RTP-Menü", "Welt-Schnellbefehle", "SW-Liste", "Home-Liste", "Timer",
                "Job-Statistik", "Befehle im Überblick" -> 3;
            // Group 4, Darstellung, has four Komfort titles: background dimming, inventory
            // styling, the on-screen inventory and HUD editing. In tabFor these four map to three
            // tabs, because the first two share BACKGROUND.
            case "Hintergrund abdunkeln", "Inventar-HUD anpassen", "Inventar-Anzeige", "HUD bearbeiten" -> 4;
            // Every other title goes to 5, Sonstiges. With the current list that is Job-Tracker,
            // Profil exportieren und importieren, Update-Hinweis and Einstellungen öffnen. Any new
            // or renamed title also ends up here until it is added to a case above. Example:
            // groupOf on the Job-Tracker topic returns 5 while tabFor still gives it JOBTRACKER,
            // so falling into the default group says nothing about whether a topic has a tab.
            default -> 5;
        };
    }

    /** OPCore-Tab, in dem eine Einstellung liegt, oder null falls keiner. */
    public static String tabFor(String title) {
        // Returns the tab string for a title, or null. It takes a raw String rather than a Topic,
        // so it accepts any text. An unknown string yields null, and so does a title that exists
        // in TOPICS but has no case here. A null argument throws NullPointerException from the
        // switch. Of the 41 current titles, 30 map to a tab and 11 return null. The results are
        // literal upper-case strings, so any code comparing them depends on this exact spelling.
        return switch (title) {
            // Both titles have category Auktionshaus and fall in group 0. They describe two
            // separate display features, but both resolve to the same tab.
            case "Preis im Tooltip", "Seltenheits-Farben" -> "AUCTION";
            // Three titles share MARKET. Eigenes Such-Fenster has category Suche, and its text
            // names switches under both Markt and Auktionshaus. A switch returns one value per
            // title, and for this title it is MARKET.
            case "Marktpreise im Tooltip", "Eigene Auftrags-Ansicht", "Eigenes Such-Fenster" -> "MARKET";
            // The shard tooltip and the ABC price list share SHARDS. This matches the Wirtschaft >
            // Shards path given in the last paragraph of both topics.
            case "Shard-Wert im Tooltip", "ABC-Preise" -> "SHARDS";
            // Only the short-amount topic uses AMOUNTS, and its text gives the settings path
            // Wirtschaft > Beträge. The tab string and the German path wording differ, so neither
            // can be computed from the other.
            case "Kurzbeträge" -> "AMOUNTS";
            // The item database topic is the only one with category Items. groupOf puts it in
            // group 0 next to the price features, and here it gets a tab of its own.
            case "Custom-Item-Datenbank (REI)" -> "ITEMLIST";
            // Three Container-category topics share CHEST: container value, ender chest and
            // trading. All three texts point to settings under Container > Kisten.
            case "Container-Wert", "Enderkiste im Inventar", "Händler-Handel" -> "CHEST";
            // Speed-Anzeige gets a separate SPEED tab, although groupOf places it in group 1 with
            // the container topics that share CHEST.
            case "Speed-Anzeige" -> "SPEED";
            // This is the first of the four Warnungen topics. Each of them maps to its own tab
            // (AFK, INVENTORY, DAILY, GUARD), unlike the shared tabs above.
            case "AFK-Warnung" -> "AFK";
            // INVENTORY belongs to the full-inventory warning. It is a different string from
            // INVHUD further down, which belongs to the on-screen inventory, so the two must not
            // be swapped when editing.
            case "Inventar-voll-Warnung" -> "INVENTORY";
            // Tages-Erinnerung describes two reminders with their own switches, but a single tab
            // string is returned for the whole topic.
            case "Tages-Erinnerung" -> "DAILY";
            // The title and the tab name have unrelated wording here, which shows that tab strings
            // cannot be derived from titles. Each one has to be listed in this table.
            case "Befehlsschutz" -> "GUARD";
            // Job-Tracker is the only topic of category Jobs. It has a tab here but falls to the
            // default group 5 in groupOf.
            case "Job-Tracker" -> "JOBTRACKER";
            // Job-Statistik gets JOBSTATS, which is separate from JOBTRACKER, while groupOf puts
            // it in group 3.
            case "Job-Statistik" -> "JOBSTATS";
            // Of the seven group-3 titles, Welt-Schnellbefehle and Befehle im Überblick have no
            // case here and return null. The other five each get their own tab, starting with this
            // one.
            case "RTP-Menü" -> "RTP_MENU";
            // SW-Liste and Home-Liste describe two similar quick-teleport lists, yet they map to
            // two different tab strings.
            case "SW-Liste" -> "SW_LIST";
            // The Home-Liste text places its key binding under Komfort > Home, and the matching
            // tab string is HOME_LIST.
            case "Home-Liste" -> "HOME_LIST";
            // The Timer text reaches the timer window through Komfort > Timer or through a
            // command. The whole topic maps to this single tab.
            case "Timer" -> "TIMER";
            // This hotbar topic has a tab. The other hotbar topic, Hotbar-Slots sperren, has no
            // case and returns null.
            case "Hotbar nachfüllen" -> "AUTO_REFILL";
            // Two group-4 titles share BACKGROUND, and both of their texts name Darstellung >
            // Design as the settings place.
            case "Hintergrund abdunkeln", "Inventar-HUD anpassen" -> "BACKGROUND";
            // Inventar-Anzeige maps to INVHUD, and its text names Darstellung > Anzeige. Do not
            // confuse this with INVENTORY, which belongs to the warning topic.
            case "Inventar-Anzeige" -> "INVHUD";
            // HUD bearbeiten maps to HUD, with Darstellung > HUD given in its text. It is the last
            // group-4 title.
            case "HUD bearbeiten" -> "HUD";
            // The profile topic and the update topic share GENERAL, matching Einstellung:
            // Allgemein in both texts. Both also fall to group 5 in groupOf.
            case "Profil exportieren und importieren", "Update-Hinweis" -> "GENERAL";
            // Null for every other string. With the current list that is 11 titles: Rucksack- und
            // Filter-Inhalt, Auktionshaus-Suche, Item Benachrichtigung, Welt-Schnellbefehle,
            // Befehle im Überblick, Sortieren und Einlagern, Schnelles Verschieben, Shortcuts im
            // Inventar, Notizen, Hotbar-Slots sperren and Einstellungen öffnen. Any use of the
            // result must allow for null.
            default -> null;
        };
    }

    /**
     * The private constructor keeps the class, which holds only static data and lookups, from
     * being instantiated from outside. Because the class is also final, it cannot be subclassed
     * either.
     */
    private WikiData() {}
}
