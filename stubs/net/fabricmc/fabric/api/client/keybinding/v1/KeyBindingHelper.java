// Stand-in for Fabric API's KeyBindingHelper: keeps the key bindings mods register, for the game options to list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> KEY_BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {}

    public static synchronized class_304 registerKeyBinding(class_304 keyBinding) {
        if (KEY_BINDINGS.contains(keyBinding)) throw new IllegalArgumentException("Key binding registered twice: " + keyBinding.method_1431());
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    /** The key the binding is currently bound to. */
    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return class_3675.method_15981(keyBinding.method_1428());
    }

    /** Every registered binding in registration order; the game options append these to their key list. */
    public static synchronized List<class_304> getKeyBindings() {
        return Collections.unmodifiableList(new ArrayList<>(KEY_BINDINGS));
    }
}
