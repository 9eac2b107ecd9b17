// Stand-in for Minecraft's class_9015 (ScoreHolder): only the members the mod uses.
package net.minecraft;

public interface class_9015 {
    /** getNameForScoreboard */
    String method_5820();

    /** fromName */
    static class_9015 method_55422(String name) {
        return new class_9015() {
            @Override
            public String method_5820() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
