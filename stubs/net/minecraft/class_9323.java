// Stand-in for Minecraft's class_9323 (ComponentMap): component values by component type.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A read-only set of components. */
public interface class_9323 {
    /** EMPTY */
    class_9323 field_49584 = method_57827().method_57838();

    /** get: the value, or null when the type is absent. */
    <T> T method_58694(class_9331<? extends T> type);

    /** getTypes */
    Set<class_9331<?>> method_57831();

    /** contains */
    default boolean method_57832(class_9331<?> type) {
        return method_58694(type) != null;
    }

    /** getOrDefault */
    default <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    /** size */
    default int method_57837() {
        return method_57831().size();
    }

    /** builder */
    static class_9324 method_57827() {
        return new class_9324();
    }

    /** ComponentMap.Builder */
    final class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        class_9324() {
        }

        /** add: a null value leaves the type out. */
        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        /** addAll */
        public class_9324 method_57839(class_9323 components) {
            for (class_9331<?> type : components.method_57831()) values.put(type, components.method_58694(type));
            return this;
        }

        /** build */
        public class_9323 method_57838() {
            Map<class_9331<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            // The built map keeps Object's identity equals and hashCode, so two maps built from
            // the same entries are unequal, while the game's built map compares its entries.
            return new class_9323() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T method_58694(class_9331<? extends T> type) {
                    return (T) copy.get(type);
                }

                @Override
                public Set<class_9331<?>> method_57831() {
                    return copy.keySet();
                }

                @Override
                public String toString() {
                    return copy.toString();
                }
            };
        }
    }
}
