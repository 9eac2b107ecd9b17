// Stand-in for Minecraft's class_5250 (MutableText): only the members the mod uses.
package net.minecraft;

import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** A text node whose style and siblings can be changed; the changing methods return this. */
public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /** fillStyle: the given style's entries win, unset ones keep this text's. */
    public class_5250 method_27696(class_2583 styleOverride) {
        return method_10862(styleOverride.method_27702(style));
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        class_2583 s = style;
        for (class_124 f : formattings) s = s.method_27706(f);
        return method_10862(s);
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style)
                && t.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, style, siblings);
    }

    /**
     * The game's MutableText puts style and siblings in a single bracket, separated by ", "; this
     * stub gives each its own bracket.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(content));
        if (!style.equals(class_2583.field_24360)) sb.append("[style=").append(style).append(']');
        if (!siblings.isEmpty()) sb.append("[siblings=").append(siblings).append(']');
        return sb.toString();
    }
}
