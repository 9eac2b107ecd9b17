// Stand-in for Minecraft's class_151 (InvalidIdentifierException): only the members the mod uses.
package net.minecraft;

/** Thrown for an id with characters outside the allowed set. */
public class class_151 extends RuntimeException {
    public class_151(String message) {
        super(message);
    }
}
