// Stand-in for Minecraft's class_492 (MerchantScreen): only the members the mod uses.
package net.minecraft;

/**
 * The villager trading window: seven trade buttons on the left, scrolled through the offer
 * list; pressing one selects that offer.
 */
public class class_492 extends class_465<class_1728> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/villager.png");
    private static final int VISIBLE_OFFERS = 7;
    /** selectedIndex */
    private int field_19161;
    /** offers: the trade buttons, top to bottom */
    private final class_493[] field_19162 = new class_493[VISIBLE_OFFERS];
    /** indexStartOffset: the offer shown on the first button */
    private int field_19163;

    public class_492(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = 276;
        this.field_25269 = 107;
    }

    /** syncRecipeIndex: tells the menu which offer is selected. */
    private void method_2496() {
        // Only sets the menu's index; Minecraft's also moves the offer's items into the trade
        // slots and sends the choice to the server.
        this.field_2797.method_7650(this.field_19161);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int y = this.field_2800 + 16 + 2;
        for (int i = 0; i < VISIBLE_OFFERS; i++) {
            field_19162[i] = method_37063(new class_493(this.field_2776 + 5, y, i, button -> {
                if (button instanceof class_493 page) {
                    this.field_19161 = page.index + this.field_19163;
                    method_2496();
                }
            }));
            y += 20;
        }
    }

    /** mouseScrolled: moves the list by one offer per step within the offers. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        int max = Math.max(0, this.field_2797.method_17438().size() - VISIBLE_OFFERS);
        this.field_19163 = Math.max(0, Math.min(max, this.field_19163 - (int) Math.signum(verticalAmount)));
        return true;
    }

    /** render: only buttons with an offer are shown; each shows its costs and result. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_1916 offers = this.field_2797.method_17438();
        for (class_493 button : field_19162) {
            if (button != null) button.field_22764 = button.index + this.field_19163 < offers.size();
        }
        super.method_25394(context, mouseX, mouseY, delta);
        // Only the items with their counts; Minecraft also shows discounted prices, a mark on
        // sold-out offers and the scroll bar.
        for (class_493 button : field_19162) {
            if (button == null || !button.field_22764) continue;
            class_1914 offer = offers.get(button.index + this.field_19163);
            int bx = button.method_46426();
            int by = button.method_46427() + 2;
            context.method_51427(offer.method_19272(), bx + 5, by);
            context.method_51431(this.field_22793, offer.method_19272(), bx + 5, by);
            if (!offer.method_8247().method_7960()) {
                context.method_51427(offer.method_8247(), bx + 35, by);
                context.method_51431(this.field_22793, offer.method_8247(), bx + 35, by);
            }
            context.method_51427(offer.method_8250(), bx + 68, by);
            context.method_51431(this.field_22793, offer.method_8250(), bx + 68, by);
        }
    }

    /** drawBackground */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int top = this.field_2779 - 96;
        context.method_25290(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, top, 512, 256);
        context.method_25302(class_10799.field_56883, TEXTURE, this.field_2776, this.field_2800 + top, 0.0F, top,
                this.field_2792, 96, this.field_2792, 96, 512, 256);
    }

    /** WidgetButtonPage: a trade button that knows its row. */
    class class_493 extends class_4185 {
        final int index;

        class_493(int x, int y, int index, class_4241 onPress) {
            super(x, y, 88, 20, class_2561.method_43473(), onPress);
            this.index = index;
        }
    }
}
