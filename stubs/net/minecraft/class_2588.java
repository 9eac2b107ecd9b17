// Stand-in for Minecraft's class_2588 (TranslatableTextContent): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** Content that is a translation key, shown as the current language's translation or the key. */
public class class_2588 implements class_7417 {
    private final String key;

    public class_2588(String key) {
        this.key = key;
    }

    /** getKey */
    public String method_11022() {
        return key;
    }

    @Override
    public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        // The whole translation is visited as one piece, with no arguments filled in. Minecraft's
        // translatable content splits the translation at its %s placeholders and visits each
        // argument in its place.
        return visitor.accept(style, class_2477.method_10517().method_48307(key));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'}";
    }
}
