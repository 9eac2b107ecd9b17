// Stand-in for Minecraft's class_9331 (ComponentType): a kind of item component, known by its id.
package net.minecraft;

/** One kind of data component whose values are of type T; printed as its id. */
public final class class_9331<T> {
    private final String id;

    class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
