// Stand-in for Minecraft's class_1728 (MerchantScreenHandler): only the members the mod uses.
package net.minecraft;

/**
 * A merchant: two payment slots (0, 1), the trade result (2), then the player's 36. The result
 * shows what the selected trade (or else any trade the payments match) sells.
 */
public class class_1728 extends class_1703 {
    private final class_1277 merchantInventory = new class_1277(3);
    private class_1916 offers = new class_1916();
    private int recipeIndex;
    private class_1914 shownOffer;

    public class_1728(int syncId, class_1661 playerInventory) {
        super(class_3917.field_17340, syncId);
        method_7621(paymentSlot(0, 136, 37));
        method_7621(paymentSlot(1, 162, 37));
        method_7621(resultSlot(merchantInventory, 2, 220, 37, this::pay));
        addPlayerSlots(playerInventory, 108, 84);
    }

    private class_1735 paymentSlot(int index, int x, int y) {
        return new class_1735(merchantInventory, index, x, y) {
            @Override
            public void method_7668() {
                super.method_7668();
                updateOffers();
            }
        };
    }

    /** getRecipes */
    public class_1916 method_17438() {
        return offers;
    }

    /** setOffers: the trades sent by the server. */
    public void method_17437(class_1916 offers) {
        this.offers = offers;
        updateOffers();
    }

    /** setRecipeIndex: the trade picked on the screen. */
    public void method_7650(int index) {
        recipeIndex = index;
        updateOffers();
    }

    /**
     * switchTo: puts back what lies in the payment slots and fills them from the player's
     * inventory with the costs of trade index.
     */
    public void method_20215(int index) {
        if (index < 0 || index >= offers.size()) return;
        for (int i = 0; i < 2; i++) {
            class_1799 stack = method_7611(i).method_7677();
            if (stack.method_7960()) continue;
            if (!method_7616(stack, 3, 39, true)) return;
            method_7611(i).method_7673(stack);
        }
        class_1914 offer = offers.get(index);
        autofill(0, offer.method_19272());
        autofill(1, offer.method_8247());
    }

    /** Moves stacks equal to cost from the player slots into payment slot, up to a full stack. */
    private void autofill(int payment, class_1799 cost) {
        if (cost.method_7960()) return;
        class_1735 target = method_7611(payment);
        for (int i = 3; i < 39; i++) {
            class_1799 here = method_7611(i).method_7677();
            if (here.method_7960() || !class_1799.method_31577(here, cost)) continue;
            class_1799 current = target.method_7677();
            int have = current.method_7960() ? 0 : current.method_7947();
            int amount = Math.min(cost.method_7914() - have, here.method_7947());
            if (amount <= 0) return;
            class_1799 moved = here.method_46651(have + amount);
            here.method_7934(amount);
            method_7611(i).method_7673(here.method_7960() ? class_1799.field_8037 : here);
            target.method_7673(moved);
        }
    }

    /** The result shows the selected trade's item when the payments pay for it, else any matching trade's. */
    private void updateOffers() {
        class_1799 first = merchantInventory.method_5438(0);
        class_1799 second = merchantInventory.method_5438(1);
        if (first.method_7960()) {
            first = second;
            second = class_1799.field_8037;
        }
        shownOffer = null;
        // Only this order of the payments is matched here; the game, failing a match, also tries
        // them swapped.
        if (recipeIndex >= 0 && recipeIndex < offers.size() && offers.get(recipeIndex).method_16956(first, second)) {
            shownOffer = offers.get(recipeIndex);
        } else {
            for (class_1914 offer : offers) {
                if (offer.method_16956(first, second)) {
                    shownOffer = offer;
                    break;
                }
            }
        }
        if (shownOffer != null && shownOffer.method_8255()) shownOffer = null;
        merchantInventory.method_5447(2, shownOffer == null ? class_1799.field_8037 : shownOffer.method_8250());
    }

    /** Taking the result pays for the trade shown. */
    private void pay() {
        if (shownOffer == null) return;
        class_1799 first = merchantInventory.method_5438(0);
        class_1799 second = merchantInventory.method_5438(1);
        if (shownOffer.method_19274(first, second) || shownOffer.method_19274(second, first)) {
            // Only the trade's use count moves here; the game also hands the trade to the merchant
            // and counts it in the player's statistics.
            shownOffer.method_8244();
            if (first.method_7960()) merchantInventory.method_5447(0, class_1799.field_8037);
            if (second.method_7960()) merchantInventory.method_5447(1, class_1799.field_8037);
        }
        updateOffers();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Shift-click on a player slot moves between main inventory and hotbar; the payments and
        // the result go to the player slots.
        return quickMoveBetween(player, slot, 3, 0, 0, 2, true);
    }
}
