// Stand-in for Minecraft's class_1914 (TradeOffer): only the members the mod uses.
package net.minecraft;

/** One trade of a merchant: up to two costs, what it sells, and how often it can still be used. */
public class class_1914 {
    private final class_1799 firstBuyItem;
    private final class_1799 secondBuyItem;
    private final class_1799 sellItem;
    private int uses;
    private final int maxUses;

    /** @param secondBuyItem the empty stack when the trade has one cost */
    public class_1914(class_1799 firstBuyItem, class_1799 secondBuyItem, class_1799 sellItem, int uses, int maxUses) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.sellItem = sellItem;
        this.uses = uses;
        this.maxUses = maxUses;
    }

    /** getDisplayedFirstBuyItem */
    public class_1799 method_19272() {
        // The game raises or lowers this displayed cost by demand and special price; this stub
        // always gives a copy of the base first cost.
        return firstBuyItem.method_7972();
    }

    /** getDisplayedSecondBuyItem */
    public class_1799 method_8247() {
        return secondBuyItem.method_7972();
    }

    /** getSellItem */
    public class_1799 method_8250() {
        return sellItem.method_7972();
    }

    /** getUses */
    public int method_8249() {
        return uses;
    }

    /** getMaxUses */
    public int method_8248() {
        return maxUses;
    }

    /** isDisabled: sold out. */
    public boolean method_8255() {
        return uses >= maxUses;
    }

    /** use */
    public void method_8244() {
        uses++;
    }

    /** matchesBuyItems: both payments hold the cost items, at least as many. */
    public boolean method_16956(class_1799 first, class_1799 second) {
        return pays(first, firstBuyItem) && pays(second, secondBuyItem);
    }

    private static boolean pays(class_1799 given, class_1799 cost) {
        if (cost.method_7960()) return given.method_7960();
        return class_1799.method_31577(given, cost) && given.method_7947() >= cost.method_7947();
    }

    /** depleteBuyItems: takes the costs off the payments; false when they do not pay. */
    public boolean method_19274(class_1799 first, class_1799 second) {
        if (!method_16956(first, second)) return false;
        // Only the base count is taken off, where the game takes off the adjusted price.
        first.method_7934(firstBuyItem.method_7947());
        if (!secondBuyItem.method_7960()) second.method_7934(secondBuyItem.method_7947());
        return true;
    }
}
