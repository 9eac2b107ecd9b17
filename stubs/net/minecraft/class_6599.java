// Stand-in for Minecraft's class_6599 (KeybindsScreen): only the members the mod uses.
package net.minecraft;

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

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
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
