// Stand-in for Minecraft's class_507 (RecipeBookWidget): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipe book beside the crafting grid. While open on a wide screen it takes the space left
 * of the window, which moves the window right; its tabs hang on its left edge.
 */
public class class_507 implements class_364, class_4068 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/recipe_book.png");
    private static final int TAB_COUNT = 5;
    private final List<class_512> tabButtons = new ArrayList<>();
    private boolean open;
    private boolean narrow;
    private int parentWidth;
    private int parentHeight;
    private boolean focused;

    /** initialize: takes the screen size and lays out the tabs. */
    public void method_2597(int parentWidth, int parentHeight, class_310 client, boolean narrow) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.narrow = narrow;
        tabButtons.clear();
        for (int i = 0; i < TAB_COUNT; i++) {
            tabButtons.add(new class_512(left() - 30, top() + 3 + 27 * i));
        }
    }

    private int left() {
        return (parentWidth - 147) / 2 - (narrow ? 0 : 86);
    }

    private int top() {
        return (parentHeight - 166) / 2;
    }

    /** isOpen */
    public boolean method_2605() {
        return open;
    }

    /** setOpen */
    public void method_2593(boolean open) {
        // Only the flag; Minecraft's also stores the open state in the player's recipe book
        // settings and tells the server.
        this.open = open;
    }

    /** findLeftEdge: where the window starts, right of the book while it is open on a wide screen. */
    public int method_2595(int width, int backgroundWidth) {
        if (open && !narrow) return 177 + (width - backgroundWidth - 200) / 2;
        return (width - backgroundWidth) / 2;
    }

    /** render: the book and its tabs while it is open. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!open) return;
        // Only the panel and tabs; Minecraft also draws the search box, the recipe grid and its
        // page buttons.
        context.method_25290(class_10799.field_56883, TEXTURE, left(), top(), 1.0F, 1.0F, 147, 166, 256, 256);
        for (class_512 tab : tabButtons) {
            tab.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
