// Stand-in for Minecraft's class_9274 (AttributeModifierSlot): the slot group an attribute modifier applies in.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public enum class_9274 implements Iterable<class_1304> {
    field_49216("ANY", slot -> true),
    field_49217("MAINHAND", slot -> slot == class_1304.field_6173),
    field_49218("OFFHAND", slot -> slot == class_1304.field_6171),
    field_49219("HAND", slot -> slot.method_5925() == class_1304.class_1305.field_6177),
    field_49220("FEET", slot -> slot == class_1304.field_6166),
    field_49221("LEGS", slot -> slot == class_1304.field_6172),
    field_49222("CHEST", slot -> slot == class_1304.field_6174),
    field_49223("HEAD", slot -> slot == class_1304.field_6169),
    /**
     * The game's enum also has a BODY group, which this stub leaves out.
     */
    field_49224("ARMOR", slot -> slot.method_5925() == class_1304.class_1305.field_6178);

    private final String name;
    private final Predicate<class_1304> slots;

    class_9274(String name, Predicate<class_1304> slots) {
        this.name = name;
        this.slots = slots;
    }

    /** matches */
    public boolean method_57286(class_1304 slot) {
        return slots.test(slot);
    }

    /** The equipment slots of the group. */
    @Override
    public Iterator<class_1304> iterator() {
        List<class_1304> list = new ArrayList<>();
        for (class_1304 slot : class_1304.values()) if (slots.test(slot)) list.add(slot);
        return list.iterator();
    }

    @Override
    public String toString() {
        return name;
    }
}
