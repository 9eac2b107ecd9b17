// Stand-in for Minecraft's class_1322 (EntityAttributeModifier): only the members the mod uses.
package net.minecraft;

/** One change to an attribute: its id, amount and how the amount is applied. */
public record class_1322(class_2960 comp_2447, double comp_2449, class_1322.class_1323 comp_2450) {

    /**
     * Operation. A plain class rather than an enum so that name() gives the game's names; the
     * ordinals follow the game's order.
     */
    public static final class class_1323 {
        /** ADD_VALUE */
        public static final class_1323 field_6328 = new class_1323("ADD_VALUE", 0);
        /** ADD_MULTIPLIED_BASE */
        public static final class_1323 field_6330 = new class_1323("ADD_MULTIPLIED_BASE", 1);
        /** ADD_MULTIPLIED_TOTAL */
        public static final class_1323 field_6331 = new class_1323("ADD_MULTIPLIED_TOTAL", 2);

        private final String name;
        private final int ordinal;

        private class_1323(String name, int ordinal) {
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
}
