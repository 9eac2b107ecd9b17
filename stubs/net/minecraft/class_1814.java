// Stand-in for Minecraft's class_1814 (Rarity): the four rarities, named as in the game.
package net.minecraft;

/** A plain class rather than an enum so that name() gives the game's names (COMMON, ...). */
public final class class_1814 {
    /**
     * Unlike the game's enum, these constants have no values(), cannot be used in a switch, and
     * give no text colour per rarity.
     */
    public static final class_1814 field_8906 = new class_1814("COMMON", 0);
    public static final class_1814 field_8907 = new class_1814("UNCOMMON", 1);
    public static final class_1814 field_8903 = new class_1814("RARE", 2);
    public static final class_1814 field_8904 = new class_1814("EPIC", 3);

    private final String name;
    private final int ordinal;

    private class_1814(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    public String name() {
        return name;
    }

    public int ordinal() {
        return ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}
