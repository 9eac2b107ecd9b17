// Stand-in for Minecraft's class_479 (CraftingScreen): only the members the mod uses.
package net.minecraft;

/** The crafting table window with the recipe book (held by RecipeBookScreen). */
public class class_479 extends RecipeBookScreen<class_1714> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/crafting_table.png");

    public class_479(class_1714 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_25267 = 29;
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
