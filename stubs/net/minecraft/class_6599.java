// Stand-in for Minecraft's class_6599 (KeybindsScreen): only the members the mod uses, and the
// rebinding a player does there: click a binding, press a key (Escape unbinds it).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** The key binding settings, opened over a parent screen that "Done" and Escape return to. */
public class class_6599 extends class_437 {
    /** parent */
    protected final class_437 field_21335;
    /** gameOptions */
    protected final class_315 field_21336;

    public class_6599(class_437 parent, class_315 gameOptions) {
        super(class_2561.method_43471("controls.keybinds.title"));
        this.field_21335 = parent;
        this.field_21336 = gameOptions;
    }

    /** selectedKeyBinding: the binding that takes the next key pressed, or null. */
    private class_304 selected;

    @Override
    protected void method_25426() {
        // Bindings are plain buttons stacked 22 pixels apart from y 32, with no scrolling or reset
        // buttons, unlike the game's scrolling list.
        int y = 32;
        for (class_304 key : field_21336.field_1839) {
            String bound = key == selected ? "> " + key.method_16007().getString() + " <" : key.method_16007().getString();
            method_37063(class_4185.method_46430(class_2561.method_43470(key.method_1431() + ": " + bound), b -> {
                        selected = key;
                        method_41843();
                    })
                    .method_46434(this.field_22789 / 2 - 155, y, 310, 20).method_46431());
            y += 22;
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 27, 200, 20).method_46431());
    }

    /** keyPressed: a selected binding takes the key (Escape: unbound), as the game's list does. */
    @Override
    public boolean method_25404(class_11908 input) {
        // Only keys reach a selected binding here; the game's screen also binds a mouse button
        // clicked while one is selected.
        if (selected == null) return super.method_25404(input);
        int code = input.comp_4795() == GLFW.GLFW_KEY_ESCAPE ? GLFW.GLFW_KEY_UNKNOWN : input.comp_4795();
        selected.method_1422(class_3675.class_307.field_1668.method_1447(code));
        selected = null;
        class_304.method_1426();
        method_41843();
        return true;
    }

    /** close: writes the options and returns to the parent. */
    @Override
    public void method_25419() {
        field_21336.method_1640();
        this.field_22787.method_1507(field_21335);
    }

    /** render: the widgets and the title. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, this.field_22785,
                this.field_22789 / 2 - this.field_22793.method_27525(this.field_22785) / 2, 15, 0xFFFFFFFF, true);
    }
}
