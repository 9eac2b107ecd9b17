// Stand-in for Minecraft's class_9276 (BundleContentsComponent): the stacks a bundle holds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9276 {
    /** DEFAULT: an empty bundle. */
    public static final class_9276 field_49289 = new class_9276(List.of());

    private final List<class_1799> stacks;

    public class_9276(List<class_1799> stacks) {
        List<class_1799> copies = new ArrayList<>();
        for (class_1799 stack : stacks) copies.add(stack.method_7972());
        this.stacks = List.copyOf(copies);
    }

    /** get: a stored stack (the bundle's own, not a copy). */
    public class_1799 method_57422(int index) {
        return stacks.get(index);
    }

    /** size */
    public int method_57426() {
        return stacks.size();
    }

    /** isEmpty */
    public boolean method_57427() {
        return stacks.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9276 other) || other.stacks.size() != stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            if (!class_1799.method_7973(stacks.get(i), other.stacks.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Hashes only each stack's item and count, while the game's bundle also hashes the stacks'
        // components; equal bundles still hash alike.
        for (class_1799 stack : stacks) h = h * 31 + stack.method_7909().hashCode() * 7 + stack.method_7947();
        return h;
    }

    @Override
    public String toString() {
        return "BundleContents" + stacks;
    }
}
