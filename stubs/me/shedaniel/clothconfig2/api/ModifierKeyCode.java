// Stand-in for Cloth Config's ModifierKeyCode: a hotkey, a key plus modifiers.
package me.shedaniel.clothconfig2.api;

import net.minecraft.class_3675;

public final class ModifierKeyCode {
    /** The key; null while unbound. */
    private class_3675.class_306 keyCode;
    private Modifier modifier = Modifier.of(false, false, false);

    public class_3675.class_306 getKeyCode() {
        return keyCode;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public ModifierKeyCode setKeyCodeAndModifier(class_3675.class_306 keyCode, Modifier modifier) {
        this.keyCode = keyCode;
        this.modifier = modifier;
        return this;
    }
}
