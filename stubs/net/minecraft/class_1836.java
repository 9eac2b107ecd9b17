// Stand-in for Minecraft's class_1836 (TooltipType): basic or advanced (F3+H) tooltips.
package net.minecraft;

public interface class_1836 {
    /** BASIC */
    class_1837 field_41070 = new class_1837(false, false);
    /** ADVANCED */
    class_1837 field_41071 = new class_1837(true, false);

    /** isAdvanced: show the item id under the lines. */
    boolean method_8035();

    /** isCreative */
    boolean method_47370();

    /** Default */
    final class class_1837 implements class_1836 {
        /**
         * Unlike the game's record, two instances with the same flags are not equal, because
         * equals is not overridden.
         */
        private final boolean advanced;
        private final boolean creative;

        public class_1837(boolean advanced, boolean creative) {
            this.advanced = advanced;
            this.creative = creative;
        }

        @Override
        public boolean method_8035() {
            return advanced;
        }

        @Override
        public boolean method_47370() {
            return creative;
        }
    }
}
