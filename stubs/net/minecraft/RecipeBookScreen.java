// Stand-in for Minecraft's recipe-book screen: the one superclass of the inventory (class_490) and
// the crafting table screen (class_479) that holds their recipe book. The mod never names it, so
// it goes by a plain name here.
package net.minecraft;

public abstract class RecipeBookScreen<T extends class_1703> extends class_465<T> {
    private final class_507 recipeBook = new class_507();

    protected RecipeBookScreen(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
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
}
