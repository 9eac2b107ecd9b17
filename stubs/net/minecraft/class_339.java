// Stand-in for Minecraft's class_339 (ClickableWidget): only the members the mod uses.
package net.minecraft;

import java.util.List;

/** A rectangular widget with a message, position, size, hover and focus state. */
public abstract class class_339 implements class_364, class_4068, class_6379 {
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** x */
    private int field_22760;
    /** y */
    private int field_22761;
    /** message */
    protected class_2561 field_22754;
    /** hovered */
    protected boolean field_22762;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** alpha */
    protected float field_22765 = 1.0F;
    /** focused */
    private boolean field_22756;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.field_22754 = message;
    }

    /** render: updates the hover state, draws the widget while it is visible, and its tooltip while hovered. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // Hover ignores the active scissor here, whereas the game counts a widget as hovered only
        // where the scissor contains the mouse.
        field_22762 = mouseX >= field_22760 && mouseY >= field_22761
                && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
        method_48579(context, mouseX, mouseY, delta);
        // The tooltip is drawn at once, on every hovered frame; the game's tooltip can have a
        // hover delay and is placed by its own positioner.
        if (field_22762 && tooltip != null) {
            context.method_51434(class_310.method_1551().field_1772, List.of(tooltip.message()), mouseX, mouseY);
        }
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** mouseClicked: a left click inside an active, visible widget. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0) return false;
        if (!method_25405(click.comp_4798(), click.comp_4799())) return false;
        // No sound is played here; the game plays the button press sound before onClick.
        method_25348(click, doubled);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() != 0) return false;
        method_25357(click);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() != 0) return false;
        method_25349(click, offsetX, offsetY);
        return true;
    }

    /** onClick */
    public void method_25348(class_11909 click, boolean doubled) {
    }

    /** onRelease */
    public void method_25357(class_11909 click) {
    }

    /** onDrag */
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
    }

    /** isMouseOver */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= field_22760 && mouseY >= field_22761
                && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
    }

    /** isHovered */
    public boolean method_25367() {
        return field_22762;
    }

    @Override
    public void method_25365(boolean focused) {
        this.field_22756 = focused;
    }

    @Override
    public boolean method_25370() {
        return field_22756;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return field_22754;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.field_22754 = message;
    }

    /** getX */
    public int method_46426() {
        return field_22760;
    }

    /** getY */
    public int method_46427() {
        return field_22761;
    }

    /** setX */
    public void method_46421(int x) {
        this.field_22760 = x;
    }

    /** setY */
    public void method_46419(int y) {
        this.field_22761 = y;
    }

    /** getWidth */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight */
    public int method_25364() {
        return field_22759;
    }

    /** setWidth */
    public void method_25358(int width) {
        this.field_22758 = width;
    }

    /** setAlpha */
    public void method_25350(float alpha) {
        this.field_22765 = alpha;
    }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** getTooltip */
    public class_7919 method_51254() {
        return tooltip;
    }

    /** The message color with the widget's alpha; greyed out while inactive. */
    protected int messageColor() {
        int rgb = field_22763 ? 0xFFFFFF : 0xA0A0A0;
        return rgb | Math.round(field_22765 * 255.0F) << 24;
    }

    /** Draws the message centred in the widget, with a shadow. */
    protected void drawMessage(class_332 context, class_327 textRenderer, int color) {
        // Text wider than the widget is centred and spills over both sides: width 100 with 130 px
        // of text gives textX = x - 15; the game scrolls such text within the widget instead.
        int textX = method_46426() + (method_25368() - textRenderer.method_27525(field_22754)) / 2;
        int textY = method_46427() + (method_25364() - 8) / 2;
        context.method_51439(textRenderer, field_22754, textX, textY, color, true);
    }
}
