// Stand-in for Minecraft's class_9334 (DataComponentTypes): only the members the mod uses.
package net.minecraft;

/**
 * Each type here is only an id string, unregistered and without a codec, unlike the game, where
 * these types are registered and can be serialized.
 */
public class class_9334 {
    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    /** ITEM_NAME */
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name");
    /** LORE */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    /** ENCHANTMENTS */
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
    /** ATTRIBUTE_MODIFIERS */
    public static final class_9331<class_9285> field_49636 = new class_9331<>("minecraft:attribute_modifiers");
    /** CUSTOM_MODEL_DATA */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
    /** ENCHANTMENT_GLINT_OVERRIDE */
    public static final class_9331<Boolean> field_49641 = new class_9331<>("minecraft:enchantment_glint_override");
    /** STORED_ENCHANTMENTS */
    public static final class_9331<class_9304> field_49643 = new class_9331<>("minecraft:stored_enchantments");
    /** BUNDLE_CONTENTS */
    public static final class_9331<class_9276> field_49650 = new class_9331<>("minecraft:bundle_contents");
    /** CONTAINER */
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
    /** ITEM_MODEL */
    public static final class_9331<class_2960> field_54199 = new class_9331<>("minecraft:item_model");
    /** EQUIPPABLE */
    public static final class_9331<class_10192> field_54196 = new class_9331<>("minecraft:equippable");
}
