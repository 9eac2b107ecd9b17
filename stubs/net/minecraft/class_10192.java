// Stand-in for Minecraft's class_10192 (EquippableComponent): only the members the mod uses.
package net.minecraft;

/** The equippable component: the equipment slot an item is worn in. */
public record class_10192(class_1304 comp_3174) {
}
