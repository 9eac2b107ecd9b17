// Stand-in for Minecraft's class_9335 (MergedComponentMap): an item's default components plus a stack's changes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The components a stack has: its item's defaults, overridden or removed by its own changes. */
public final class class_9335 implements class_9323 {
    private final class_9323 base;
    private final Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();

    public class_9335(class_9323 base) {
        this.base = base;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        Optional<?> changed = changes.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return base.method_58694(type);
    }

    @Override
    public Set<class_9331<?>> method_57831() {
        Set<class_9331<?>> types = new LinkedHashSet<>(base.method_57831());
        for (Map.Entry<class_9331<?>, Optional<?>> e : changes.entrySet()) {
            if (e.getValue().isPresent()) types.add(e.getKey());
            else types.remove(e.getKey());
        }
        return types;
    }

    /** set: returns the value it replaces. A value equal to the default drops the change. */
    public <T> T method_57938(class_9331<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) method_58694(type);
        if (value == null) {
            method_57939(type);
            return previous;
        }
        if (value.equals(base.method_58694(type))) changes.remove(type);
        else changes.put(type, Optional.of(value));
        return previous;
    }

    /** remove: returns the value it removes. A type the item does not have just loses its change. */
    public <T> T method_57939(class_9331<? extends T> type) {
        T previous = method_58694(type);
        if (base.method_58694(type) != null) changes.put(type, Optional.empty());
        else changes.remove(type);
        return previous;
    }

    /** setChanges: replaces all changes. */
    public void method_57936(class_9326 newChanges) {
        changes.clear();
        changes.putAll(newChanges.entries());
    }

    /** getChanges */
    public class_9326 method_57940() {
        return new class_9326(changes);
    }

    /** copy */
    public class_9335 method_57941() {
        class_9335 copy = new class_9335(base);
        copy.changes.putAll(changes);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9335 other)) return false;
        return base.equals(other.base) && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return base.hashCode() * 31 + changes.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (class_9331<?> type : method_57831()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append(type).append("=>").append((Object) method_58694(type));
        }
        return sb.append('}').toString();
    }
}
