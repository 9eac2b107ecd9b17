// Stand-in for Minecraft's class_636 (ClientPlayerInteractionManager): only the members the mod uses.
package net.minecraft;

import java.util.function.Consumer;

public class class_636 {
    /** Receives each slot click the client makes, after the client has applied it; set by the start for the game server. */
    public static volatile Consumer<class_2813> clickHook;

    private final class_310 client;
    private final class_634 networkHandler;

    public class_636(class_310 client, class_634 networkHandler) {
        this.client = client;
        this.networkHandler = networkHandler;
    }

    /**
     * clickSlot: applies the click to the player's open menu and sends it to the server (to
     * clickHook; it also shows in the network handler's sent list). A click for a menu that is no
     * longer open is dropped.
     */
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        class_1703 menu = player.field_7512;
        if (syncId != menu.field_7763) {
            System.err.println("[client] Ignoring click in mismatching container. Click in " + syncId + ", player has " + menu.field_7763 + ".");
            return;
        }
        menu.method_7593(slotId, button, actionType, player);
        class_2813 packet = new class_2813(syncId, slotId, button, actionType);
        networkHandler.record(packet);
        Consumer<class_2813> hook = clickHook;
        if (hook != null) hook.accept(packet);
    }

    /** clickRecipe: asks the server to fill the crafting grid with the recipe. */
    public void method_2912(int syncId, class_10298 recipeId, boolean craftAll) {
        networkHandler.method_52787(new class_2840(syncId, recipeId, craftAll));
    }

    /**
     * interactItem: uses the item in the hand. An item that can be worn is put on, swapping with
     * what was worn there.
     */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        networkHandler.method_52787(new class_2886(hand));
        class_1304 handSlot = hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
        class_1799 held = player.method_6118(handSlot);
        class_10192 equippable = held.method_58694(class_9334.field_54196);
        // Only worn items do anything here; Minecraft's calls the held item's use, so food, bows
        // and other items act too.
        if (equippable == null || equippable.comp_3174().method_5925() != class_1304.class_1305.field_6178) return class_1269.field_5811;
        class_1799 worn = player.method_6118(equippable.comp_3174());
        // Swaps with no further check; Minecraft refuses when the worn item has Curse of Binding
        // or the equippable is not swappable.
        player.method_5673(equippable.comp_3174(), held);
        player.method_5673(handSlot, worn);
        return class_1269.field_5812;
    }
}
