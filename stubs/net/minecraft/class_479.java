// Stand-in for Minecraft's class_479 (CraftingScreen): only the members the mod uses.
package net.minecraft;

/** The crafting table window with the recipe book. */
public class class_479 extends class_465<class_1714> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/crafting_table.png");
    private final class_507 recipeBook = new class_507();

    public class_479(class_1714 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_25267 = 29;
    }

    /** init: the recipe book decides where the window starts. */
    @Override
    protected void method_25426() {
        super.method_25426();
        recipeBook.method_2597(this.field_22789, this.field_22790, this.field_22787, this.field_22789 < 379);
        this.field_2776 = recipeBook.method_2595(this.field_22789, this.field_2792);
    }

    /** render: the recipe book under the window contents. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        recipeBook.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** drawBackground */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
    }
}
