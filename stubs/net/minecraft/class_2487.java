// Stand-in for Minecraft's class_2487 (NbtCompound): named NBT values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** NBT values by key, kept in insertion order; toString gives SNBT such as {a:"x",b:[...]}. */
public class class_2487 implements class_2520 {
    /**
     * Keys come out in insertion order here; the game keeps entries in a hash map, so its order
     * can differ.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** put: returns the element it replaces, or null. */
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    /** putString */
    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    /** get */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** getKeys */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** isEmpty */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** getString: the text under key, empty when it is missing or not a string. */
    public Optional<String> method_10558(String key) {
        class_2520 element = entries.get(key);
        return element == null ? Optional.empty() : element.method_68658();
    }

    /** getString(key, fallback) */
    public String method_68564(String key, String fallback) {
        return method_10558(key).orElse(fallback);
    }

    /** getCompoundOrEmpty: the compound under key, else a new empty one. */
    public class_2487 method_68568(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** getListOrEmpty: the list under key, else a new empty one. */
    public class_2499 method_68569(String key) {
        return entries.get(key) instanceof class_2499 list ? list : new class_2499();
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        for (Map.Entry<String, class_2520> e : entries.entrySet()) copy.entries.put(e.getKey(), e.getValue().method_10707());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            String key = e.getKey();
            sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : class_2519.method_10706(key));
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
