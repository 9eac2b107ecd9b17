// Stand-in for Minecraft's class_1269 (ActionResult): only the members the mod uses.
package net.minecraft;

public interface class_1269 {
    /** SUCCESS */
    class_1269 field_5812 = new Named("SUCCESS");
    /** PASS */
    class_1269 field_5811 = new Named("PASS");
    /** FAIL */
    class_1269 field_5814 = new Named("FAIL");

    /** A result known by its name. */
    record Named(String name) implements class_1269 {
        @Override
        public String toString() {
            return name;
        }
    }
}
