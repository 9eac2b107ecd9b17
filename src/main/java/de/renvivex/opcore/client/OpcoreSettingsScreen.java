/*
 * Builds and draws the settings screen: a sidebar of collapsible groups with their entries on the
 * left, and on the right a set of cards whose buttons read and write static OpcoreConfig fields.
 * The selected entry, the open group and the sidebar scroll offset are static fields, so they
 * carry over from one instance to the next. method_25426 turns that state into buttons.
 * method_25420 draws the panels and card texts for the same selection, using the same cardY/cardH
 * geometry. Sidebar clicks change the static state and then call method_41843. Toggles, cycles and
 * steppers save the config on each click, and closing the screen saves it again.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.client.rei.ReiBridge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_6599;
import org.lwjgl.glfw.GLFW;

/**
 * Haupt-Einstellungsfenster von OPCore. Links werden die einzelnen Funktions-Gruppen einklappbar als Kategorien angezeigt
 * (Wirtschaft, Container, Warnungen, Job, Komfort, Darstellung, Allgemein mit Unterpunkten). Klappt man eine Kategorie
 * auf, erscheinen ihre
 * Unterpunkte eingerueckt darunter. Jeder Punkt zeigt seine Funktionen auf Karten; ein Klick schaltet sie an oder
 * aus (gruen/rot). Die Aenderungen werden sofort gespeichert.
 */
@Environment(EnvType.CLIENT)
public class OpcoreSettingsScreen extends class_437 {

    /**
     * Opaque ARGB colours (alpha FF): white for titles and stepper values, grey for wrapped
     * description lines.
     */
    private static final int C_WHITE = 0xFFFFFFFF;
    private static final int C_GRAY = 0xFFA0A0A8;

    /**
     * Width of the sidebar box in pixels. cx, cw and the wheel hit area are all derived from it,
     * so changing it shifts the whole card area.
     */
    private static final int SIDEBAR_W = 124;
    /**
     * Vertical gap between cards. cardY adds it once for each preceding card, and cardH subtracts
     * it (n - 1) times from the available height.
     */
    private static final int CARD_GAP = 4;

    /**
     * Sidebar groups in display order. method_25426 iterates values() in declaration order, so
     * reordering the constants reorders the sidebar; label is the text shown after the v or >
     * marker.
     */
    @Environment(EnvType.CLIENT)
    private enum Group {
        ECONOMY("Wirtschaft"),
        CONTAINER("Container"),
        WARNINGS("Warnungen"),
        JOBS("Job"),
        COMFORT("Komfort"),
        DISPLAY("Darstellung"),
        GENERAL("Allgemein");

        final String label;

        Group(String label) {
            this.label = label;
        }
    }

    /**
     * Every entry of the screen. group decides which sidebar group lists the entry; it is null
     * only for INFO, which gets its own button above all groups. Declaration order sets the order
     * of entries under a group and decides which entry a group click selects first. header is the
     * line drawn above the cards.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        INFO(null, "Info", "Alles \u00fcber OPCore"),
        AUCTION(Group.ECONOMY, "AH", "Einstellungen f\u00fcr das Auktionshaus"),
        AH_PLUS(Group.ECONOMY, "AH+", "Auktionshaus: Shortcuts und Verlauf"),
        MARKET(Group.ECONOMY, "Markt", "Einstellungen f\u00fcr den Markt"),
        BANK(Group.ECONOMY, "Bank", "Bank: Kontoausz\u00fcge"),
        SHARDS(Group.ECONOMY, "Shards", "Einstellungen f\u00fcr Shards"),
        ITEMLIST(Group.ECONOMY, "Items", "Wirtschaft: Custom Items"),
        AMOUNTS(Group.ECONOMY, "Betr\u00e4ge", "Wirtschaft: Kurzbetr\u00e4ge"),
        CHEST(Group.CONTAINER, "Kisten", "Container Wert: Kisten"),
        SHULKER(Group.CONTAINER, "Shulker", "Container Wert: Shulker"),
        BARREL(Group.CONTAINER, "F\u00e4sser", "Container Wert: F\u00e4sser"),
        INV_VALUE(Group.CONTAINER, "Inventar", "Container Wert: Inventar"),
        SPEED(Group.CONTAINER, "Speed", "Inventar: Speed-Anzeige"),
        AFK(Group.WARNINGS, "AFK", "Warnungen: AFK"),
        INVENTORY(Group.WARNINGS, "Inventar", "Warnungen: Inventar"),
        DAILY(Group.WARNINGS, "Tages-XP", "Warnungen: Tages-Erinnerung"),
        GUARD(Group.WARNINGS, "Schutz", "Warnungen: Befehlsschutz"),
        JOBTRACKER(Group.JOBS, "Tracker", "Job: Tracker"),
        JOBSTATS(Group.JOBS, "Statistik", "Job: Statistik"),
        RTP_MENU(Group.COMFORT, "RTP", "Komfort: RTP-Menü"),
        CHAT_PREVIEW(Group.COMFORT, "Chat", "Komfort: Chat-Farbvorschau"),
        SW_LIST(Group.COMFORT, "SW", "Komfort: SW-Liste"),
        HOME_LIST(Group.COMFORT, "Home", "Komfort: Home-Liste"),
        TIMER(Group.COMFORT, "Timer", "Komfort: Timer"),
        AUTO_REFILL(Group.COMFORT, "Nachf\u00fcllen", "Komfort: Hotbar nachf\u00fcllen"),
        BACKGROUND(Group.DISPLAY, "Design", "Darstellung: Design"),
        INVHUD(Group.DISPLAY, "Anzeige", "Darstellung: Inventar-Anzeige"),
        SHORTCUTS(Group.DISPLAY, "Shortcuts", "Darstellung: Inventar-Shortcuts"),
        HUD(Group.DISPLAY, "HUD", "Darstellung: HUD"),
        /**
         * This Tab constant is the only member of Group.GENERAL, so clicking the closed Allgemein
         * group selects it directly.
         */
        GENERAL(Group.GENERAL, "Allgemein", "Allgemein: Profil und Updates");

        final Group group;
        final String label;
        final String header;

        Tab(Group group, String label, String header) {
            this.group = group;
            this.label = label;
            this.header = header;
        }
    }

    /**
     * Static, so the last shown entry survives closing and reopening. openAt and the sidebar click
     * lambdas are the places that assign it.
     */
    private static Tab selected = Tab.INFO;
    /** Aktuell geoeffnete Instanz (null, wenn geschlossen). */
    static OpcoreSettingsScreen current;

    /** Beschriftung im Kopf eines Tabs. */
    private static String title(Tab t) {
        // A switch expression over the enum with no default, so adding a Tab constant fails to
        // compile until it gets a title here.
        return switch (t) {
            case INFO -> "Info";
            case AUCTION -> "Auktionshaus";
            case AH_PLUS -> "AH Shortcuts & Verlauf";
            case MARKET -> "Markt";
            case BANK -> "Kontoausz\u00fcge";
            case SHARDS -> "Shards";
            case ITEMLIST -> "Custom Items";
            case AMOUNTS -> "Kurzbetr\u00e4ge";
            case CHEST -> "Kisten";
            case SHULKER -> "Shulker";
            case BARREL -> "F\u00e4sser";
            case INV_VALUE -> "Inventar-Wert";
            case SPEED -> "Speed-Anzeige";
            case AFK -> "AFK-Warnung";
            case INVENTORY -> "Inventar voll";
            case DAILY -> "Tages-Erinnerung";
            case GUARD -> "Befehlsschutz";
            case JOBTRACKER -> "Job-Tracker";
            case JOBSTATS -> "Job-Statistik";
            case RTP_MENU -> "RTP-Menü";
            case CHAT_PREVIEW -> "Chat-Farbvorschau";
            case SW_LIST -> "SW-Liste";
            case HOME_LIST -> "Home-Liste";
            case TIMER -> "Timer";
            case AUTO_REFILL -> "Hotbar nachfüllen";
            case BACKGROUND -> "Design";
            case INVHUD -> "Inventar-Anzeige";
            case SHORTCUTS -> "Shortcuts";
            case HUD -> "HUD";
            case GENERAL -> "Profil & Updates";
        };
    }

    /** Oberkante des Kategorien-Bereichs (unter der Ueberschrift). */
    private int sideTop() {
        // Sits 48 px below the panel top, which leaves room for the header bar (py + 4 to py + 24)
        // and the Kategorien label drawn at py + 34. Example: py = 8 gives 56.
        return py + 48;
    }

    /** Unterkante des Bereichs (vor der Schliessen-Zeile). */
    private int sideBottom() {
        // Ends 34 px above the panel bottom, because the close button sits at py + ph - 30 with
        // height 20. Example: py = 8 and ph = 254 give 228, so the sidebar list has 172 px.
        return py + ph - 34;
    }

    /** Aktuelle Sidebar-Buttons (fuer Auswahl-Markierung und Sichtbarkeit beim Scrollen). */
    private final List<class_4185> sideButtons = new ArrayList<>();

    /**
     * Set by method_25426 from the window size. They stay 0 until it runs, so sideTop, cardY and
     * all drawing only get meaningful values after layout.
     */
    private int px, py, pw, ph; // Panel-Position und -Groesse
    /**
     * cx starts 14 px right of the sidebar, and cw leaves 8 px at the panel's right edge. Example:
     * px = 20 and pw = 440 give cx = 158 and cw = 294.
     */
    private int cx, cw; // Rechter Bereich (Karten)
    /**
     * 54 px below the panel top, which is below the entry header drawn at py + 35.
     */
    private int contentTop; // Y der ersten Karte im rechten Bereich

    /**
     * Scrolls the sidebar 22 px per wheel step when the pointer's x lies over the sidebar (y is
     * not checked) and the list is taller than its area. sy > 0 moves toward the top: from
     * sideScroll 44, one step up gives 22. The result is clamped to 0..sideMax. Over the sidebar
     * the event is consumed even at the limits; anywhere else it goes to super.
     */
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (sideMax > 0 && mx >= px && mx <= px + SIDEBAR_W + 8) {
            int ns = Math.max(0, Math.min(sideMax, sideScroll - (int) Math.signum(sy) * 22));
            if (ns != sideScroll) {
                sideScroll = ns;
                // Only reached when the clamped value actually changed. Button positions are
                // computed from sideScroll during layout, so they stay where they are until
                // method_41843 runs.
                method_41843();
            }
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    /**
     * Sidebar-Eintrag: aktive Auswahl hervorgehoben und markiert, enabled = false sperrt den Knopf.
     * Gibt die Y-Position unter dem Button zurueck.
     */
    private int addSideButton(
            class_2561 label, boolean active, boolean enabled, int x, int y, int w, int h, Runnable onClick) {
        // Only active entries are restyled and marked with Ui.mark. For Info and sub-entries the
        // caller passes the negated flag as enabled, so the current selection can't be clicked
        // again; group headers always stay enabled.
        class_2561 text = active ? label.method_27661().method_27695(class_124.field_1075, class_124.field_1067) : label;
        // onClick runs before method_41843, so the new selection or open group is already in place
        // when that call happens.
        class_4185 b = class_4185.method_46430(text, btn -> {
                    onClick.run();
                    method_41843();
                })
                .method_46434(x, y, w, h)
                .method_46431();
        b.field_22763 = enabled;
        if (active) Ui.mark(b);
        // Recorded so method_25426 can shift and hide the button by its y position afterwards. The
        // list is cleared at the start of every layout.
        sideButtons.add(b);
        method_37063(b);
        // The next entry starts 2 px below this one: 22 px per 20-high row and 20 px per 18-high
        // sub-entry.
        return y + h + 2;
    }

    /** Oeffnet die Einstellungen direkt auf einem bestimmten Tab. */
    public static void openAt(class_437 parent, String tab) {
        // Tab.valueOf needs the exact constant name, for example "TIMER". An unknown name keeps
        // the previous selection.
        try {
            selected = Tab.valueOf(tab);
        } catch (IllegalArgumentException ignored) {
        }
        // Opens exactly the group of the selected entry. For INFO the group is null, so all groups
        // start closed.
        openGroup = selected.group;
        class_310.method_1551().method_1507(new OpcoreSettingsScreen(parent));
    }

    /** Der Screen, von dem aus geoeffnet wurde (Inventar, Pause-Menue, ...). */
    private final class_437 parent;
    // wird im Konstruktor gesetzt

    private static int sideScroll = 0;
    /**
     * sideMax and sideContentH belong to the instance and are recomputed on every layout.
     * sideScroll is static, so a new instance starts at the old offset, which is then clamped to
     * the new sideMax.
     */
    private int sideMax = 0;
    private int sideContentH = 0;
    /** Aufgeklappte Sidebar-Kategorie (null = alle zu). */
    private static Group openGroup = null;

    /**
     * Registers itself in current. If no group is open, it opens the selected entry's group so the
     * highlighted entry is visible; a group collapsed by hand therefore opens again in the next
     * instance, except when INFO is selected.
     */
    public OpcoreSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("OPCore"));
        this.parent = parent;
        current = this;
        if (openGroup == null && selected.group != null) openGroup = selected.group;
    }

    /**
     * Lays out every widget from scratch: panel geometry, the sidebar for the current openGroup
     * and sideScroll, the close button and the controls of the selected entry. The panel is at
     * most 440 x 300 and keeps an 8 px margin on each side in small windows. Example: a 480 x 270
     * window gives pw 440, ph 254, px 20, py 8.
     */
    @Override
    protected void method_25426() {
        pw = Math.min(440, this.field_22789 - 16);
        ph = Math.min(300, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;

        cx = px + SIDEBAR_W + 14;
        cw = pw - SIDEBAR_W - 14 - 8;
        contentTop = py + 54;

        // Sidebar: klappbare Kategorien mit eingerueckten Unterpunkten
        sideButtons.clear();
        // Sidebar buttons are 12 px narrower than the sidebar box; the close button reuses this
        // width.
        int bw = SIDEBAR_W - 12;
        int sideTop = sideTop();
        int sideBottom = sideBottom();
        // Layout starts from the scrolled top. With sideScroll 44 the Info button starts 44 px
        // above sideTop and is then hidden by the visibility pass.
        int by = sideTop - sideScroll;
        // Info oben
        by = addSideButton(class_2561.method_43470("Info"), selected == Tab.INFO, selected != Tab.INFO,
                px + 10, by, bw, 20, () -> selected = Tab.INFO);
        // A group header is highlighted whenever the selected entry belongs to it, even while the
        // group is collapsed.
        for (Group grp : Group.values()) {
            // The click lambda captures open at layout time. Every click is followed by
            // method_41843, so the captured value matches the state shown on screen.
            boolean open = openGroup == grp;
            class_2561 gl = class_2561.method_43470((open ? "v " : "> ") + grp.label);
            by = addSideButton(gl, selected.group == grp, true, px + 10, by, bw, 20, () -> {
                // Clicking an open group only collapses it and keeps the selection. Clicking a
                // closed group opens it, which closes any other because openGroup holds a single
                // group, and selects the group's first entry in Tab order. For example, ECONOMY
                // selects AUCTION.
                if (open) {
                    openGroup = null;
                    return;
                }
                openGroup = grp;
                // Erster Unterpunkt der Gruppe wird ausgewaehlt
                for (Tab t : Tab.values()) if (t.group == grp) {
                    selected = t;
                    break;
                }
            });
            if (open) {
                // Sub-entries are indented 8 px, are 8 px narrower and 18 px high, and follow Tab
                // declaration order.
                for (Tab t : Tab.values()) {
                    if (t.group != grp) continue;
                    by = addSideButton(
                            class_2561.method_43470(title(t)),
                            t == selected,
                            t != selected,
                            px + 10 + 8,
                            by,
                            bw - 8,
                            18,
                            () -> selected = t);
                }
            }
        }
        // Adding sideScroll back gives the unscrolled height. Example: Info plus seven group rows
        // is 8 x 22 = 176; with ECONOMY open, its seven entries add 7 x 20 = 140, for 316 in
        // total.
        sideContentH = (by + sideScroll) - sideTop;
        // The part that doesn't fit: 316 - 172 = 144 px with the example geometry. It is 0 when
        // everything fits, which turns off wheel scrolling and the scrollbar.
        sideMax = Math.max(0, sideContentH - (sideBottom - sideTop));
        int oldScroll = sideScroll;
        // Collapsing a group can shrink sideMax below the stored offset. Example: with sideScroll
        // 144, closing ECONOMY gives sideContentH 176 and sideMax 4. sideScroll becomes 4, and
        // every button already placed moves down by 140 px instead of being laid out again.
        sideScroll = Math.max(0, Math.min(sideMax, sideScroll));
        if (sideScroll != oldScroll) {
            for (class_4185 sb : sideButtons) sb.method_46419(sb.method_46427() + (oldScroll - sideScroll));
        }
        // Eintraege ausserhalb des Bereichs ausblenden
        for (class_4185 sb : sideButtons) {
            // Only buttons lying wholly within sideTop..sideBottom (with 1 px slack) stay visible.
            // A row that is partly cut off is hidden rather than overlapping the header or the
            // close row.
            sb.field_22764 = (sb.method_46427() >= sideTop - 1) && (sb.method_46427() + sb.method_25364() <= sideBottom + 1);
        }

        // Sits in the fixed row under the scrolled list; its click goes through method_25419,
        // which saves before leaving.
        method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b -> method_25419())
                .method_46434(px + 10, py + ph - 30, bw, 20)
                .method_46431());

        // The two Info buttons sit below the info card, whose height depends on how the text wraps
        // at the current cw. With 9 wrapped lines infoHeight is 118, so the buttons start at
        // contentTop + 126 and contentTop + 152.
        if (selected == Tab.INFO) {
            method_37063(class_4185.method_46430(
                            class_2561.method_43470("Wiki öffnen"), b -> field_22787.method_1507(new WikiScreen(this)))
                    .method_46434(cx + 4, contentTop + infoHeight() + 8, 120, 20)
                    .method_46431());
            // Used as the prompt text of the class_407 screen. Its callback calls class_156 only
            // on yes and goes back to this screen in both cases.
            String discord = "https://community.example/invite";
            method_37063(class_4185.method_46430(class_2561.method_43470("Discord beitreten"), b -> field_22787.method_1507(
                            new class_407(
                                    yes -> {
                                        if (yes)
                                            class_156.method_668().method_670("https://community.example/invite");
                                        field_22787.method_1507(this);
                                    },
                                    discord,
                                    true)))
                    .method_46434(cx + 4, contentTop + infoHeight() + 8 + 26, 120, 20)
                    .method_46431());
        }
        // Building the controls ends any pending key capture, so none outlives its tab.
        capturingSw = capturingHome = capturingTimer = false;
        // Each case adds the controls at the right end of cards whose texts method_25420 draws for
        // the same entry, so the card index here must match the index used there. There is no
        // default, so an entry without a case shows no controls.
        switch (selected) {
            case INFO -> {}
            case AUCTION -> {
                addToggle(0, () -> OpcoreConfig.tooltipEnabled, v -> OpcoreConfig.tooltipEnabled = v);
                addToggle(1, () -> OpcoreConfig.colorsEnabled, v -> OpcoreConfig.colorsEnabled = v);
                addToggle(2, () -> OpcoreConfig.ahSearchEnabled, v -> OpcoreConfig.ahSearchEnabled = v);
                addToggle(3, () -> OpcoreConfig.stackPriceShift, v -> OpcoreConfig.stackPriceShift = v);
            }
            case AH_PLUS -> {
                addToggle(0, () -> OpcoreConfig.ahShortcutsEnabled, v -> OpcoreConfig.ahShortcutsEnabled = v);
                addToggle(1, () -> OpcoreConfig.ahHistoryEnabled, v -> OpcoreConfig.ahHistoryEnabled = v);
            }
            case MARKET -> {
                addToggle(0, () -> OpcoreConfig.marketEnabled, v -> OpcoreConfig.marketEnabled = v);
                addToggle(1, () -> OpcoreConfig.ordersGuiEnabled, v -> OpcoreConfig.ordersGuiEnabled = v);
                addToggle(2, () -> OpcoreConfig.marketSearchEnabled, v -> OpcoreConfig.marketSearchEnabled = v);
            }
            case BANK -> {
                addToggle(0, () -> OpcoreConfig.bankWindowEnabled, v -> OpcoreConfig.bankWindowEnabled = v);
                addToggle(1, () -> OpcoreConfig.bankAutoSync, v -> OpcoreConfig.bankAutoSync = v);
            }
            case SHARDS -> {
                addToggle(0, () -> OpcoreConfig.shardEnabled, v -> OpcoreConfig.shardEnabled = v);
                addToggle(1, () -> OpcoreConfig.swPricesEnabled, v -> OpcoreConfig.swPricesEnabled = v);
            }
            case ITEMLIST -> {
                // Toggling the database triggers reiRefresh, so the item list follows right away.
                addToggle(0, () -> OpcoreConfig.itemDbEnabled, v -> {
                    OpcoreConfig.itemDbEnabled = v;
                    reiRefresh();
                });
                addToggle(1, () -> OpcoreConfig.itemUploadEnabled, v -> OpcoreConfig.itemUploadEnabled = v);
                // Turning the filter on also turns the database on; turning it off leaves the
                // database as it is.
                addToggle(2, () -> OpcoreConfig.reiOnlyCustom, v -> {
                    OpcoreConfig.reiOnlyCustom = v;
                    if (v) OpcoreConfig.itemDbEnabled = true; // Filter braucht die Datenbank
                    reiRefresh();
                });
            }
            case AMOUNTS -> {
                addToggle(0, () -> OpcoreConfig.amountShortcutsEnabled, v -> OpcoreConfig.amountShortcutsEnabled = v);
            }
            case CHEST -> {
                addToggle(0, () -> OpcoreConfig.chestValueEnabled, v -> OpcoreConfig.chestValueEnabled = v);
                addToggle(1, () -> OpcoreConfig.ecInventoryEnabled, v -> OpcoreConfig.ecInventoryEnabled = v);
                addToggle(2, () -> OpcoreConfig.villagerAutoFill, v -> OpcoreConfig.villagerAutoFill = v);
            }
            case SHULKER -> {
                addToggle(0, () -> OpcoreConfig.shulkerValueEnabled, v -> OpcoreConfig.shulkerValueEnabled = v);
                addToggle(1, () -> OpcoreConfig.shulkerTooltipEnabled, v -> OpcoreConfig.shulkerTooltipEnabled = v);
            }
            case BARREL -> {
                addToggle(0, () -> OpcoreConfig.barrelValueEnabled, v -> OpcoreConfig.barrelValueEnabled = v);
            }
            case INV_VALUE -> {
                addToggle(0, () -> OpcoreConfig.inventoryValueEnabled, v -> OpcoreConfig.inventoryValueEnabled = v);
            }
            case SPEED -> {
                addToggle(0, () -> OpcoreConfig.speedPanelEnabled, v -> OpcoreConfig.speedPanelEnabled = v);
                addToggle(1, () -> OpcoreConfig.speedOffhand, v -> OpcoreConfig.speedOffhand = v);
            }
            case AFK -> {
                addToggle(0, () -> OpcoreConfig.afkWarningEnabled, v -> OpcoreConfig.afkWarningEnabled = v);
                addToggle(1, () -> OpcoreConfig.afkSoundEnabled, v -> OpcoreConfig.afkSoundEnabled = v);
            }
            case INVENTORY -> {
                addToggle(0, () -> OpcoreConfig.invWarningEnabled, v -> OpcoreConfig.invWarningEnabled = v);
                addToggle(1, () -> OpcoreConfig.invSoundEnabled, v -> OpcoreConfig.invSoundEnabled = v);
                // Cycles invMode between 1 and 2. Any other stored value is shown as Slots belegt
                // and becomes 1 on the next click.
                addCycle(
                        2,
                        () -> class_2561.method_43470(OpcoreConfig.invMode == 1 ? "Stacks voll" : "Slots belegt"),
                        () -> OpcoreConfig.invMode = (OpcoreConfig.invMode == 1) ? 2 : 1);
                // The interval stays within 1..30 minutes; the number itself is drawn each frame
                // by drawStepperValue in method_25420.
                addStepper(3, () -> OpcoreConfig.invIntervalMinutes, v -> OpcoreConfig.invIntervalMinutes = v, 1, 30);
            }
            case DAILY -> {
                addToggle(0, () -> OpcoreConfig.dailyAppEnabled, v -> OpcoreConfig.dailyAppEnabled = v);
                addToggle(1, () -> OpcoreConfig.dailyGenEnabled, v -> OpcoreConfig.dailyGenEnabled = v);
                addToggle(2, () -> OpcoreConfig.dailySoundEnabled, v -> OpcoreConfig.dailySoundEnabled = v);
            }
            case GUARD -> {
                addToggle(0, () -> OpcoreConfig.commandGuardEnabled, v -> OpcoreConfig.commandGuardEnabled = v);
            }
            case JOBTRACKER -> {
                addToggle(0, () -> OpcoreConfig.jobTrackerEnabled, v -> OpcoreConfig.jobTrackerEnabled = v);
                // Placed 6 px left of the 54 px toggle on card 0. With cx 158 and cw 294 its x is
                // 304, while the toggle's x is 390.
                method_37063(class_4185.method_46430(class_2561.method_43470("Verschieben"), b -> field_22787.method_1507(new JobHudEditScreen(this)))
                        .method_46434(cx + cw - 8 - 54 - 6 - 80, cardY(0) + (cardH() - 20) / 2, 80, 20)
                        .method_46431());
                addToggle(1, () -> OpcoreConfig.jobHideBar, v -> OpcoreConfig.jobHideBar = v);
                // Pause time stays within 5..30 seconds.
                addStepper(2, () -> OpcoreConfig.jobPauseSeconds, v -> OpcoreConfig.jobPauseSeconds = v, 5, 30);
                addToggle(3, () -> OpcoreConfig.jobTreasureEnabled, v -> OpcoreConfig.jobTreasureEnabled = v);
            }
            case JOBSTATS -> {
                addToggle(0, () -> OpcoreConfig.jobStatsEnabled, v -> OpcoreConfig.jobStatsEnabled = v);
                addToggle(1, () -> OpcoreConfig.jobStatsRecord, v -> OpcoreConfig.jobStatsRecord = v);
                addCycle(2, () -> class_2561.method_43470("\u00d6ffnen"),
                        () -> field_22787.method_1507(new JobStatsScreen(this)));
                // Two-click reset. The first click stores the current time, and the relabel after
                // the action shows the confirmation text. A second click within 3000 ms clears
                // JobStats and sets the time back to 0. The label is only recomputed on a click or
                // when the controls are built again.
                addCycle(
                        3,
                        () -> class_2561.method_43470(System.currentTimeMillis() - statsResetAt < 3000
                                ? "Sicher? Nochmal" : "Zur\u00fccksetzen"),
                        () -> {
                            if (System.currentTimeMillis() - statsResetAt < 3000) {
                                JobStats.clear();
                                statsResetAt = 0;
                            } else statsResetAt = System.currentTimeMillis();
                        });
            }
            case RTP_MENU -> {
                addToggle(0, () -> OpcoreConfig.rtpMenuEnabled, v -> OpcoreConfig.rtpMenuEnabled = v);
                addToggle(1, () -> OpcoreConfig.rtpAutoWorld, v -> OpcoreConfig.rtpAutoWorld = v);
                // 90 px is the same width addCycle uses, so this button lines up with the cycle
                // buttons of other entries.
                int w = 90;
                // Opens class_6599 with this screen and the game options instead of capturing the
                // key here as the SW, Home and Timer entries do.
                method_37063(class_4185.method_46430(
                                RtpMenu.keyLabel(), b -> field_22787.method_1507(new class_6599(
                                        this, field_22787.field_1690)))
                        .method_46434(cx + cw - 8 - w, cardY(2) + (cardH() - 20) / 2, w, 20)
                        .method_46431());
            }
            case CHAT_PREVIEW -> {
                addToggle(0, () -> OpcoreConfig.chatColorPreviewEnabled, v -> OpcoreConfig.chatColorPreviewEnabled = v);
            }
            case SW_LIST -> {
                addToggle(0, () -> OpcoreConfig.swListEnabled, v -> OpcoreConfig.swListEnabled = v);
                // The new key button shows SwList.keyLabel() again instead of the prompt.
                method_37063(class_4185.method_46430(SwList.keyLabel(), b -> {
                            // Setting the flag hands the next key press to method_25404, which
                            // stores it in OpcoreConfig.swKey. The prompt stays until that happens
                            // or the controls are built again.
                            capturingSw = true;
                            b.method_25355(class_2561.method_43470("> Taste drücken <"));
                        })
                        .method_46434(cx + cw - 8 - 110, cardY(1) + (cardH() - 20) / 2, 110, 20)
                        .method_46431());
                addCycle(2, () -> class_2561.method_43470("Öffnen"), () -> field_22787.method_1507(new SwListScreen(this)));
            }
            case HOME_LIST -> {
                addToggle(0, () -> OpcoreConfig.homeListEnabled, v -> OpcoreConfig.homeListEnabled = v);
                method_37063(class_4185.method_46430(HomeList.keyLabel(), b -> {
                            // Same capture scheme as the SW key; method_25404 stores the result in
                            // OpcoreConfig.homeKey.
                            capturingHome = true;
                            b.method_25355(class_2561.method_43470("> Taste drücken <"));
                        })
                        .method_46434(cx + cw - 8 - 110, cardY(1) + (cardH() - 20) / 2, 110, 20)
                        .method_46431());
                addCycle(2, () -> class_2561.method_43470("Öffnen"), () -> field_22787.method_1507(new HomeListScreen(this)));
            }
            case TIMER -> {
                addToggle(0, () -> OpcoreConfig.timerEnabled, v -> OpcoreConfig.timerEnabled = v);
                method_37063(class_4185.method_46430(TimerHud.keyLabel(), b -> {
                            // Same scheme again, except that in method_25404 Delete or Backspace
                            // clear timerKey to 0 instead of storing a key.
                            capturingTimer = true;
                            b.method_25355(class_2561.method_43470("> Taste drücken <"));
                        })
                        .method_46434(cx + cw - 8 - 110, cardY(1) + (cardH() - 20) / 2, 110, 20)
                        .method_46431());
                addToggle(2, () -> OpcoreConfig.timerSound, v -> OpcoreConfig.timerSound = v);
                addCycle(3, () -> class_2561.method_43470("\u00d6ffnen"), () -> field_22787.method_1507(new TimerScreen(this)));
            }
            case AUTO_REFILL -> {
                addToggle(0, () -> OpcoreConfig.autoRefill, v -> OpcoreConfig.autoRefill = v);
                addToggle(1, () -> OpcoreConfig.craftRefillEnabled, v -> OpcoreConfig.craftRefillEnabled = v);
            }
            case BACKGROUND -> {
                // bgOpacity slider in percent, using the default Deckkraft label.
                addOpacitySlider(0, () -> OpcoreConfig.bgOpacity, v -> OpcoreConfig.bgOpacity = v);
                addCycle(
                        1,
                        () -> class_2561.method_43470(InventoryTheme.styleName() + " \u2026"),
                        () -> field_22787.method_1507(new StyleScreen(this)));
            }
            case INVHUD -> {
                addToggle(0, () -> OpcoreConfig.invHudShown, v -> OpcoreConfig.invHudShown = v);
                // Same slider type with its own label; the value is written as a whole percentage
                // from 0 to 100.
                addOpacitySlider(
                        1,
                        "Sichtbar",
                        () -> OpcoreConfig.invHudCellAlpha,
                        v -> OpcoreConfig.invHudCellAlpha = v);
                addCycle(
                        2,
                        () -> class_2561.method_43470(OpcoreConfig.invHudVertical ? "Vertikal" : "Horizontal"),
                        () -> OpcoreConfig.invHudVertical = !OpcoreConfig.invHudVertical);
            }
            case SHORTCUTS -> {
                addToggle(0, () -> OpcoreConfig.shortcutsShown, v -> OpcoreConfig.shortcutsShown = v);
                addCycle(
                        1,
                        () -> class_2561.method_43470("Auswählen …"),
                        () -> field_22787.method_1507(new ShortcutsScreen(this)));
                addCycle(
                        2,
                        () -> class_2561.method_43470("Anordnen …"),
                        () -> {
                            // Saves before arming the edit mode and switching screens. If
                            // field_22787.field_1724 is null, no class_490 is opened, but
                            // startEditNextInventory has still run.
                            OpcoreConfig.save();
                            InvShortcuts.startEditNextInventory();
                            if (field_22787.field_1724 != null)
                                field_22787.method_1507(
                                        new class_490(field_22787.field_1724));
                        });
                addToggle(3, () -> OpcoreConfig.toolButtonsShown, v -> OpcoreConfig.toolButtonsShown = v);
            }
            case HUD -> {
                addCycle(
                        0,
                        () -> class_2561.method_43470("Öffnen"),
                        () -> field_22787.method_1507(new HudEditScreen(this)));
            }
            case GENERAL -> {
                addToggle(0, () -> OpcoreConfig.updateCheckEnabled, v -> OpcoreConfig.updateCheckEnabled = v);
                // Both handlers are static and report through exportMsg and profileMsg, which
                // method_25420 shows in place of the card descriptions.
                addCycle(1, () -> class_2561.method_43470("Exportieren"), OpcoreSettingsScreen::exportProfile);
                addCycle(2, () -> class_2561.method_43470("Importieren"), OpcoreSettingsScreen::importProfile);
            }
        }
    }

    /**
     * Status of the last import and export. They are static, so they stay after closing until the
     * next attempt; an empty value means the default description is drawn.
     */
    private static String profileMsg = "";
    private static String exportMsg = "";

    /** Exportiert das Profil: in die Zwischenablage und in die Profildatei. */
    private static void exportProfile() {
        // The file is written before the clipboard is set. A Throwable from either step leaves the
        // failure message, even if the file was already written.
        try {
            String json = OpcoreConfig.exportProfile();
            FileUtil.writeAtomic(OpcoreConfig.profileFile(), json);
            class_310.method_1551().field_1774.method_1455(json);
            exportMsg = "Kopiert und gespeichert.";
        } catch (Throwable t) {
            exportMsg = "Export fehlgeschlagen.";
        }
    }

    /** Importiert das Profil aus der Zwischenablage oder aus der Datei. */
    private static void importProfile() {
        // The clipboard comes first: its text is imported only if it passes looksLikeProfile, and
        // an error there is reported without trying the file. Otherwise the profile file is read
        // as UTF-8, and if importing it returns an error the file is replaced through
        // resetProfileFile. importProfile returns null on success and a message otherwise, which
        // is shown with a trailing period.
        try {
            String clip = class_310.method_1551().field_1774.method_1460();
            if (OpcoreConfig.looksLikeProfile(clip)) {
                String err = OpcoreConfig.importProfile(clip);
                profileMsg = (err == null) ? "Profil \u00fcbernommen." : err + ".";
            } else if (Files.exists(OpcoreConfig.profileFile())) {
                String err = OpcoreConfig.importProfile(Files.readString(
                        OpcoreConfig.profileFile(), StandardCharsets.UTF_8));
                if (err == null) profileMsg = "Profil \u00fcbernommen.";
                else {
                    // Defekte Datei: durch ein gueltiges Standard-Profil ersetzen
                    OpcoreConfig.resetProfileFile();
                    profileMsg = "Datei besch\u00e4digt, durch Standard-Profil ersetzt.";
                }
            } else profileMsg = "Kein Profil gefunden.";
        } catch (Throwable t) {
            profileMsg = "Import fehlgeschlagen.";
        }
    }

    // Hoehen passen sich an den verfuegbaren Platz an, damit alle Karten
    // immer sichtbar sind (unten endet der rechte Bereich vor dem Footer).
    private int cardH() {
        // The listed entries get n = 4 and all others n = 3. Height is what remains after 60 px
        // and the gaps, divided by n and clamped to 36..52. Example: ph 254 with four cards gives
        // (254 - 60 - 12) / 4 = 45; with three cards 62 is clamped to 52; ph 200 with four cards
        // gives 32, which is raised to 36.
        int n = (selected == Tab.INVENTORY || selected == Tab.SHORTCUTS || selected == Tab.JOBTRACKER
                || selected == Tab.JOBSTATS || selected == Tab.TIMER) ? 4
                : 3;
        return Math.max(36, Math.min(52, (ph - 60 - CARD_GAP * (n - 1)) / n));
    }

    /**
     * Top of the card with this index. Example: with cardH 45 and contentTop 62, card 2 starts at
     * 62 + 2 x 49 = 160. Controls centre a 20 px button in it with (cardH - 20) / 2, which is +12
     * here.
     */
    private int cardY(int index) {
        return contentTop + index * (cardH() + CARD_GAP);
    }

    /** REI neu laden nach Aenderungen an der Item-Datenbank. Nur wenn REI geladen ist; Fehler werden ignoriert. */
    private static void reiRefresh() {
        // The mod id is checked before ReiBridge is touched, so the bridge is only used when that
        // mod is loaded. Anything it throws is ignored.
        if (FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
            try {
                ReiBridge.refresh();
            } catch (Throwable ignored) {
            }
        }
    }

    /** True, solange SW-Knopf eine neue Taste lernt. */
    private boolean capturingSw = false;

    /** Zeitpunkt des ersten Klicks auf "Zuruecksetzen" (zweiter Klick innerhalb von 3 s bestaetigt). */
    private long statsResetAt = 0L;

    /**
     * Same role as capturingSw, for the home and timer keys. Each is set by its key button and
     * cleared in method_25404 or when the controls are built.
     */
    private boolean capturingHome = false;
    private boolean capturingTimer = false;

    /**
     * While a capture flag is set, the next key press is consumed. The flag is cleared first;
     * then, unless the key is Escape, its code is stored and saved. After that method_41843 runs
     * so the key button is created again with its new label. Escape only cancels, and because true
     * is returned it never reaches super here.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        if (capturingTimer) {
            capturingTimer = false;
            if (event.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
                if (event.comp_4795() == GLFW.GLFW_KEY_DELETE || event.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
                    OpcoreConfig.timerKey = 0; // Entf/Backspace: Taste entfernen
                    OpcoreConfig.save();
                } else {
                    OpcoreConfig.timerKey = event.comp_4795();
                    OpcoreConfig.save();
                }
            }
            method_41843();
            return true;
        }
        // The three capture flags are checked in this order. Building the controls resets all
        // three, so only the shown tab's flag can be set.
        if (capturingHome) {
            capturingHome = false;
            if (event.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
                OpcoreConfig.homeKey = event.comp_4795();
                OpcoreConfig.save();
            }
            method_41843();
            return true;
        }
        if (capturingSw) {
            capturingSw = false;
            if (event.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
                OpcoreConfig.swKey = event.comp_4795();
                OpcoreConfig.save();
            }
            method_41843();
            return true;
        }
        // Keys pressed while no capture is running go to super unchanged.
        return super.method_25404(event);
    }

    /**
     * Fixed texts of the info card, wrapped to cw - 16 by infoLines.
     */
    private static final String INFO_1 = "Danke, dass du OPCore nutzt. Die Mod bringt viele n\u00fctzliche Helfer f\u00fcr deinen Alltag auf OPSUCHT. Jede Funktion l\u00e4sst sich einzeln anpassen.";
    private static final String INFO_2 = "OPCore ist eine inoffizielle Community-Mod. Sie wird von einem Spieler entwickelt und steht in keiner Verbindung zu OPSUCHT oder deren Betreibern. Ideen und Feedback sind jederzeit willkommen.";

    /** Ein An/Aus-Feld (gruen/rot) auf der Karte mit der angegebenen Nummer. */
    private void addToggle(int card, BooleanSupplier get, Consumer<Boolean> set) {
        // The button is 54 px wide, 8 px from the card's right edge and vertically centred; with
        // cx 158 and cw 294 its x is 390. A click negates the getter's current value rather than a
        // captured one, saves, and relabels from the getter, so the label shows what was actually
        // stored.
        int x = cx + cw - 8 - 54;
        int y = cardY(card) + (cardH() - 20) / 2;
        method_37063(class_4185.method_46430(state(get.getAsBoolean()), b -> {
                    set.accept(!get.getAsBoolean());
                    OpcoreConfig.save();
                    b.method_25355(state(get.getAsBoolean())); // gruen / rot
                })
                .method_46434(x, y, 54, 20)
                .method_46431());
    }

    /** Ein Knopf, der beim Klick eine Aktion ausfuehrt und danach seine Beschriftung neu setzt. */
    private void addCycle(int card, Supplier<class_2561> text, Runnable action) {
        // A 90 px button aligned to the card's right edge. The label is a supplier so it can
        // reflect state that the action changed. save runs after the action on every click,
        // including actions that only open another screen.
        int w = 90;
        int x = cx + cw - 8 - w;
        int y = cardY(card) + (cardH() - 20) / 2;
        method_37063(class_4185.method_46430(text.get(), b -> {
                    action.run();
                    OpcoreConfig.save();
                    b.method_25355(text.get());
                })
                .method_46434(x, y, w, 20)
                .method_46431());
    }

    /** Schieberegler fuer die Deckkraft (0..100 Prozent). */
    private void addOpacitySlider(int card, IntSupplier get, IntConsumer set) {
        addOpacitySlider(card, "Deckkraft", get, set);
    }

    /**
     * The slider's own value field_22753 runs from 0 to 1, while the config keeps whole percent.
     * Creation divides by 100 and each change uses Math.round(value * 100), so 0.347 becomes 35.
     * The slider writes the config without calling save; the value is persisted by the next save,
     * at the latest in method_25419.
     */
    private void addOpacitySlider(int card, String label, IntSupplier get, IntConsumer set) {
        int w = 120;
        int x = cx + cw - 8 - w;
        int y = cardY(card) + (cardH() - 20) / 2;
        method_37063(new class_357(
                x, y, w, 20, class_2561.method_43470(label + ": " + get.getAsInt() + "%"), get.getAsInt() / 100.0) {
            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43470(label + ": " + Math.round(field_22753 * 100) + "%"));
            }

            @Override
            protected void method_25344() {
                set.accept((int) Math.round(field_22753 * 100));
            }
        });
    }

    /** -/+ Knoepfe fuer Zahlwerte (z. B. Intervall, Pausenzeit). */
    private void addStepper(int card, IntSupplier get, IntConsumer set, int min, int max) {
        // + sits at the card's right edge and - sits 50 px to its left, leaving a 30 px gap for
        // the value. Each click clamps to min..max (30 + 1 stays 30) and saves. No label needs
        // updating, because the value is drawn every frame.
        int y = cardY(card) + (cardH() - 20) / 2;
        int plusX = cx + cw - 8 - 20;
        int minusX = plusX - 20 - 30;
        method_37063(class_4185.method_46430(class_2561.method_43470("-"), b -> {
            set.accept(Math.max(min, get.getAsInt() - 1));
            OpcoreConfig.save();
        }).method_46434(minusX, y, 20, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> {
            set.accept(Math.min(max, get.getAsInt() + 1));
            OpcoreConfig.save();
        }).method_46434(plusX, y, 20, 20).method_46431());
    }

    /** Zeichnet den Wert zwischen den -/+ Knoepfen einer Karte. */
    private void drawStepperValue(class_332 g, int card, String text) {
        // Must use the same x arithmetic as addStepper. centerX is the middle of the 30 px gap:
        // plusX 424 and minusX 374 give centerX 409. The offset (cardH - 9) / 2 + 1 centres a 9 px
        // text line vertically in the card.
        int plusX = cx + cw - 8 - 20;
        int minusX = plusX - 20 - 30;
        int centerX = minusX + 20 + 15;
        class_2561 v = class_2561.method_43470(text).method_27692(class_124.field_1054);
        g.method_27535(this.field_22793, v, centerX - this.field_22793.method_27525(v) / 2, cardY(card) + (cardH() - 9) / 2 + 1, C_WHITE);
    }

    /**
     * Gives AN or AUS, each in its own colour. Toggles use it for their first label and again
     * after every click.
     */
    private static class_2561 state(boolean on) {
        return class_2561.method_43470(on ? "AN" : "AUS")
                .method_27692(on ? class_124.field_1060 : class_124.field_1061);
    }

    /**
     * Draws the panel frame, the header, both side boxes and the selected entry's cards on every
     * frame; the buttons created in method_25426 are not drawn here. Card texts are fixed per
     * entry and must keep the same indices as the controls.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // super runs first, so the panel boxes are drawn on top of whatever it draws.
        super.method_25420(g, mouseX, mouseY, partialTick);

        // ===== Panel =====
        InventoryTheme.uiPanel(g, px, py, px + pw, py + ph);

        // Kopfzeile
        box(
                g,
                px + 4,
                py + 4,
                pw - 8,
                20,
                OpcoreTheme.settingsBar(),
                OpcoreTheme.settingsBorder());
        // The title is centred: x = px + (pw - text width) / 2.
        class_2561 title = class_2561.method_43470("OPCORE")
                .method_27695(class_124.field_1075, class_124.field_1067)
                .method_10852(class_2561.method_43470(" by ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("Nachtfalke").method_27692(class_124.field_1061));
        g.method_27535(this.field_22793, title, px + (pw - this.field_22793.method_27525(title)) / 2, py + 10, C_WHITE);

        // ===== Linke Seite (Tab-Leiste mit Raendern) =====
        box(
                g,
                px + 4,
                py + 28,
                SIDEBAR_W,
                ph - 32,
                OpcoreTheme.settingsBar(),
                OpcoreTheme.settingsBorder());
        class_2561 cat = class_2561.method_43470("Kategorien");
        g.method_27535(
                this.field_22793,
                cat,
                px + 4 + (SIDEBAR_W - this.field_22793.method_27525(cat)) / 2,
                py + 34,
                OpcoreTheme.accent());

        // ===== Rechte Seite (Karten-Bereich mit Rand) =====
        box(
                g,
                px + SIDEBAR_W + 8,
                py + 28,
                pw - SIDEBAR_W - 12,
                ph - 32,
                OpcoreTheme.settingsBar(),
                OpcoreTheme.settingsBorder());
        // The selected Tab's header, left-aligned with the cards at cx.
        g.method_25303(this.field_22793, selected.header, cx, py + 35, C_WHITE);

        // The last drawCard argument is the width kept free for that card's control: 60 for a 54
        // px toggle, more for cycles, sliders and the Verschieben-plus-toggle pair. The
        // description wraps to cw - 16 minus that width, e.g. 294 - 16 - 60 = 218.
        switch (selected) {
            case INFO -> drawInfo(g);
            case AUCTION -> {
                drawCard(g, 0, "Preis im Tooltip", "Zeigt den gesch\u00e4tzten Auktionshaus-Preis in der Item-Beschreibung an.", 60);
                drawCard(g, 1, "Seltenheits-Farben", "F\u00e4rbt Slots in Men\u00fcs und Kisten nach der Seltenheit der Items ein.", 60);
                drawCard(g, 2, "Eigenes Such-Fenster", "Ersetzt die Amboss-Suche im Auktionshaus. Mit Verlauf, Favoriten und direktem Sprung zur Auktion.", 60);
                drawCard(g, 3, "Stack-Preis nur mit Umschalt", "Der Preis f\u00fcr den ganzen Stapel (z. B. 64x) erscheint im Tooltip nur, solange du Umschalt gedr\u00fcckt h\u00e4ltst. Gilt auch f\u00fcr Marktpreise.", 60);
            }
            case AH_PLUS -> {
                drawCard(g, 0, "Auktionshaus-Shortcuts", "Zeigt links neben dem Auktionshaus Shortcuts zu Auktion erstellen, Deine Auktionen, Deine Gebote und Merkliste.", 60);
                drawCard(g, 1, "Auktionsverlauf", "Zeigt rechts neben dem Auktionshaus einen Knopf zum Verkaufsverlauf eines Items (Verk\u00e4ufer, K\u00e4ufer, Preis, Datum).", 60);
            }
            case MARKET -> {
                drawCard(g, 0, "Marktpreise im Tooltip", "Zeigt den aktuellen Kauf- und Verkaufspreis vom Markt in der Item-Beschreibung an.", 60);
                drawCard(g, 1, "Eigene Auftrags-Ansicht", "Ersetzt \u201eDeine Auftr\u00e4ge\u201c: Kauf und Verkauf getrennt, gleiche Items zusammengefasst.", 60);
                drawCard(g, 2, "Eigenes Such-Fenster", "Ersetzt die Amboss-Suche im Marktplatz. Mit Verlauf und Favoriten.", 60);
            }
            case BANK -> {
                drawCard(g, 0, "Eigenes Kontoausz\u00fcge-Fenster", "Ersetzt das Server-Men\u00fc: alle Ausz\u00fcge mit Suche, Filter, Zeitraum, Summen und Tagesgruppen.", 60);
                drawCard(g, 1, "Automatisch aktualisieren", "Bl\u00e4ttert im Hintergrund durch alle Seiten und tr\u00e4gt neue Eintr\u00e4ge in die lokale Datei ein.", 60);
            }
            case SHARDS -> {
                drawCard(g, 0, "Shard-Wert im Tooltip", "Zeigt im Tooltip, wie viele Shards oder Redcoins der H\u00e4ndler gerade f\u00fcr das Item gibt.", 60);
                drawCard(g, 1, "ABC-Preise", "Zeigt im Tooltip den Kauf- und Verkaufspreis (ABC-Preis) (Liste von prices.example, einmal t\u00e4glich aktualisiert).", 60);
            }
            case ITEMLIST -> {
                drawCard(g, 0, "Custom-Item-Datenbank (REI)", "Zeigt alle bekannten Custom Items in REI und sammelt neue automatisch.", 60);
                drawCard(g, 1, "Neue Custom Items teilen", "Sendet neue Custom Items anonym mit zuf\u00e4lliger ID. Keine Spielerdaten.", 60);
                drawCard(g, 2, "Nur Custom Items in REI", "Blendet Vanilla-Items in REI aus (schaltet die Custom-Item-Datenbank mit ein). Wirkt sofort.", 60);
            }
            case AMOUNTS -> {
                drawCard(g, 0, "Kurzbetr\u00e4ge (10k, 1m)", "10k wird 10000, 1m wird 1000000, 1,5m wird 1500000. Bei /pay, /bank und Betrag-Fenstern.", 60);
            }
            case CHEST -> {
                drawCard(g, 0, "Kisten-Wert anzeigen", "Zeigt neben einer ge\u00f6ffneten Kiste den Gesamtwert ihres Inhalts.", 60);
                drawCard(g, 1, "Enderkiste im Inventar", "Zeigt im Inventar ein verschiebbares Fenster mit deiner Enderkiste (/ec).", 60);
                drawCard(g, 2, "H\u00e4ndler automatisch bef\u00fcllen", "Legt beim Handeln mit Dorfbewohnern die Items des gew\u00e4hlten Angebots in die Slots und nach. Rechtsklick auf ein Angebot markiert es, es wird beim \u00d6ffnen automatisch gew\u00e4hlt.", 60);
            }
            case SHULKER -> {
                drawCard(g, 0, "Wert im ge\u00f6ffneten Shulker", "Zeigt neben einem ge\u00f6ffneten Shulker den Gesamtwert seines Inhalts.", 60);
                drawCard(g, 1, "Wert im Tooltip", "Zeigt im Tooltip eines Shulkers den Wert seines Inhalts an.", 60);
            }
            case BARREL -> {
                drawCard(g, 0, "F\u00e4sser-Wert anzeigen", "Zeigt neben einem ge\u00f6ffneten Fass den Gesamtwert seines Inhalts.", 60);
            }
            case INV_VALUE -> {
                drawCard(g, 0, "Inventar-Wert anzeigen", "Zeigt neben deinem Inventar den Gesamtwert aller Items (inklusive Shulker-Inhalt) mit Liste. Verschiebbar \u00fcber \u201eAnordnen\u201c.", 60);
            }
            case SPEED -> {
                drawCard(g, 0, "Speed-Anzeige", "Zeigt im Inventar den Speed-Bonus deiner angezogenen R\u00fcstung in Prozent. Verschiebbar \u00fcber \u201eAnordnen\u201c.", 60);
                drawCard(g, 1, "Zweithand mitrechnen", "Rechnet auch das Item in der Zweithand in den Speed ein.", 60);
            }
            case AFK -> {
                drawCard(g, 0, "AFK-Warnung", "Warnt vor und bei AFK (5 Min. ohne Bewegung).", 60);
                drawCard(g, 1, "Warnton", "Spielt einen Ton, solange du AFK bist.", 60);
            }
            case INVENTORY -> {
                drawCard(g, 0, "Inventar-voll-Warnung", "Warnt dich, wenn dein Inventar voll ist.", 60);
                drawCard(g, 1, "Warnton", "Spielt einen Ton, wenn die Warnung erscheint.", 60);
                drawCard(g, 2, "Modus", "Wann dein Inventar als voll gilt.", 94);
                drawCard(g, 3, "Abstand (Minuten)", "Zeit, bis die Warnung erneut kommt.", 84);
                // Reads the config on every frame, so the number follows stepper clicks without
                // any relabelling.
                drawStepperValue(g, 3, String.valueOf(OpcoreConfig.invIntervalMinutes));
            }
            case DAILY -> {
                drawCard(g, 0, "XP in der App abholen", "5 Min. nach dem ersten Beitritt des Tages auf OPSUCHT.net: Erinnerung, die XP in der OPSUCHT-App abzuholen.", 60);
                drawCard(g, 1, "Job-XP abholen", "10 Min. danach: Erinnerung, die Job-XP von den XP-Generatoren abzuholen.", 60);
                drawCard(g, 2, "Warnton", "Spielt bei jeder Erinnerung einen Ton.", 60);
            }
            case GUARD -> {
                drawCard(g, 0, "/sign und /rename absichern", "Befehl muss innerhalb von 30 Sekunden erneut eingegeben oder mit /opconfirm best\u00e4tigt werden.", 60);
            }
            case JOBTRACKER -> {
                drawCard(g, 0, "Job-Tracker anzeigen", "Zeigt Job-Werte. /jobtracker reset", 150);
                drawCard(g, 1, "Server-Zeile ausblenden", "Blendet die Job-Zeile von OPSUCHT in der Action-Bar aus.", 60);
                drawCard(g, 2, "Pausenzeit (Sekunden)", "Ohne Aktion so lange pausiert das Tracking.", 84);
                drawStepperValue(g, 2, String.valueOf(OpcoreConfig.jobPauseSeconds));
                drawCard(g, 3, "Jobschatzchance", "Z\u00e4hlt XP bis 100.000 (setzt bei einem Jobschatz zur\u00fcck) und z\u00e4hlt erhaltene Jobsch\u00e4tze.", 60);
            }
            case JOBSTATS -> {
                drawCard(g, 0, "Knopf im Inventar anzeigen", "Knopf \u201eJob-Statistik\u201c unten links im Inventar. Auch: /opcore jobstats", 60);
                drawCard(g, 1, "Statistik mitz\u00e4hlen", "Speichert Geld, XP und Zeit pro Job und Tag dauerhaft (config/opcore-jobstats.json).", 60);
                drawCard(g, 2, "Statistik-Fenster", "Balkendiagramm: Heute, 7 Tage, Monat, Jahr, Gesamt.", 100);
                drawCard(g, 3, "Statistik zur\u00fccksetzen", "L\u00f6scht alle gespeicherten Werte. Zweimal klicken zum Best\u00e4tigen.", 100);
            }
            case RTP_MENU -> {
                drawCard(g, 0, "RTP-Men\u00fc ersetzen", "Ersetzt das Server-Fenster bei /rtp. Auch: /rtpmenu", 60);
                drawCard(g, 1, "Automatisch Welt wechseln", "Nether-Biom in der Farmwelt w\u00e4hlen: erst in den Nether, dann RTP (und umgekehrt).", 60);
                drawCard(g, 2, "Hotkey (Standard: R)", "\u00d6ffnet das RTP-Men\u00fc. Klick auf die Taste \u00f6ffnet die Steuerung zum \u00c4ndern.", 96);
            }
            case CHAT_PREVIEW -> {
                drawCard(g, 0, "Chat-Farbvorschau", "Zeigt \u00fcber dem Chat-Eingabefeld eine Vorschau-Zeile, wenn du Farbcodes wie &a, &l oder &r schreibst.", 60);
            }
            case SW_LIST -> {
                drawCard(g, 0, "SW-Liste aktiv", "Schnellzugriff auf /sw Name, je CB ein Knopf. Auch: /swlist", 60);
                drawCard(g, 1, "Hotkey (Standard: Z)", "Klick, dann die neue Taste dr\u00fccken. Esc bricht ab.", 120);
                drawCard(g, 2, "Liste bearbeiten", "\u00d6ffnet die SW-Liste zum Eintragen, Bearbeiten und L\u00f6schen.", 100);
            }
            case HOME_LIST -> {
                drawCard(g, 0, "Home-Liste aktiv", "Schnellzugriff auf /home Name. Auch: /homelist", 60);
                drawCard(g, 1, "Hotkey (Standard: H)", "Klick, dann die neue Taste dr\u00fccken. Esc bricht ab.", 120);
                drawCard(g, 2, "Liste bearbeiten", "\u00d6ffnet die Home-Liste zum Eintragen, Umbenennen und L\u00f6schen.", 100);
            }
            case TIMER -> {
                drawCard(g, 0, "Timer aktiv", "Eigener Timer, nur sichtbar solange er l\u00e4uft (oben rechts, im HUD verschiebbar). Auch: /timer 5m", 60);
                drawCard(g, 1, "Hotkey (Standard: leer)", "Klick, dann Taste dr\u00fccken. Entf entfernt die Taste. Taste = Timer-Fenster \u00f6ffnen, Umschalt + Taste = Stopp.", 120);
                drawCard(g, 2, "Ton bei Ablauf", "Mehrere T\u00f6ne und \u201eTIMER ABGELAUFEN!\u201c gro\u00df auf dem Bildschirm.", 60);
                drawCard(g, 3, "Timer-Fenster", "Dauer einstellen, starten, pausieren und stoppen.", 100);
            }
            case AUTO_REFILL -> {
                drawCard(g, 0, "Hotbar automatisch nachf\u00fcllen", "Ist der benutzte Stapel leer (z. B. der letzte Baublock), kommt derselbe Gegenstand aus dem Inventar nach. Sonst wird auf einen Hotbar-Platz mit dem gleichen Gegenstand gewechselt.", 80);
                drawCard(g, 1, "Beim Craften nachziehen", "Nach dem Craften werden die verbrauchten Zutaten automatisch ins Craftingraster nachgef\u00fcllt.", 60);
            }
            case BACKGROUND -> {
                drawCard(g, 0, "Hintergrund abdunkeln", "Hinter Inventar, REI, AH und Markt. Standard: 25%.", 130);
                drawCard(g, 1, "Inventar-HUD anpassen", "Bubble, Arcade, Cyberpunk, Steampunk oder Original. \u00d6ffnet die Vorschau.", 100);
            }
            case INVHUD -> {
                drawCard(g, 0, "Inventar-Anzeige", "Zeigt dein Inventar im Spiel. Taste: K.", 60);
                drawCard(g, 1, "Leere Pl\u00e4tze", "Wie sichtbar die leeren Pl\u00e4tze sind. 0% = nur Items.", 130);
                drawCard(g, 2, "Ausrichtung", "Horizontal: 9 Spalten, 3 Reihen. Vertikal: 3 Spalten, 9 Reihen (schmal, passt an den Rand).", 90);
            }
            case SHORTCUTS -> {
                drawCard(g, 0, "Inventar-Shortcuts", "Klickbare Kn\u00f6pfe \u00fcber und unter dem Inventar: Bank, AH, Markt, Home und mehr.", 60);
                drawCard(g, 1, "Sichtbare Kn\u00f6pfe", "W\u00e4hle, welche Shortcuts angezeigt werden.", 100);
                drawCard(g, 2, "Anordnen", "\u00d6ffnet das Inventar im Anordnen-Modus: Kn\u00f6pfe und OPCore-Knopf per Maus verschieben.", 100);
                drawCard(g, 3, "Sortier-Kn\u00f6pfe", "Sortieren, Alles nehmen/einlagern und Werkbank in Inventar, Kisten, F\u00e4ssern und Shulkern.", 60);
            }
            case HUD -> {
                drawCard(g, 0, "HUD bearbeiten", "Tracker und Warnungen verschieben und skalieren.", 100);
            }
            case GENERAL -> {
                drawCard(g, 0, "Update-Hinweis", "Meldet im Chat, wenn auf Modrinth eine neuere Version liegt. Pr\u00fcft einmal pro Spielstart.", 60);
                // A non-empty status message replaces the default description.
                drawCard(g, 1, "Profil exportieren", exportMsg.isEmpty() ? "Kopiert dein Profil und speichert es als opcore-profile.opc." : exportMsg, 100);
                drawCard(g, 2, "Profil importieren", profileMsg.isEmpty() ? "Liest ein Profil aus der Zwischenablage oder der Datei." : profileMsg, 100);
            }
        }
    }

    /** Textzeilen des Info-Tabs (fester Text). */
    private List<class_5481> infoLines() {
        // Wraps both paragraphs to cw - 16 and adds an extra line between them. The resulting
        // count also feeds infoHeight, which positions the Info buttons in method_25426.
        List<class_5481> l = new ArrayList<>(
                this.field_22793.method_1728(class_2561.method_43470(
                INFO_1
                + ""), cw - 16));
        l.add(class_5481.field_26385);
        l.addAll(this.field_22793.method_1728(class_2561.method_43470(INFO_2), cw - 16));
        return l;
    }

    /** Hoehe der Info-Karte im Info-Tab. */
    private int infoHeight() {
        // 8 px top padding, a 14 px version row, 10 px per text line and 6 px at the bottom.
        // Example: 9 lines give 8 + 14 + 90 + 6 = 118.
        return 8 + 14 + infoLines().size() * 10 + 6;
    }

    /** Zeichnet die Info-Karte im Info-Tab (dynamische Hoehe). */
    private void drawInfo(class_332 g) {
        // The version comes from the metadata of the opcore mod container, or is ? when that
        // container is not found.
        String version = FabricLoader.getInstance()
                .getModContainer("opcore")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
        int h = infoHeight();

        // Same box geometry as drawCard: it starts 4 px left of cx and is cw wide in total.
        box(g, cx - 4, contentTop, cw + 4 - 4, h, OpcoreTheme.settingsCard(), OpcoreTheme.settingsBorder());
        Ui.accentBar(g, cx - 3, contentTop + 2, h - 4, OpcoreTheme.accent());
        int x = cx + 4;
        int y = contentTop + 8;
        g.method_27535(this.field_22793, class_2561.method_43470("OPCore ")
                .method_27695(class_124.field_1075, class_124.field_1067)
                .method_10852(class_2561.method_43470(version).method_27692(class_124.field_1060)), x, y, C_WHITE);
        y += 14;
        for (class_5481 line : infoLines()) {
            g.method_35720(this.field_22793, line, x, y, C_GRAY);
            y += 10;
        }
    }

    /** Eine eingerueckte Karte: farbige Leiste links, Titel, Beschreibung (umbruch). */
    private void drawCard(class_332 g, int index, String title, String desc, int controlWidth) {
        // The card's top and height come from cardY and cardH, the same values the controls in
        // method_25426 use, so texts and buttons line up.
        int y = cardY(index);

        box(g, cx - 4, y, cw + 4 - 4, cardH(), OpcoreTheme.settingsCard(), OpcoreTheme.settingsBorder());
        Ui.accentBar(g, cx - 3, y + 2, cardH() - 4, OpcoreTheme.accent());

        g.method_25303(this.field_22793, title, cx + 4, y + 6, C_WHITE);

        // Beschreibung umbrechen, den Platz rechts vom Knopf freihalten,
        // in der Karte halten (Hoehe abhaengig von der Kartenhoehe);
        // ueberfluessige Zeilen abgeschnitten, damit nichts in die Nachbarkarte laeuft
        int ty = y + 19;
        // Description lines that fit under the title: (cardH - 21) / 10, but at least 1. cardH 52
        // gives 3 lines, 45 gives 2 and 36 gives 1; any further lines are cut off.
        int maxLines = Math.max(1, (cardH() - 21) / 10);
        int n = 0;
        for (class_5481 line : this.field_22793.method_1728(class_2561.method_43470(desc), cw - 16 - controlWidth)) {
            if (n++ >= maxLines) break;
            g.method_35720(this.field_22793, line, cx + 4, ty, C_GRAY);
            ty += 10;
        }
    }

    /** Kasten mit Fuellung und Rand. */
    private static void box(class_332 g, int x, int y, int w, int h, int fill, int border) {
        // A single place for the fill-and-border style used by every panel and card.
        InventoryTheme.uiBox(g, x, y, w, h, fill, border);
    }

    /**
     * Draws the sidebar scrollbar after super, only when the list overflows. Thumb height is
     * proportional to visible height over total height, with a minimum of 12. Its offset maps
     * sideScroll 0..sideMax onto the free track. Example: h 172 and sideContentH 316 give barH 93;
     * sideScroll 72 of 144 puts the thumb 39 px below top. sideMax > 0 implies sideContentH > h,
     * so both divisors are non-zero.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        if (sideMax > 0) {
            int top = sideTop(), h = sideBottom() - top;
            int barH = Math.max(12, h * h / sideContentH);
            int barY = top + (h - barH) * sideScroll / sideMax;
            Ui.scrollbar(g, px + SIDEBAR_W - 2, top, h, 4, barY, barH, false);
        }
    }

    /**
     * Saves the config and clears current only if it still points to this instance, since a newer
     * instance may have replaced it. It then logs where it returns to and goes back to parent.
     * When parent is a class_465, null is passed to method_1507 instead.
     */
    @Override
    public void method_25419() {
        OpcoreConfig.save();
        if (current == this) current = null;
        Opcore.LOGGER.info(
                "[OPCore] Einstellungen geschlossen, zurueck zu: {}",
                parent == null ? "Spiel" : parent.getClass().getSimpleName());
        field_22787.method_1507(parent instanceof class_465 ? null : parent);
    }
}
