// Stand-in for Minecraft's class_9692 (ArmorSlot): a player inventory place for one piece of armor.
package net.minecraft;

/** Takes only items worn in its equipment slot, one at a time. */
public class class_9692 extends class_1735 {
    private final class_1304 equipmentSlot;

    public class_9692(class_1263 inventory, class_1304 equipmentSlot, int index, int x, int y) {
        super(inventory, index, x, y);
        this.equipmentSlot = equipmentSlot;
    }

    @Override
    public int method_7675() {
        return 1;
    }

    /** canInsert: the stack's equippable component names this slot. */
    @Override
    public boolean method_7680(class_1799 stack) {
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        return equippable != null && equippable.comp_3174() == equipmentSlot;
    }
}
