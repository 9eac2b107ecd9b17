// Stand-in for Minecraft's class_1802 (Items): only the members the mod uses.
package net.minecraft;

/** The items the mod names (and air, the empty item), registered under their game ids. */
public class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = block("air", new class_2248(), new class_1792.class_1793());
    /** GRASS_BLOCK */
    public static final class_1792 field_8270 = block("grass_block", new class_2248(), new class_1792.class_1793());
    /** CRAFTING_TABLE */
    public static final class_1792 field_8465 = block("crafting_table", new class_2248(), new class_1792.class_1793());
    /** CHEST */
    public static final class_1792 field_8106 = block("chest", new class_2248(), new class_1792.class_1793());
    /** ENDER_CHEST */
    public static final class_1792 field_8466 = block("ender_chest", new class_2248(), new class_1792.class_1793());
    /** BEACON */
    public static final class_1792 field_8668 = block("beacon", new class_2248(),
            new class_1792.class_1793().method_7894(class_1814.field_8903));
    /** ANVIL */
    public static final class_1792 field_8782 = block("anvil", new class_2248(), new class_1792.class_1793());
    /** DRAGON_EGG */
    public static final class_1792 field_8840 = block("dragon_egg", new class_2248(),
            new class_1792.class_1793().method_7894(class_1814.field_8904));
    /** PLAYER_HEAD */
    public static final class_1792 field_8575 = block("player_head", new class_2248(),
            new class_1792.class_1793().method_7894(class_1814.field_8907).method_57349(class_9334.field_54196,
                    new class_10192(class_1304.field_6169)));
    /** RED_BED */
    public static final class_1792 field_8789 = block("red_bed", new class_2248(),
            new class_1792.class_1793().method_7889(1));
    /** SHULKER_BOX: the box the mod's shulker tooltip looks for. */
    public static final class_1792 field_8545 = block("shulker_box", new class_2480(),
            new class_1792.class_1793().method_7889(1).method_57349(class_9334.field_49622, class_9288.field_49334));
    /** BARRIER */
    public static final class_1792 field_8077 = block("barrier", new class_2248(),
            new class_1792.class_1793().method_7894(class_1814.field_8904));
    /** DIAMOND */
    public static final class_1792 field_8477 = item("diamond", new class_1792.class_1793());
    /** GOLD_INGOT */
    public static final class_1792 field_8695 = item("gold_ingot", new class_1792.class_1793());
    /** EMERALD */
    public static final class_1792 field_8687 = item("emerald", new class_1792.class_1793());
    /** AMETHYST_SHARD */
    public static final class_1792 field_27063 = item("amethyst_shard", new class_1792.class_1793());
    /** NETHER_STAR */
    public static final class_1792 field_8137 = item("nether_star", new class_1792.class_1793()
            .method_7894(class_1814.field_8907).method_57349(class_9334.field_49641, true));
    /** GOLDEN_APPLE */
    public static final class_1792 field_8463 = item("golden_apple", new class_1792.class_1793()
            .method_7894(class_1814.field_8903));
    /** ENCHANTED_GOLDEN_APPLE */
    public static final class_1792 field_8367 = item("enchanted_golden_apple", new class_1792.class_1793()
            .method_7894(class_1814.field_8904).method_57349(class_9334.field_49641, true));
    /** TOTEM_OF_UNDYING */
    public static final class_1792 field_8288 = item("totem_of_undying", new class_1792.class_1793()
            .method_7889(1).method_7894(class_1814.field_8907));
    /** ELYTRA */
    public static final class_1792 field_8833 = item("elytra", new class_1792.class_1793()
            .method_7889(1).method_7894(class_1814.field_8904)
            .method_57349(class_9334.field_54196, new class_10192(class_1304.field_6174)));
    /** DIAMOND_HELMET */
    public static final class_1792 field_8805 = item("diamond_helmet", new class_1792.class_1793()
            .method_7889(1).method_57349(class_9334.field_54196, new class_10192(class_1304.field_6169)));
    /** NETHERITE_LEGGINGS */
    public static final class_1792 field_22029 = item("netherite_leggings", new class_1792.class_1793()
            .method_7889(1).method_57349(class_9334.field_54196, new class_10192(class_1304.field_6172)));
    /** DIAMOND_BOOTS */
    public static final class_1792 field_8285 = item("diamond_boots", new class_1792.class_1793()
            .method_7889(1).method_57349(class_9334.field_54196, new class_10192(class_1304.field_6166)));
    /** DIAMOND_SWORD */
    public static final class_1792 field_8802 = item("diamond_sword", new class_1792.class_1793().method_7889(1));
    /** BOW */
    public static final class_1792 field_8102 = item("bow", new class_1792.class_1793().method_7889(1));
    /** GOLDEN_PICKAXE */
    public static final class_1792 field_8335 = item("golden_pickaxe", new class_1792.class_1793().method_7889(1));
    /** ENDER_PEARL */
    public static final class_1792 field_8634 = item("ender_pearl", new class_1792.class_1793().method_7889(16));
    /** COOKED_BEEF */
    public static final class_1792 field_8176 = item("cooked_beef", new class_1792.class_1793());
    /** BOOK */
    public static final class_1792 field_8529 = item("book", new class_1792.class_1793());
    /** WRITABLE_BOOK */
    public static final class_1792 field_8674 = item("writable_book", new class_1792.class_1793().method_7889(1));
    /** PAPER */
    public static final class_1792 field_8407 = item("paper", new class_1792.class_1793());
    /** NAME_TAG */
    public static final class_1792 field_8448 = item("name_tag", new class_1792.class_1793());
    /** LIME_DYE */
    public static final class_1792 field_8131 = item("lime_dye", new class_1792.class_1793());
    /** COMPASS */
    public static final class_1792 field_8251 = item("compass", new class_1792.class_1793());
    /** CLOCK */
    public static final class_1792 field_8557 = item("clock", new class_1792.class_1793());
    /** BONE */
    public static final class_1792 field_8606 = item("bone", new class_1792.class_1793());
    /** ARMOR_STAND */
    public static final class_1792 field_8694 = item("armor_stand", new class_1792.class_1793().method_7889(16));
    /** GOLDEN_HORSE_ARMOR */
    public static final class_1792 field_8560 = item("golden_horse_armor", new class_1792.class_1793().method_7889(1));

    /**
     * Items get only the settings written in their fields, so, unlike the game's items, none of
     * them carries food, tool or attribute components: cooked beef and golden apples cannot be
     * eaten, and the sword has no attack damage attributes.
     */
    private static class_1792 item(String id, class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1792(settings));
    }

    /**
     * Each block item wraps a new class_2248 made just for it. The game's block items wrap the
     * block registered for that id, so here no item shares a block with another and no block is
     * looked up from a block registry.
     */
    private static class_1792 block(String id, class_2248 block, class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1747(block, settings));
    }
}
