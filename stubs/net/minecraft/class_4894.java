// Stand-in for Minecraft's class_4894 (ForgingScreen): only the members the mod uses.
package net.minecraft;

/** A two-inputs-one-result window (anvil, smithing table) drawn from one texture. */
public abstract class class_4894<T extends class_1703> extends class_465<T> {
    private final class_2960 texture;

    public class_4894(T handler, class_1661 inventory, class_2561 title, class_2960 texture) {
        super(handler, inventory, title);
        this.texture = texture;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_25445();
    }

    /** setup: adds the screen's own widgets. */
    protected void method_25445() {
    }

    /** drawBackground */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Minecraft also draws the invalid-recipe mark after the panel; this stub draws only the
        // panel.
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, texture, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, texture, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
    }
}
