// Stand-in for Minecraft's class_9279 (NbtComponent): only the members the mod uses.
package net.minecraft;

/** The custom_data component: an NBT compound kept apart from the caller's copy. */
public final class class_9279 {
    /** DEFAULT: empty custom data. */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of: wraps a copy of nbt. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10707());
    }

    /** copyNbt */
    public class_2487 method_57461() {
        return nbt.method_10707();
    }

    /** isEmpty */
    public boolean method_57458() {
        return nbt.method_33133();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
