// Stand-in for Minecraft's class_490 (InventoryScreen): only the members the mod uses.
package net.minecraft;

/** The player's own inventory with the 2x2 crafting grid and the recipe book. */
public class class_490 extends RecipeBookScreen<class_1723> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/inventory.png");

    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
        this.field_25267 = 97;
    }

    /** drawForeground: only the crafting title; the inventory has no label of its own. */
    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFF404040, false);
    }

    /** drawBackground */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Minecraft also draws the player's figure beside the armour slots; this stub draws only
        // the panel.
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
    }
}
