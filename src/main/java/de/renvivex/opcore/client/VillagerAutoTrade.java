package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_11909;
import net.minecraft.class_1269;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_492;
import net.minecraft.class_7923;

/**
 * Händler-Auto-Befüllung über echte Slot-Klicks (der Server prüft jeden Klick):
 *
 *  • Für das gewählte Angebot legt OPCore die passenden Eingaben aus dem
 *    Spieler-Inventar in die Preis-Slots; das Ergebnis nimmt der Spieler selbst.
 *  • Angebot per Rechtsklick markieren → beim nächsten Öffnen dieses Händlers wird
 *    das markierte automatisch ausgewählt. Erneuter Rechtsklick hebt die Markierung auf.
 *  • Gesperrte Slots ({@link SlotLock}) werden nie angefasst.
 */
@Environment(EnvType.CLIENT)
public final class VillagerAutoTrade {

    /**
     * -1 means no offer is chosen. It is reset as soon as the merchant screen closes.
     */
    private static int selected = -1;
    private static int cooldown = 0;
    /**
     * Compared by identity, so a freshly opened screen object counts as a new visit.
     */
    private static class_437 autoDoneFor = null;
    /** Gemerkte UUID der zuletzt auf dem Client angeklickten Entity (per UseEntityCallback). */
    private static String lastVillager = "?";
    private static String vid() { return lastVillager; }

    private static boolean isMarked(class_1914 o) {
        return key(o).equals(OpcoreConfig.favTrades.get(vid()));
    }

    private VillagerAutoTrade() {}

    /** Ein Angebot wurde (von Hand oder automatisch) gewählt. */
    public static void onSelect(int index) {
        selected = index;
        cooldown = 0;
        Diag.log("villager-select", 5, "Haendler: Angebot " + index + " gewaehlt");
    }

    public static void register() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608()) lastVillager = entity.method_5667().toString();
            return class_1269.field_5811;
        });
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try {
                // Errors are only logged, so one failure does not propagate out of the tick
                // callback.
                tick(mc);
            } catch (Throwable t) {
                Diag.log("villager-err", 3, "Haendler-Automatik: " + t);
            }
        });
    }

    private static void tick(class_310 mc) {
        if (!(mc.field_1755 instanceof class_492 ms) || mc.field_1724 == null || mc.field_1761 == null) {
            selected = -1;         // Händler verlassen → Auswahl vergessen
            autoDoneFor = null;
            return;
        }
        autoSelectMarked(mc, ms);
        // Auto-Befüllung nur bei eingeschaltetem Schalter und gewähltem Angebot.
        if (!OpcoreConfig.villagerAutoFill || selected < 0) return;
        if (!(mc.field_1724.field_7512 instanceof class_1728 menu)) return;
        // Post-decrement: cooldown 3 skips the next three ticks, and filling resumes on the
        // fourth. Idle ticks drive the value negative, which is harmless because only > 0 blocks.
        if (cooldown-- > 0) return;
        // Nur mit leerem Cursor befüllen, sonst gerät ein getragener Stapel in die Klickfolge.
        if (!menu.method_34255().method_7960()) return;

        class_1916 offers = menu.method_17438();
        // The selected index can be stale if the offer list is shorter now.
        if (offers == null || selected >= offers.size()) return;
        class_1914 offer = offers.get(selected);
        if (offer.method_8255()) return; // ausverkauft ⇒ nicht nachfüllen

        // Slots füllen; das Ergebnis (Slot 2) holt der Spieler SELBST per Klick.
        boolean a = fill(mc, menu, 0, offer.method_19272());
        boolean b = fill(mc, menu, 1, offer.method_8247());
        // Non-short-circuit '|', so both slots are handled in the same tick.
        if (a | b) cooldown = 3; // kurz warten → Inventar synchronisiert
    }

    /** Eindeutiger, speicherbarer Schlüssel für ein Angebot — nur das WAS (Items), nicht
     *  die Menge. So bleibt die Markierung gültig, auch wenn sich Mengen ändern.
     *  Format "result|costA|costB" (Item-IDs). */
    public static String key(class_1914 o) {
        String r = class_7923.field_41178.method_10221(o.method_8250().method_7909()).toString();
        String a = class_7923.field_41178.method_10221(o.method_19272().method_7909()).toString();
        class_1799 b = o.method_8247();
        // The second cost is omitted when empty, giving "r|a" versus "r|a|b". Offers with the same
        // items but different quantities share one key.
        return r + "|" + a + (b == null || b.method_7960() ? "" : "|" + class_7923.field_41178.method_10221(b.method_7909()));
    }

    /** Beim Öffnen des Händlers: ist ein markiertes Angebot dabei ⇒ automatisch auswählen. */
    private static void autoSelectMarked(class_310 mc, class_492 ms) {
        // autoDoneFor is only set once offers exist, so ticks with an empty list retry.
        if (autoDoneFor == ms) return;                    // nur einmal pro Besuch
        if (!OpcoreConfig.villagerAutoFill || !OpcoreConfig.favTrades.containsKey(vid())) return;
        if (!(mc.field_1724.field_7512 instanceof class_1728 menu)) return;
        class_1916 offers = menu.method_17438();
        if (offers == null || offers.isEmpty()) return; // warten bis Angebote da sind
        autoDoneFor = ms;
        // Only one key is stored per villager, so the first matching offer is selected.
        for (int i = 0; i < offers.size(); i++) {
            if (isMarked(offers.get(i)) && ms instanceof MerchantScreenAccess acc) {
                acc.opcore$select(i);                     // Klick simulieren (wie von Hand)
                Diag.log("villager-fav", 5, "Haendler: markiertes Angebot " + i + " automatisch gewaehlt");
                return;
            }
        }
    }

    /** Index des Angebots unter der Maus (über die Widget-Buttons des Screens). */
    private static int offerAt(class_492 ms, double mx, double my) {
        if (!(ms instanceof MerchantScreenAccess acc)) return -1;
        int ord = 0;
        for (var child : ms.method_25396())
            if (child instanceof class_339 w) {
                // ord also advances for hidden widgets, keeping it aligned with the button order.
                // Adding the scroll offset turns it into an offer index.
                if (w.field_22764 && w.method_25405(mx, my)) return ord + acc.opcore$scroll();
                ord++;
            }
        return -1;
    }

    /** Rechtsklick auf ein Angebot markiert es für diesen Händler bzw. hebt die
     *  Markierung wieder auf. Gibt TRUE zurück, wenn der Klick damit verbraucht wurde. */
    public static boolean onClick(class_437 screen, class_11909 event) {
        if (!(screen instanceof class_492 ms) || event.method_74245() != 1 || !OpcoreConfig.villagerAutoFill) return false;
        int idx = offerAt(ms, event.comp_4798(), event.comp_4799());
        class_1916 offers = ms.method_17577().method_17438();
        if (idx < 0 || offers == null || idx >= offers.size()) return false;
        String k = key(offers.get(idx));
        boolean now;
        // One mark per villager: marking another offer replaces the previous one.
        if (k.equals(OpcoreConfig.favTrades.get(vid()))) { OpcoreConfig.favTrades.remove(vid()); now = false; } // nochmal rechts ⇒ vergessen
        else { OpcoreConfig.favTrades.put(vid(), k); now = true; }                                              // rechts ⇒ merken
        // Saved on every toggle.
        OpcoreConfig.save();
        Diag.log("villager-mark", 10, "Haendler " + vid() + ": Angebot " + idx + (now ? " markiert" : " Markierung entfernt") + " (" + k + ")");
        return true; // Rechtsklick verbraucht
    }

    /** Zeichnet einen ★ über die markierten Angebotsfelder. */
    public static void drawMarks(class_332 g, class_437 screen) {
        if (!(screen instanceof class_492 ms) || !OpcoreConfig.favTrades.containsKey(vid())) return;
        if (!(ms instanceof MerchantScreenAccess acc)) return;
        class_1916 offers = ms.method_17577().method_17438();
        if (offers == null) return;
        int ord = 0;
        for (var child : ms.method_25396())
            if (child instanceof class_339 w) {
                int idx = ord++ + acc.opcore$scroll();
                // The star sits 10 px left of the button's right edge and 6 px below its top.
                if (w.field_22764 && idx < offers.size() && isMarked(offers.get(idx)))
                    g.method_51433(class_310.method_1551().field_1772, "★",
                            w.method_46426() + w.method_25368() - 10, w.method_46427() + 6, 0xFFFFC83D, true);
            }
    }

    // ── Slot-Mechanik: korrektes Item kommt NUR aus dem Spieler-Inventar ──

    private static boolean fill(class_310 mc, class_1728 menu, int payIdx, class_1799 cost) {
        if (cost == null || cost.method_7960()) return false;          // üblich: costB leer
        class_1735 pay = menu.method_7611(payIdx);
        class_1799 cur = pay.method_7677();
        if (cur.method_7960() || class_1799.method_31577(cur, cost)) {
            int have = cur.method_7960() ? 0 : cur.method_7947();
            if (have >= cost.method_7947()) return false;             // schon vollständig
            // Nothing to add once the slot holds its maximum stack size.
            if (!cur.method_7960() && have >= cur.method_7914()) return false;
            // Inventar nach korrektem Item absuchen
            for (int i = 3; i < menu.field_7761.size(); i++) {
                class_1735 s = menu.method_7611(i);
                if (SlotLock.isLocked(s)) continue;                // gesperrte Slots bleiben unangetastet
                class_1799 st = s.method_7677();
                if (st.method_7960() || !class_1799.method_31577(st, cost)) continue;
                // Picks up the source stack and drops it on the pay slot. What the pay slot cannot
                // take stays on the cursor and is returned to the source slot.
                click(mc, menu, i, class_1713.field_7790);
                click(mc, menu, payIdx, class_1713.field_7790);
                if (!menu.method_34255().method_7960()) click(mc, menu, i, class_1713.field_7790);    // Rest zurück
                if (!menu.method_34255().method_7960()) click(mc, menu, payIdx, class_1713.field_7790); // Sicherheitsnetz
                Diag.log("villager-fill", 10, "Haendler: Slot " + payIdx + " aus Inventar-Slot " + i + " gefuellt");
                // Moves at most one source stack per call. If still short, the next tick after the
                // cooldown takes another.
                return true;
            }
            return false;                                          // Eingabe fehlt im Inventar
        }
        // falsches Item im Slot ⇒ per Shift-Klick räumen
        click(mc, menu, payIdx, class_1713.field_7794);
        // Returning true starts the cooldown before the cleared slot is refilled.
        return true;
    }

    private static void click(class_310 mc, class_1728 menu, int slot, class_1713 type) {
        mc.field_1761.method_2906(menu.field_7763, slot, 0, type, mc.field_1724);
    }
}
