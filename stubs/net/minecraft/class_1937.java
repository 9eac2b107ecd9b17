// Stand-in for Minecraft's class_1937 (World): only the members the mod uses.
package net.minecraft;

public abstract class class_1937 {
    /** isClient: true for the client's copy of a world. */
    public final boolean field_9236;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public boolean method_8608() {
        return field_9236;
    }
}
