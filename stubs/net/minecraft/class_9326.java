// Stand-in for Minecraft's class_9326 (ComponentChanges): how a stack's components differ from its item's.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Per type: a set value (present Optional) or a removal (empty Optional); untouched types are absent. */
public final class class_9326 {
    /** EMPTY */
    public static final class_9326 field_49588 = new class_9326(Map.of());

    private final Map<class_9331<?>, Optional<?>> changes;

    class_9326(Map<class_9331<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    /** get: null when the type is unchanged, empty when it was removed, else the new value. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> method_57845(class_9331<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    /** isEmpty */
    public boolean method_57848() {
        return changes.isEmpty();
    }

    /** size */
    public int method_57846() {
        return changes.size();
    }

    Map<class_9331<?>, Optional<?>> entries() {
        return changes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9326 other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<class_9331<?>, Optional<?>> e : changes.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            if (e.getValue().isPresent()) sb.append(e.getKey()).append("=>").append(e.getValue().get());
            else sb.append('!').append(e.getKey());
        }
        return sb.append('}').toString();
    }
}
