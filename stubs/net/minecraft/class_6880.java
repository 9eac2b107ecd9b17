// Stand-in for Minecraft's class_6880 (RegistryEntry): a registered value together with its id.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** getIdAsString */
    String method_55840();

    /** Reference: an entry known by its id. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2960 id;
        private final T value;

        public class_6883(class_2960 id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public String method_55840() {
            return id.toString();
        }

        @Override
        public String toString() {
            // Prints the bare id, where the game's Reference prints its registry key, which also
            // names the registry.
            return "Reference{" + id + "=" + value + "}";
        }
    }
}
