// Stand-in for Minecraft's class_5348 (StringVisitable): only the members the mod uses.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Text that can hand its string parts, each with its style, to a visitor. */
public interface class_5348 {

    /** visit(StyledVisitor, Style): parts in order with their contextual style; stops at the first present result. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** The parts concatenated, formatting left out. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, part) -> {
            sb.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** plain */
    static class_5348 method_29430(String string) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                return visitor.accept(style, string);
            }
        };
    }

    /** styled */
    static class_5348 method_29431(String string, class_2583 own) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                return visitor.accept(own.method_27702(style), string);
            }
        };
    }

    /** concat(StringVisitable...) */
    static class_5348 method_29433(class_5348... parts) {
        return method_29432(List.of(parts));
    }

    /** concat(List) */
    static class_5348 method_29432(List<? extends class_5348> parts) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                for (class_5348 part : parts) {
                    Optional<T> result = part.method_27658(visitor, style);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }
        };
    }

    /** StyledVisitor */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
