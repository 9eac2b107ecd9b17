// Stand-in for Minecraft's class_5224 (CharacterVisitor): only the members the mod uses.
package net.minecraft;

/** Receives the characters of an OrderedText; returns false to stop. */
@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
