// Stand-in for Minecraft's class_266 (ScoreboardObjective): only the members the mod uses.
package net.minecraft;

public class class_266 {
    private final String name;
    private final class_2561 displayName;

    class_266(String name, class_2561 displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /** getName */
    public String method_1113() {
        return name;
    }

    /** getDisplayName */
    public class_2561 method_1114() {
        return displayName;
    }
}
