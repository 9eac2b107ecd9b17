// Stand-in for Minecraft's class_471 (AnvilScreen): only the members the mod uses.
package net.minecraft;

/**
 * The anvil window. Its name field shows the name of the item in the first slot; each edit is
 * sent to the server as the new name.
 */
public class class_471 extends class_4894<class_1706> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/anvil.png");
    /** nameField */
    private class_342 field_2821;
    private class_1799 shownStack = class_1799.field_8037;
    private String sentName = "";

    public class_471(class_1706 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title, TEXTURE);
        this.field_25267 = 60;
    }

    /** setup: the name field, focused, filled from the first slot. */
    @Override
    protected void method_25445() {
        field_2821 = new class_342(this.field_22793, this.field_2776 + 62, this.field_2800 + 24, 103, 12,
                class_2561.method_43471("container.repair"));
        field_2821.method_1858(false);
        field_2821.method_1880(50);
        field_2821.method_1863(this::method_2403);
        method_25429(field_2821);
        method_48265(field_2821);
        showStack(this.field_2797.method_7611(0).method_7677());
    }

    /** The name field follows the item in the first slot: its name, editable only with an item. */
    private void showStack(class_1799 stack) {
        shownStack = stack;
        field_2821.method_1852(stack.method_7960() ? "" : stack.method_7964().getString());
        field_2821.method_1888(!stack.method_7960());
    }

    /** tick: picks up an item the server put into the first slot since. */
    @Override
    public void method_25393() {
        super.method_25393();
        class_1799 stack = this.field_2797.method_7611(0).method_7677();
        if (field_2821 != null && stack != shownStack) showStack(stack);
    }

    /** onRenamed: the item's own name counts as no new name; a change is sent to the server. */
    private void method_2403(String name) {
        class_1799 stack = this.field_2797.method_7611(0).method_7677();
        if (stack.method_7960()) return;
        String newName = stack.method_58694(class_9334.field_49631) == null
                && name.equals(stack.method_7964().getString()) ? "" : name;
        // The menu's own new name is never set here, unlike Minecraft, which hands the name to the
        // menu first and sends the packet only when the menu reports a change.
        if (newName.equals(sentName)) return;
        sentName = newName;
        this.field_22787.method_1562().method_52787(new class_2855(newName));
    }

    /** keyPressed: Escape closes; while the name field is being edited it takes every other key. */
    @Override
    public boolean method_25404(class_11908 input) {
        // 256 = Escape
        if (input.comp_4795() == 256) return super.method_25404(input);
        if (field_2821.method_25404(input)) return true;
        if (field_2821.method_20315()) return true;
        return super.method_25404(input);
    }

    /** render: the window, then the name field over it. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_2821.method_25394(context, mouseX, mouseY, delta);
    }

    /** drawBackground: the anvil, then the name field's frame. */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        super.method_2389(context, delta, mouseX, mouseY);
        String frame = this.field_2797.method_7611(0).method_7681() ? "container/anvil/text_field" : "container/anvil/text_field_disabled";
        context.method_52706(class_10799.field_56883, class_2960.method_60656(frame),
                this.field_2776 + 59, this.field_2800 + 20, 110, 16);
    }
}
