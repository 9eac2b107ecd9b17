// Stand-in for Minecraft's class_2378 (Registry): ids and the values registered under them.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Values by id and ids by value, in registration order; a default entry answers unknown lookups. */
public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    private final class_2960 defaultId;

    /** @param defaultId the id whose value stands for "nothing" (air for items), or null */
    public class_2378(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** register: files value under id and returns it. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Only a repeated id is refused. A value registered twice under two ids keeps the later
        // id, while the game refuses duplicate values too.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.idOf.put(value, id);
        return value;
    }

    /** getId: the value's id; an unregistered value gives the default id. */
    public class_2960 method_10221(T value) {
        class_2960 id = idOf.get(value);
        return id != null ? id : defaultId;
    }

    /** getOptionalValue */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** get: the value under id, else the default value. */
    public T method_63535(class_2960 id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    /** containsId */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
