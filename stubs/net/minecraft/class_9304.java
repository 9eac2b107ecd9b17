// Stand-in for Minecraft's class_9304 (ItemEnchantmentsComponent): enchantment levels by enchantment id.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The enchantments on a stack (or stored in a book), each with its level. */
public final class class_9304 {
    /** DEFAULT: no enchantments. */
    public static final class_9304 field_49385 = new class_9304(Map.of());

    /**
     * Levels are keyed by id here; the game keys them by registry entry, so its getLevel takes an
     * entry.
     */
    private final Map<class_2960, Integer> levels;

    public class_9304(Map<class_2960, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    /** getLevel: 0 when absent. */
    public int method_57536(class_2960 enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    /** isEmpty */
    public boolean method_57543() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{enchantments=" + levels + "}";
    }
}
