// Stand-in for Minecraft's class_1277 (SimpleInventory): only the members the mod uses.
package net.minecraft;

/** A fixed number of places, each holding a stack. */
public class class_1277 implements class_1263 {
    /** heldStacks */
    public final class_2371<class_1799> field_5828;

    public class_1277(int size) {
        this.field_5828 = class_2371.method_10213(size, class_1799.field_8037);
    }

    public class_1277(class_1799... items) {
        this.field_5828 = class_2371.method_10212(class_1799.field_8037, items);
    }

    @Override
    public int method_5439() {
        return field_5828.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < field_5828.size() ? field_5828.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // The game's SimpleInventory also trims the stack to its stack limit; this stub stores it
        // as given.
        field_5828.set(slot, stack);
        method_5431();
    }

    /** clear */
    public void method_5448() {
        field_5828.clear();
        method_5431();
    }

    @Override
    public String toString() {
        return field_5828.toString();
    }
}
