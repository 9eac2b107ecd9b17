// Stand-in for Minecraft's class_1713 (SlotActionType): only the members the mod uses.
package net.minecraft;

/** The kinds of menu click; printed under the game's names. */
public enum class_1713 {
    /** PICKUP: left or right click. */
    field_7790("PICKUP"),
    /** QUICK_MOVE: shift-click. */
    field_7794("QUICK_MOVE"),
    /** SWAP: number key (0-8) or offhand key (40) over a slot. */
    field_7791("SWAP"),
    /** CLONE: middle click. */
    field_7796("CLONE"),
    /** THROW: drop key over a slot. */
    field_7795("THROW"),
    /** QUICK_CRAFT: dragging a held stack over slots. */
    field_7789("QUICK_CRAFT"),
    /** PICKUP_ALL: double click. */
    field_7793("PICKUP_ALL");

    private final String name;

    class_1713(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
