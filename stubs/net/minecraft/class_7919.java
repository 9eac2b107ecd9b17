// Stand-in for Minecraft's class_7919 (Tooltip): only the members the mod uses.
package net.minecraft;

/** A widget's hover tooltip; message() returns its text. */
public class class_7919 {
    private final class_2561 message;

    private class_7919(class_2561 message) {
        this.message = message;
    }

    /** of(Text) */
    public static class_7919 method_47407(class_2561 message) {
        return new class_7919(message);
    }

    public class_2561 message() {
        return message;
    }
}
