// Stand-in for Minecraft's class_465 (HandledScreen): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen over a container menu: a window of backgroundWidth x backgroundHeight centred on the
 * screen at (x, y), the menu's slots drawn inside it, and clicks on slots sent to the server
 * through the interaction manager.
 */
public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    /** playerInventoryTitle */
    protected final class_2561 field_29347;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** titleX */
    protected int field_25267;
    /** titleY */
    protected int field_25268;
    /** playerInventoryTitleX */
    protected int field_25269;
    /** playerInventoryTitleY */
    protected int field_25270;
    /** x */
    protected int field_2776;
    /** y */
    protected int field_2800;
    /** focusedSlot: the slot under the mouse in the last frame */
    protected class_1735 field_2787;

    private boolean cursorDragging;
    private int heldButton;
    private final List<class_1735> cursorDragSlots = new ArrayList<>();

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25267 = 8;
        this.field_25268 = 6;
        this.field_25269 = 8;
        this.field_25270 = this.field_2779 - 94;
    }

    /** getScreenHandler */
    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    /** renderBackground: the darkening, then the window's own background. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** render: widgets, slots with the hovered one highlighted, labels, the carried stack, the tooltip. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            if (!slot.method_7682()) continue;
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                context.method_51427(stack, sx, sy);
                context.method_51431(field_22793, stack, sx, sy);
            }
            if (isPointOverSlot(slot, mouseX, mouseY)) {
                field_2787 = slot;
                context.method_25294(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
            }
        }
        context.method_51448().pushMatrix();
        context.method_51448().translate(field_2776, field_2800);
        method_2388(context, mouseX, mouseY);
        context.method_51448().popMatrix();
        class_1799 cursor = field_2797.method_34255();
        if (!cursor.method_7960()) {
            context.method_51427(cursor, mouseX - 8, mouseY - 8);
            context.method_51431(field_22793, cursor, mouseX - 8, mouseY - 8);
        } else if (field_2787 != null && field_2787.method_7681()) {
            context.method_51446(field_22793, field_2787.method_7677(), mouseX, mouseY);
        }
    }

    /** drawForeground: the title and the inventory label, in window coordinates. */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    private boolean isPointOverSlot(class_1735 slot, double mouseX, double mouseY) {
        double px = mouseX - field_2776;
        double py = mouseY - field_2800;
        return px >= slot.field_7873 - 1 && px < slot.field_7873 + 16 + 1
                && py >= slot.field_7872 - 1 && py < slot.field_7872 + 16 + 1;
    }

    private class_1735 getSlotAt(double mouseX, double mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            if (slot.method_7682() && isPointOverSlot(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    private boolean isClickOutsideBounds(double mouseX, double mouseY) {
        return mouseX < field_2776 || mouseY < field_2800
                || mouseX >= field_2776 + field_2792 || mouseY >= field_2800 + field_2779;
    }

    /**
     * mouseClicked: widgets first. On a slot, shift quick-moves, a double click collects, and a
     * left or right click with a carried stack starts a drag that the release finishes; any other
     * click picks up at once. A click outside the window drops the carried stack.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        int button = click.method_74245();
        class_1735 slot = getSlotAt(click.comp_4798(), click.comp_4799());
        boolean outside = slot == null && isClickOutsideBounds(click.comp_4798(), click.comp_4799());
        if (slot == null && !outside) return true;
        int slotId = slot != null ? slot.field_7874 : -999;
        boolean carrying = !field_2797.method_34255().method_7960();
        if (slot != null && click.method_74239() && button == 0) {
            method_2383(slot, slotId, button, class_1713.field_7794);
        } else if (slot != null && doubled && button == 0) {
            method_2383(slot, slotId, button, class_1713.field_7793);
        } else if (slot != null && carrying && (button == 0 || button == 1)) {
            cursorDragging = true;
            heldButton = button;
            cursorDragSlots.clear();
            cursorDragSlots.add(slot);
        } else if (button == 2) {
            // The middle button is fixed here, unlike Minecraft, which clones on whatever button
            // the pick-block binding uses.
            method_2383(slot, slotId, button, class_1713.field_7796);
        } else {
            method_2383(slot, slotId, button, class_1713.field_7790);
        }
        return true;
    }

    /** mouseDragged: while dragging a carried stack, each slot that can take it joins the drag. */
    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (super.method_25403(click, offsetX, offsetY)) return true;
        if (!cursorDragging || click.method_74245() != heldButton) return false;
        class_1735 slot = getSlotAt(click.comp_4798(), click.comp_4799());
        class_1799 cursor = field_2797.method_34255();
        // Only the item match and the remaining count are checked here, unlike Minecraft, which
        // also asks the slot and the menu whether the carried stack may go in.
        if (slot != null && !cursorDragSlots.contains(slot)
                && (!slot.method_7681() || class_1799.method_31577(slot.method_7677(), cursor))
                && cursor.method_7947() > cursorDragSlots.size()) {
            cursorDragSlots.add(slot);
        }
        return true;
    }

    /**
     * mouseReleased: a drag over one slot is a plain click on it; over several slots it spreads
     * the carried stack (left: evenly, right: one each).
     */
    @Override
    public boolean method_25406(class_11909 click) {
        if (super.method_25406(click)) return true;
        if (!cursorDragging || click.method_74245() != heldButton) return false;
        cursorDragging = false;
        if (cursorDragSlots.size() == 1) {
            class_1735 slot = cursorDragSlots.get(0);
            method_2383(slot, slot.field_7874, heldButton, class_1713.field_7790);
        } else if (cursorDragSlots.size() > 1) {
            method_2383(null, -999, class_1703.method_7591(0, heldButton), class_1713.field_7789);
            for (class_1735 slot : cursorDragSlots) {
                method_2383(slot, slot.field_7874, class_1703.method_7591(1, heldButton), class_1713.field_7789);
            }
            method_2383(null, -999, class_1703.method_7591(2, heldButton), class_1713.field_7789);
        }
        cursorDragSlots.clear();
        return true;
    }

    /**
     * keyPressed: Escape and E close, 1 to 9 swap the hovered slot with that hotbar slot, Q
     * throws one item from it (the whole stack with control).
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) return true;
        int key = input.comp_4795();
        // 69 = E
        if (key == 69) {
            method_25419();
            return true;
        }
        if (field_2787 == null) return false;
        // 49..57 = 1..9
        if (key >= 49 && key <= 57) {
            method_2383(field_2787, field_2787.field_7874, key - 49, class_1713.field_7791);
            return true;
        }
        // 81 = Q
        if (key == 81 && field_2787.method_7681()) {
            method_2383(field_2787, field_2787.field_7874, input.method_74240() ? 1 : 0, class_1713.field_7795);
            return true;
        }
        return false;
    }

    /** onMouseClick: the click goes to the server through the interaction manager. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) slotId = slot.field_7874;
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** close: the player leaves the menu, then the screen closes. */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
