// Stand-in for Minecraft's class_476 (GenericContainerScreen): only the members the mod uses.
package net.minecraft;

/** A chest-like window of 1 to 6 rows above the player inventory. */
public class class_476 extends class_465<class_1707> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/generic_54.png");
    private final int rows;

    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.rows = handler.method_17388();
        this.field_2779 = 114 + rows * 18;
        this.field_25270 = this.field_2779 - 94;
    }

    /** drawBackground: the container rows, then the player inventory part below them. */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int x = (this.field_22789 - this.field_2792) / 2;
        int y = (this.field_22790 - this.field_2779) / 2;
        context.method_25290(class_10799.field_56883, TEXTURE, x, y, 0.0F, 0.0F, this.field_2792, rows * 18 + 17, 256, 256);
        context.method_25290(class_10799.field_56883, TEXTURE, x, y + rows * 18 + 17, 0.0F, 126.0F, this.field_2792, 96, 256, 256);
    }
}
