// Stand-in for Minecraft's class_2561 (Text): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A text tree node: own content and style, then its siblings, which inherit the style. */
public interface class_2561 extends class_5348 {

    /** getContent */
    class_7417 method_10851();

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();

    /** copy: same content, style and siblings in a new mutable node. */
    default class_5250 method_27661() {
        return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
    }

    @Override
    default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        Optional<T> result = method_10851().method_27660(visitor, own);
        if (result.isPresent()) return result;
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /** literal */
    static class_5250 method_43470(String string) {
        return new class_5250(new class_8828.class_2585(string), new ArrayList<>(), class_2583.field_24360);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key), new ArrayList<>(), class_2583.field_24360);
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }
}
