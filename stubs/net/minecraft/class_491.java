// Stand-in for Minecraft's class_491 (HorseScreen): only the members the mod uses.
package net.minecraft;

/** The window of a ridden animal: saddle and armor slots, an optional chest, the player inventory. */
public class class_491 extends class_465<class_1724> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/horse.png");
    private static final class_2960 SADDLE_SLOT = class_2960.method_60656("container/slot/saddle");
    private static final class_2960 ARMOR_SLOT = class_2960.method_60656("container/slot/horse_armor");

    public class_491(class_1724 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    /**
     * drawBackground: the animal part, the 96 rows of the player inventory part below it, then the
     * frames of the saddle and armor slots.
     */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
        // Both frames always show, and neither the animal nor a chest grid is drawn; Minecraft
        // draws each frame only when the animal can take that item.
        context.method_52706(class_10799.field_56883, SADDLE_SLOT, this.field_2776 + 7, this.field_2800 + 17, 18, 18);
        context.method_52706(class_10799.field_56883, ARMOR_SLOT, this.field_2776 + 7, this.field_2800 + 35, 18, 18);
    }
}
