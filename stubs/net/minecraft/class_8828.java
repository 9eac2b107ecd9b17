// Stand-in for Minecraft's class_8828 (PlainTextContent): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** Content that is a fixed string. */
public interface class_8828 extends class_7417 {

    /** Literal */
    record class_2585(String string) implements class_8828 {
        @Override
        public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
            return visitor.accept(style, string);
        }

        @Override
        public String toString() {
            return "literal{" + string + "}";
        }
    }
}
