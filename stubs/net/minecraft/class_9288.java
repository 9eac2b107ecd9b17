// Stand-in for Minecraft's class_9288 (ContainerComponent): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The container component: a block item's stored slots, in order (empty places kept). */
public final class class_9288 {
    /** DEFAULT: no contents. */
    public static final class_9288 field_49334 = new class_9288(List.of());

    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    /** fromStacks: copies of the stacks, trailing empty places left out. */
    public static class_9288 method_57493(List<class_1799> stacks) {
        // Any number of stacks is kept here; the game's component refuses more than 256.
        int end = stacks.size();
        while (end > 0 && stacks.get(end - 1).method_7960()) end--;
        List<class_1799> copies = new ArrayList<>(end);
        for (int i = 0; i < end; i++) copies.add(stacks.get(i).method_7972());
        return new class_9288(List.copyOf(copies));
    }

    /** copyTo: fills list place by place with copies; places beyond the contents become empty. */
    public void method_57492(class_2371<class_1799> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, i < stacks.size() ? stacks.get(i).method_7972() : class_1799.field_8037);
        }
    }

    /** iterateNonEmpty: the stored stacks that are not empty, in order. */
    public Iterable<class_1799> method_59715() {
        List<class_1799> nonEmpty = new ArrayList<>();
        for (class_1799 stack : stacks) if (!stack.method_7960()) nonEmpty.add(stack);
        return nonEmpty;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9288 other) || other.stacks.size() != stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 a = stacks.get(i), b = other.stacks.get(i);
            if (a.method_7947() != b.method_7947() || !class_1799.method_31577(a, b)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (class_1799 stack : stacks) h = h * 31 + stack.method_7909().hashCode() * 7 + stack.method_7947();
        return h;
    }

    @Override
    public String toString() {
        return "ContainerComponent" + stacks;
    }
}
