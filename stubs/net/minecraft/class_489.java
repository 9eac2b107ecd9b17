// Stand-in for Minecraft's class_489 (AbstractFurnaceScreen): only the members the mod uses.
package net.minecraft;

/** The furnace, smoker and blast furnace window, each drawn from its own texture. */
public abstract class class_489<T extends class_1720> extends class_465<T> {
    private final class_2960 background;

    public class_489(T handler, class_1661 inventory, class_2561 title, class_2960 background) {
        super(handler, inventory, title);
        this.background = background;
    }

    /** drawBackground: the container part, then the 96 rows of the player inventory part below it. */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Only the panel; Minecraft also draws the burning flame and the cooking arrow from the
        // menu's progress.
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, background, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, background, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
    }
}
