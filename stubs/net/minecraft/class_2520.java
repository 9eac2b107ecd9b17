// Stand-in for Minecraft's class_2520 (NbtElement): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** One NBT value; toString gives its SNBT text. */
public interface class_2520 {
    /** copy */
    class_2520 method_10707();

    /** asString: the text of a string element; empty for any other kind. */
    default Optional<String> method_68658() {
        return Optional.empty();
    }
}
