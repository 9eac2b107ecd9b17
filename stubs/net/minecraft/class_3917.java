// Stand-in for Minecraft's class_3917 (ScreenHandlerType): only the members the mod uses.
package net.minecraft;

/** A kind of menu the server can open; it builds the client's menu for a window id. */
public class class_3917<T extends class_1703> {
    /** GENERIC_9X1 */
    public static final class_3917<class_1707> field_18664 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_18664, syncId, inventory, new class_1277(9), 1));
    /** GENERIC_9X2 */
    public static final class_3917<class_1707> field_18665 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_18665, syncId, inventory, new class_1277(18), 2));
    /** GENERIC_9X3 */
    public static final class_3917<class_1707> field_17326 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_17326, syncId, inventory, new class_1277(27), 3));
    /** GENERIC_9X4 */
    public static final class_3917<class_1707> field_18666 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_18666, syncId, inventory, new class_1277(36), 4));
    /** GENERIC_9X5 */
    public static final class_3917<class_1707> field_18667 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_18667, syncId, inventory, new class_1277(45), 5));
    /** GENERIC_9X6 */
    public static final class_3917<class_1707> field_17327 = new class_3917<>((syncId, inventory) ->
            new class_1707(class_3917.field_17327, syncId, inventory, new class_1277(54), 6));
    /** GENERIC_3X3 */
    public static final class_3917<class_1716> field_17328 = new class_3917<>(class_1716::new);
    /** ANVIL */
    public static final class_3917<class_1706> field_17329 = new class_3917<>(class_1706::new);
    /** BEACON */
    public static final class_3917<class_1704> field_17330 = new class_3917<>(class_1704::new);
    /** BREWING_STAND */
    public static final class_3917<class_1708> field_17332 = new class_3917<>(class_1708::new);
    /** CRAFTING */
    public static final class_3917<class_1714> field_17333 = new class_3917<>(class_1714::new);
    /** ENCHANTMENT */
    public static final class_3917<class_1718> field_17334 = new class_3917<>(class_1718::new);
    /** FURNACE */
    public static final class_3917<class_3858> field_17335 = new class_3917<>(class_3858::new);
    /** GRINDSTONE */
    public static final class_3917<class_3803> field_17336 = new class_3917<>(class_3803::new);
    /** HOPPER */
    public static final class_3917<class_1722> field_17337 = new class_3917<>(class_1722::new);
    /** LOOM */
    public static final class_3917<class_1726> field_17339 = new class_3917<>(class_1726::new);
    /** MERCHANT */
    public static final class_3917<class_1728> field_17340 = new class_3917<>(class_1728::new);
    /** SHULKER_BOX */
    public static final class_3917<class_1733> field_17341 = new class_3917<>(class_1733::new);
    /** CARTOGRAPHY_TABLE */
    public static final class_3917<class_3910> field_17343 = new class_3917<>(class_3910::new);
    /** STONECUTTER */
    public static final class_3917<class_3971> field_17625 = new class_3917<>(class_3971::new);

    private final class_3918<T> factory;

    /**
     * Types here are plain objects, unlike Minecraft, where each is registered under an id and
     * carries the feature flags it needs.
     */
    public class_3917(class_3918<T> factory) {
        this.factory = factory;
    }

    /** create: the menu for window syncId, with the player's inventory in its player slots. */
    public T method_17434(int syncId, class_1661 playerInventory) {
        return factory.create(syncId, playerInventory);
    }

    /** Factory */
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
