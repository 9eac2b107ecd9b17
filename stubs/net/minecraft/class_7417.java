// Stand-in for Minecraft's class_7417 (TextContent): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** The own content of one node of a text tree (without siblings). */
public interface class_7417 {
    /** visit(StyledVisitor, Style): hands the content's string with the given style to the visitor. */
    default <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        return Optional.empty();
    }
}
