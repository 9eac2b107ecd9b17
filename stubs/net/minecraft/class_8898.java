// Stand-in for Minecraft's class_8898 (CrafterScreen): only the members the mod uses.
package net.minecraft;

public class class_8898 extends class_465<class_8881> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/crafter.png");

    public class_8898(class_8881 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    /** drawBackground: the container part, then the 96 rows of the player inventory part below it. */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Only the plain texture is drawn; the game's screen also marks disabled slots and the
        // powered arrow.
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 256, 256);
        context.method_25302(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 256, 256);
    }
}
