// Stand-in for Minecraft's class_156 (Util): only the members the mod uses.
package net.minecraft;

public class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    /** getOperatingSystem */
    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    /** OperatingSystem: opening a link only reports it on standard output. */
    public static class class_158 {
        class_158() {}

        /** open(String) */
        public void method_670(String uri) {
            // The game's Util hands the link to the operating system instead.
            System.out.println("[open-url] " + uri);
        }
    }
}
