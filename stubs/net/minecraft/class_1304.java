// Stand-in for Minecraft's class_1304 (EquipmentSlot): only the members the mod uses.
package net.minecraft;

/** Where an entity wears or holds an item. */
public enum class_1304 {
    field_6173("MAINHAND", class_1305.field_6177, 0),
    field_6171("OFFHAND", class_1305.field_6177, 1),
    field_6166("FEET", class_1305.field_6178, 0),
    field_6172("LEGS", class_1305.field_6178, 1),
    field_6174("CHEST", class_1305.field_6178, 2),
    field_6169("HEAD", class_1305.field_6178, 3);

    private final String name;
    private final class_1305 type;
    private final int entityId;

    class_1304(String name, class_1305 type, int entityId) {
        this.name = name;
        this.type = type;
        this.entityId = entityId;
    }

    /** getType */
    public class_1305 method_5925() {
        return type;
    }

    /** getEntitySlotId: index within its type (feet 0 .. head 3; main hand 0, off hand 1). */
    public int method_5927() {
        return entityId;
    }

    /** The game's name for the slot. */
    @Override
    public String toString() {
        return name;
    }

    /** Type */
    public enum class_1305 {
        /** HAND */
        field_6177,
        /** HUMANOID_ARMOR */
        field_6178
    }
}
