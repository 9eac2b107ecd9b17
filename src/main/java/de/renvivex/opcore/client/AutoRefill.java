/*
 * Refills the selected hotbar slot when its last stackable item is used up, and refills
 * ingredients in an open crafting grid, all by polling once per client tick. tick resets state
 * when no world is loaded, counts down the shared cooldown, runs craftTick, then compares the
 * selected hotbar slot with the previous tick's copy in prev and calls refill. craftTick compares
 * the grid, the result and the stock counts with the snapshot taken on the previous tick. From
 * that it builds a plan in pendGrid, then fills emptied grid slots through slot clicks while the
 * cursor is empty. All state is static and carried between ticks, so each snapshot is taken only
 * after the checks that read it.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1714;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_490;
import net.minecraft.class_746;

/**
 * Auto-Refill: legt automatisch Nachschub in den aktuellen Hotbar-Slot,
 * wenn der letzte Stapel verbraucht wurde, und zieht Zutaten im
 * Crafting-Raster nach.
 *
 * Architektur: kein Packet-Mixin, sondern ein Tick-Poll — jeden Client-Tick wird
 * der selektierte Hotbar-Slot mit dem aus dem vorigen Tick verglichen. War der
 * alte Stapel stapelbar (>1) und ist der neue leer, wird nachgezogen.
 *
 * Ausloeser-Filter:
 *  - kein Nachziehen bei oder direkt nach gedrueckter Drop-Taste,
 *    nicht in Screens, Creative oder Spectator,
 *  - nicht im ersten Tick nach dem Schliessen eines Screens,
 *  - Cooldown nach einer Nachzieh-Aktion.
 */
@Environment(EnvType.CLIENT)
public final class AutoRefill {
    /**
     * Copies of the nine hotbar stacks from the previous tick. Entries are null only before the
     * first snapshot, which is why tick checks oldStack for null.
     */
    private static final class_1799[] prev = new class_1799[9];
    /**
     * Starting as true skips the first tick in which the player is present.
     */
    private static boolean screenWasOpen = true;   // true: erster Tick nicht auswerten
    /**
     * Holding the drop key state of the previous tick also blocks the tick right after release,
     * because throwing the last item empties the slot just like using it.
     */
    private static boolean dropWasDown = false;
    /**
     * Set to 4 after a refill action and decremented once per tick in tick. Set at tick T, it
     * reads 3, 2, 1 and then 0 at T+4, so the next refill is possible from T+4 on.
     */
    private static int cooldown = 0;

    // Crafting-Nachziehen: Raster, Ergebnis und Bestand des Ergebnisses aus dem
    // vorigen Tick. Steigt der Bestand des Ergebnisses um mindestens eine
    // Ergebnismenge, wurde gecraftet.
    private static final class_1799[] prevGrid = new class_1799[9];
    /**
     * Copy of the result slot from the previous tick. It stays empty when there was no result,
     * which disables craft detection.
     */
    private static class_1799 prevResult = class_1799.field_8037;
    private static int prevHave = 0;
    // Gesamtbestand (Hand+Grid+Spieler) je Raster-Zutat im vorigen Tick — fuer
    // den Fall, dass ein Raster-Slot leer wird und der Gesamtbestand derselben
    // Zutat gesunken ist (Verbrauch statt blossem Umsortieren).
    private static final int[] prevTot = new int[9];
    /**
     * Menu id of the last snapshot; -1 means there is no usable snapshot. A different id means the
     * grid slots belong to another menu, so old comparisons are invalid.
     */
    private static int prevMenuId = -1;
    /**
     * Indexed by grid position, not by slot number. Each entry is a copy of the ingredient to
     * restore there; null means no plan is pending.
     */
    private static class_1799[] pendGrid = null;

    private AutoRefill() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(AutoRefill::tick);
    }

    private static void reset() {
        // Filling with the empty stack keeps a stale stack from an earlier session from triggering
        // a refill.
        for (int i = 0; i < 9; i++) prev[i] = class_1799.field_8037;
    }

    private static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        // Without player, interaction manager or world there is nothing to compare. screenWasOpen
        // is set so the first tick back in a world is not evaluated.
        if (player == null || mc.field_1761 == null || mc.field_1687 == null) {
            reset();
            screenWasOpen = true;
            return;
        }
        class_1661 inv = player.method_31548();
        boolean screenOpen = mc.field_1755 != null;
        boolean dropDown = mc.field_1690.field_1869.method_1434();

        // Counted down before the filter and independent of it, so the cooldown also expires while
        // a screen is open.
        if (cooldown > 0) cooldown--;

        // Runs before the hotbar filters, because crafting refill needs an open screen, which the
        // hotbar path forbids.
        craftTick(mc, player, inv, screenOpen);

        boolean allowed = OpcoreConfig.autoRefill
                && !screenOpen && !screenWasOpen && !dropDown && !dropWasDown
                && cooldown == 0
                && !player.method_31549().field_7477
                && !player.method_7325();

        if (allowed) {
            int slot = inv.method_67532();
            class_1799 oldStack = prev[slot];
            class_1799 newStack = inv.method_5438(slot);
            // Triggers only on a change from non-empty to empty. It requires a maximum stack size
            // above 1, so an item that cannot stack, for example a tool that breaks, does not
            // cause a refill.
            if (oldStack != null && !oldStack.method_7960()
                    && newStack.method_7960()
                    && oldStack.method_7914() > 1) {
                refill(mc, player, inv, slot, oldStack);
            }
        }

        // Stored after evaluation so the next tick compares against this tick.
        screenWasOpen = screenOpen;
        dropWasDown = dropDown;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            prev[i] = s.method_7960() ? class_1799.field_8037 : s.method_7972();
        }
    }

    /**
     * Ziehe einen passenden Stapel gleichen Typs nach. Reihenfolge:
     * 1) Inventar-Slot 9..35 per SWAP in den Hotbar-Platz.
     * 2) Ein anderer Hotbar-Platz per Auswahl-Wechsel.
     */
    private static void refill(class_310 mc, class_746 player, class_1661 inv, int hotbarSlot, class_1799 like) {
        // Main inventory indices 9..35 are searched first, and the first match in ascending order
        // wins. In the player's own menu these indices are also the slot numbers, so i is passed
        // directly as the slot of a SWAP click with the hotbar index as the button.
        for (int i = 9; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && class_1799.method_31577(s, like)) {
                Diag.log("refill-hotbar", 40, "Hotbar nachgefuellt: Platz " + (hotbarSlot + 1)
                        + " aus Inventar-Slot " + i + " (" + like.method_7964().getString() + ")");
                mc.field_1761.method_2906(player.field_7498.field_7763, i, hotbarSlot, class_1713.field_7791, player);
                cooldown = 4;
                return;
            }
        }
        // Fallback: only the selection moves to another hotbar slot holding the same item, and the
        // emptied slot stays empty. If nothing matches, no action happens and no cooldown is set.
        for (int i = 0; i < 9; i++) {
            if (i == hotbarSlot) continue;
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && class_1799.method_31577(s, like)) {
                Diag.log("refill-switch", 40, "Hotbar leer, wechsle auf Platz " + (i + 1));
                inv.method_61496(i);
                cooldown = 4;
                return;
            }
        }
    }

    // ---- Crafting-Nachziehen ----

    /**
     * Crafting-Grid-Slots (ohne Ergebnis-Slot 0):
     * Survival-Inventar 2x2 = Slots 1..4, Crafting-Table 3x3 = Slots 1..9.
     * Andere Menues → null (kein Nachziehen).
     */
    private static int[] gridSlots(class_1703 menu) {
        // Returned indices are menu slot numbers. Their array position is the grid position used
        // by prevGrid, prevTot and pendGrid.
        if (menu instanceof class_1714) {
            return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        }
        if (menu instanceof class_1723) {
            return new int[]{1, 2, 3, 4};
        }
        return null;
    }

    /** Live-Bestand einer Item-Art: Cursor-Hand-Item + eigenes Inventar. */
    private static int have(class_1703 menu, class_1661 inv, class_1799 like) {
        // An empty comparison stack yields 0, so empty slots are never counted as stock.
        if (like.method_7960()) return 0;
        int n = 0;
        class_1799 cursor = menu.method_34255();
        if (class_1799.method_31577(cursor, like)) n += cursor.method_7947();
        // Only slots backed by the player inventory count; container and grid slots are skipped.
        // totalAll adds the grid separately.
        for (net.minecraft.class_1735 s : menu.field_7761) {
            if (s.field_7871 != inv) continue;
            class_1799 it = s.method_7677();
            if (class_1799.method_31577(it, like)) n += it.method_7947();
        }
        return n;
    }

    /** Ticks, seit ein Nachzieh-Plan (pendGrid) ansteht. */
    private static int pendTicks = 0;

    private static boolean isStorage(net.minecraft.class_1735 slot, class_1661 inv) {
        // Inventory indices 36 and above, used for armor and offhand, are excluded from the
        // sources.
        return slot.field_7871 == inv && slot.method_34266() < 36;
    }

    private static boolean hasSource(class_1703 menu, class_1661 inv, class_1799 like) {
        return findSource(menu, inv, like) != null;
    }

    /// Bevorzugt Haupt-Inventar-Slots (Index 9..35);
    /// Hotbar nur als Ausweich, wenn nirgends sonst was liegt.
    private static net.minecraft.class_1735 findSource(class_1703 menu, class_1661 inv, class_1799 like) {
        net.minecraft.class_1735 hotbarFallback = null;
        for (net.minecraft.class_1735 s : menu.field_7761) {
            if (!isStorage(s, inv)) continue;
            class_1799 it = s.method_7677();
            if (it.method_7960() || !class_1799.method_31577(it, like)) continue;
            // The first main inventory match returns at once. Among hotbar slots, only the first
            // match is kept as a fallback.
            if (s.method_34266() >= 9) return s;
            if (hotbarFallback == null) hotbarFallback = s;
        }
        return hotbarFallback;
    }

    /** Bestand einer Art: Hand + Raster + eigenes Inventar. */
    private static int totalAll(class_1703 menu, int[] grid, class_1661 inv, class_1799 like) {
        // Including the grid lets a caller tell consumption from rearranging. Moving an ingredient
        // from the grid back into the inventory leaves this total unchanged.
        int n = have(menu, inv, like);
        for (int gi : grid) {
            class_1799 s = menu.method_7611(gi).method_7677();
            if (class_1799.method_31577(s, like)) n += s.method_7947();
        }
        return n;
    }

    private static void craftTick(class_310 mc, class_746 player, class_1661 inv, boolean screenOpen) {
        // While EcHub.hubMenu() is non-null and the screen is a class_490, the player's own menu
        // field_7498 is used instead of the open menu field_7512.
        boolean hubOn = EcHub.hubMenu() != null && mc.field_1755 instanceof class_490;
        class_1703 menu = hubOn ? player.field_7498 : player.field_7512;
        int[] grid = gridSlots(menu);
        if (!OpcoreConfig.craftRefillEnabled
                || !screenOpen
                || grid == null
                || player.method_31549().field_7477
                || player.method_7325()) {
            prevMenuId = -1;            // kein Vergleichsbild halten
            pendGrid = null;
            return;
        }

        // Menuewechsel verwirft einen anstehenden Plan
        if (prevMenuId != menu.field_7763) {
            pendGrid = null;
        }
        // Restarting the counter whenever no plan exists makes the timeout count from the tick a
        // plan appears. That tick already counts as 1 at the timeout check.
        if (pendGrid == null) {
            pendTicks = 0;
        }
        // Craft erkannt: Ergebnis ist beim Spieler angekommen → Raster des
        // vorigen Ticks als Nachzieh-Plan merken.
        if (prevMenuId == menu.field_7763
                && !prevResult.method_7960()
                && have(menu, inv, prevResult) >= prevHave + prevResult.method_7947()) {
            if (pendGrid == null) pendGrid = new class_1799[9];
            Diag.log("craft-detect", 40, "Craften erkannt: " + prevResult.method_7964().getString()
                    + ", Hand=" + (menu.method_34255().method_7960() ? "leer" : "voll"));
            for (int i = 0; i < 9; i++) {
                if (prevGrid[i] != null && !prevGrid[i].method_7960()) pendGrid[i] = prevGrid[i].method_7972();
            }
        }
        // Zutat verbraucht: Raster-Slot wurde leer und der Gesamtbestand der
        // Zutat ist gesunken.
        if (prevMenuId == menu.field_7763) {
            boolean any = false;
            for (int i = 0; i < grid.length; i++) {
                if (prevGrid[i] != null && !prevGrid[i].method_7960()
                        && menu.method_7611(grid[i]).method_7677().method_7960()
                        && totalAll(menu, grid, inv, prevGrid[i]) < prevTot[i]) {
                    if (pendGrid == null) pendGrid = new class_1799[9];
                    pendGrid[i] = prevGrid[i].method_7972();
                    any = true;
                }
            }
            if (any) {
                Diag.log("craft-detect2", 40, "Zutat verbraucht (Raster leer geworden), Hand="
                        + (menu.method_34255().method_7960() ? "leer" : "voll"));
            }
        }
        // After 12 ticks with a pending plan, the 13th drops it, so a plan can never wait forever
        // for empty slots or a source.
        if (pendGrid != null && ++pendTicks > 12) {
            Diag.log("refill-timeout", 30, "Nachziehen abgebrochen: Raster blieb nicht leer / keine Quelle");
            pendGrid = null;
        }

        // Clicks put stacks on the cursor, so a held item would be mixed into the grid. The plan
        // therefore waits until the cursor is empty.
        if (pendGrid != null && menu.method_34255().method_7960()) {

            class_1799[] pending = pendGrid;
            boolean[] done = new boolean[grid.length];
            boolean acted = false;
            for (int i = 0; i < grid.length; i++) {
                class_1799 zutat = pending[i];
                if (done[i] || zutat == null || zutat.method_7960()) continue;
                // alle leeren Raster-Slots mit derselben Zutat sammeln
                List<Integer> ziele = new ArrayList<>();
                // Groups every pending position with the same ingredient. All of them are marked
                // done, but only currently empty slots become targets.
                for (int j = i; j < grid.length; j++) {
                    class_1799 t = pending[j];
                    if (!done[j] && t != null && !t.method_7960()
                            && class_1799.method_31577(t, zutat)) {
                        done[j] = true;
                        if (menu.method_7611(grid[j]).method_7677().method_7960()) ziele.add(grid[j]);
                    }
                }
                if (ziele.isEmpty()) continue;
                // Checked again because clicks for an earlier group can leave items on the cursor.
                if (!menu.method_34255().method_7960()) continue;
                if (!hasSource(menu, inv, zutat)) {
                    Diag.log("refill-nosrc", 30, "Nachziehen: keine Quelle fuer " + zutat.method_7964().getString());
                    continue;
                }
                EcHub.prepareCrafting();
                int menuId = menu.field_7763;
                int wege = 0;
                // At most 12 pickup-and-place passes. The loop stops early when every target holds
                // a full maximum stack.
                for (int w = 0; w < 12; w++) {
                    boolean all = true;
                    for (int z : ziele) {
                        if (menu.method_7611(z).method_7677().method_7947() < zutat.method_7914()) {
                            all = false; break;
                        }
                    }
                    if (all) break;
                    net.minecraft.class_1735 quelle = findSource(menu, inv, zutat);
                    if (quelle == null) break;
                    // Progress is measured only on the first target.
                    int vorher = menu.method_7611(ziele.get(0)).method_7677().method_7947();
                    // Quell-Stapel aufnehmen
                    mc.field_1761.method_2906(menuId, quelle.field_7874, 0, class_1713.field_7790, player);
                    if (ziele.size() == 1) {
                        mc.field_1761.method_2906(menuId, ziele.get(0), 0, class_1713.field_7790, player);
                    } else {
                        // gleichmaessig auf alle Ziele verteilen (Quick-Craft-Ziehen)
                        mc.field_1761.method_2906(menuId, -999,
                                class_1703.method_7591(0, 0), class_1713.field_7789, player);
                        for (int z : ziele) {
                            mc.field_1761.method_2906(menuId, z,
                                    class_1703.method_7591(1, 0), class_1713.field_7789, player);
                        }
                        mc.field_1761.method_2906(menuId, -999,
                                class_1703.method_7591(2, 0), class_1713.field_7789, player);
                    }
                    // Rest zurueck in die Quelle legen
                    if (!menu.method_34255().method_7960()) {
                        // The remainder goes back into the source slot.
                        mc.field_1761.method_2906(menuId, quelle.field_7874, 0, class_1713.field_7790, player);
                    }
                    // Stops if the cursor is still not empty, so no further pickup mixes stacks.
                    if (!menu.method_34255().method_7960()) break;
                    int nach = menu.method_7611(ziele.get(0)).method_7677().method_7947();
                    wege++;
                    // A pass that did not raise the first target's count ends the loop, which
                    // prevents repeating clicks with no effect.
                    if (nach <= vorher) break;
                }
                Diag.log("refill-craft", 60, "Crafting nachgefuellt: "
                        + zutat.method_7964().getString() + " auf " + ziele.size()
                        + " Platz/Plaetze in " + wege + " Durchgaengen, je "
                        + menu.method_7611(ziele.get(0)).method_7677().method_7947()
                        + " (Menue " + menu.getClass().getSimpleName() + ")");
                acted = true;
            }
            // The plan is cleared only if some group acted. If every group was skipped, it stays
            // until the slots empty, a source appears or the timeout hits.
            if (acted) pendGrid = null;
        }

        prevMenuId = menu.field_7763;
        // Momentaufnahme des Rasters + Ergebnis fuer den NAECHSTEN Tick
        for (int i = 0; i < 9; i++) {
            // Positions beyond a 2x2 grid are stored as empty, so all nine entries are always set.
            class_1799 s = i < grid.length ? menu.method_7611(grid[i]).method_7677() : class_1799.field_8037;
            prevGrid[i] = s.method_7960() ? class_1799.field_8037 : s.method_7972();
        }
        for (int i = 0; i < 9; i++) {
            prevTot[i] = (i < grid.length && !prevGrid[i].method_7960())
                    ? totalAll(menu, grid, inv, prevGrid[i]) : 0;
        }
        // Ergebnis-Slot 0 und dessen aktuellen Bestand merken
        class_1799 ergebnis = menu.method_7611(0).method_7677();
        prevResult = ergebnis.method_7960() ? class_1799.field_8037 : ergebnis.method_7972();
        // Amount of the result item the player holds right now, the baseline for the next tick's
        // craft detection.
        prevHave = have(menu, inv, prevResult);
    }

}
