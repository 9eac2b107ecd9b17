/*
 * Replaces bank container screens with BankScreen and, while a sync runs, pages through the
 * server's bank menu on each client tick. register installs the after-init hook and the tick
 * handler; onWindowOpen, called from the BankScreen constructor, resets all static progress and
 * decides whether to run. Each cycle reads the current page into BankPanel, looks for a forward
 * button, clicks it after SETTLE_TICKS ticks and waits until the content signature changes, then
 * reads again. status is shared with BankScreen for its status line and refresh, and suppress lets
 * showVanilla open the container screen without it being replaced again.
 */
package de.renvivex.opcore.client;

import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Ersetzt das Bankmenü durch das Kontoauszugs-Fenster und blättert im Hintergrund
 * alle Seiten ab. Eine Seite wird ausgewertet, sobald sich ihr Inhalt nach dem
 * Klick geändert hat. Abbruch an einer Wiederholung, am Seitenlimit, wenn keine
 * "Weiter"-Schaltfläche mehr da ist, oder wenn nichts mehr Neues ankommt.
 */
@Environment(EnvType.CLIENT)
public final class BankSync {
    private BankSync() {}

    /**
     * A slot name matching both patterns is skipped, because PREV is checked first in findNext.
     */
    private static final Pattern NEXT = Pattern.compile("(?i)(n[aä]chste|weiter|next|vor\\b|seite\\s*\\+|»|>>|→)");
    private static final Pattern PREV = Pattern.compile("(?i)(zur[uü]ck|vorherige|previous|prev|vorige|«|<<|←|schlie)");
    private static final int MAX_PAGES = 120;
    /**
     * Ticks between reading a page and clicking, and ticks after which waiting for a new page
     * gives up.
     */
    private static final int SETTLE_TICKS = 4;
    private static final int TIMEOUT_TICKS = 60;

    private static boolean running = false;
    static boolean suppress;
    private static int pages = 0;
    private static int added = 0;
    private static int sinceClick = 0;
    private static int idle = 0;
    private static int lastSig = 0;
    private static boolean waiting = false;
    private static boolean hadData = false;
    private static boolean wasComplete = false;
    /**
     * Signatures of pages already read in this run; a repeat ends the sync.
     */
    private static final java.util.Set<Integer> seen = new java.util.HashSet<>();
    /**
     * Slot names are logged only during the first findNext call of a run.
     */
    private static boolean dumped = false;
    private static String status = "";

    public static String status() { return status; }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (BankSync.suppress || !OpcoreConfig.bankWindowEnabled) return;
            // Only container screens that BankPanel recognizes as the bank are replaced.
            if (!(screen instanceof net.minecraft.class_465<?> handled)) return;
            if (!BankPanel.isBank(handled)) return;
            // Erst im nächsten Durchlauf ersetzen, sofern der Screen dann noch offen ist.
            client.execute(() -> {
                if (client.field_1755 != screen) return;
                client.method_1507(new BankScreen(handled));
            });
        });
        ClientTickEvents.END_CLIENT_TICK.register(BankSync::tick);
    }

    /** Wird beim (Wieder-)Öffnen des Fensters aufgerufen. */
    static void onWindowOpen() {
        // A run still making progress is kept, so reopening the window does not restart paging;
        // only a run idle for TIMEOUT_TICKS or more is reset.
        if (running && idle < TIMEOUT_TICKS) return;  // läuft schon
        running = OpcoreConfig.bankAutoSync;
        BankPanel.setViewing(null);
        pages = added = sinceClick = idle = 0;
        waiting = false;
        lastSig = 0;
        seen.clear();
        dumped = false;
        // Snapshot taken before this run adds anything, used by tick to stop early once a page
        // brings nothing new.
        hadData = !BankPanel.all().isEmpty();
        wasComplete = BankPanel.isComplete();
        status = running ? "Aktualisiere …" : "";
    }

    private static int signature(net.minecraft.class_1703 menu) {
        // Skips the last 36 slots, the player inventory in vanilla container menus, so only the
        // bank's own slots count.
        int n = Math.max(0, menu.field_7761.size() - 36);
        int h = 1;
        for (int i = 0; i < n; i++) {
            net.minecraft.class_1799 st = menu.field_7761.get(i).method_7677();
            // Folds in slot order the name hash times 7 plus the stack count, then each lore line;
            // an empty slot contributes 0.
            h = h * 31 + (st.method_7960() ? 0 : st.method_7964().getString().hashCode() * 7 + st.method_7947());
            net.minecraft.class_9290 lore = st.method_58694(net.minecraft.class_9334.field_49632);
            if (lore != null) for (net.minecraft.class_2561 c : lore.comp_2400()) h = h * 31 + c.getString().hashCode();
        }
        return h;
    }

    private static net.minecraft.class_1735 findNext(net.minecraft.class_1703 menu) {
        int n = Math.max(0, menu.field_7761.size() - 36);
        net.minecraft.class_1735 best = null;
        for (int i = 0; i < n; i++) {
            net.minecraft.class_1735 s = menu.field_7761.get(i);
            net.minecraft.class_1799 st = s.method_7677();
            if (st.method_7960()) continue;
            String name = st.method_7964().getString().replaceAll("§.", "");
            if (!dumped) Diag.log("bank-nav", 60, "Slot " + i + " '" + name + "' (" + st.method_7909() + ")");
            if (PREV.matcher(name).find()) continue;  // niemals zurückblättern
            // The last matching slot wins.
            if (NEXT.matcher(name).find()) best = s;
        }
        dumped = true;
        return best;
    }

    private static void finish(boolean complete, String why) {
        running = false;
        waiting = false;
        if (complete) BankPanel.markComplete();
        // The status stays non-empty after finishing, which keeps BankScreen's tick refresh
        // active.
        status = "Aktuell" + (added > 0 ? " – " + added + " neu" : "");
        Diag.log("bank-sync", 20, "Bank-Sync beendet (" + why + "): " + pages + " Seiten, " + added
            + " neu, komplett=" + complete);
    }

    private static int pendingSlot = -1;
    private static int pendingContainer = -1;

    private static void tick(net.minecraft.class_310 client) {
        if (!running) return;
        if (client.field_1724 == null || client.field_1761 == null
            || !(client.field_1755 instanceof BankScreen bs)) {
            // Another screen only pauses the run; it stops when no screen or no player remains.
            if (client.field_1755 == null || client.field_1724 == null) { running = false; status = ""; }
            return;
        }
        net.minecraft.class_1703 menu = client.field_1724.field_7512;
        if (menu == null || !BankPanel.isBank(bs.parentScreen())) return;
        // Counts ticks since the last page read; onWindowOpen treats 60 or more as a stalled run.
        idle++;

        int sig = signature(menu);
        if (!waiting) {
            // Aktuelle Seite lesen
            if (!seen.add(sig)) { finish(true, "Seite wiederholt sich"); return; }   // Seitenwiederholung = fertig
            BankPanel.detect(menu);
            List<BankPanel.Entry> page = BankPanel.read(menu);
            int n = BankPanel.merge(page);
            added += n;
            pages++;
            lastSig = sig;
            idle = 0;
            status = "Aktualisiere … Seite " + pages + (added > 0 ? " (" + added + " neu)" : "");
            // Verlauf war schon vollständig und diese Seite bringt nichts Neues: fertig
            if (hadData && wasComplete && n == 0) { finish(true, "nichts Neues"); return; }
            if (pages >= MAX_PAGES) { finish(false, "Seitenlimit"); return; }
            net.minecraft.class_1735 next = findNext(menu);
            if (next == null) { finish(true, "letzte Seite"); return; }  // keine Schaltfläche mehr = fertig
            sinceClick = 0;
            waiting = true;
            // Slot id and menu id are captured now because the click is sent SETTLE_TICKS ticks
            // later.
            pendingSlot = next.field_7874;
            pendingContainer = menu.field_7763;
            return;
        }
        // Klick mit Latenzpuffer ausführen, dann bis zu TIMEOUT_TICKS auf neuen Inhalt warten
        sinceClick++;
        // Ticks 1 to 3 after the read only wait; tick 4 sends a left-click pickup on the next
        // button.
        if (sinceClick == SETTLE_TICKS) {
            client.field_1761.method_2906(pendingContainer, pendingSlot, 0,
                net.minecraft.class_1713.field_7790, client.field_1724);
            return;
        }
        // From tick 7 onward a changed signature counts as a new page; earlier changes are
        // ignored, giving the server a few ticks to update.
        if (sinceClick > SETTLE_TICKS && sig != lastSig && sinceClick >= SETTLE_TICKS + 3) {
            waiting = false;
            return;  // Inhalt gewechselt, im nächsten Tick die neue Seite lesen
        }
        // After 60 ticks without a change the run ends, marked complete only if more than one page
        // was read.
        if (sinceClick > TIMEOUT_TICKS) finish(pages > 1, "keine neue Seite");
    }

    /** Vanilla-Menü zeigen, ohne dass es wieder durch das Fenster ersetzt wird. */
    static void showVanilla(net.minecraft.class_437 parent) {
        running = false;
        status = "";
        // The after-init hook fires while the screen is being set and returns early on suppress;
        // finally clears the flag even if setting the screen throws.
        suppress = true;
        try {
            net.minecraft.class_310.method_1551().method_1507(parent);
        } finally {
            suppress = false;
        }
    }
}
