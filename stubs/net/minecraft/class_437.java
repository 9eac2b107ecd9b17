// Stand-in for Minecraft's class_437 (Screen): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: a title, a size, and the widgets it was built with. Input goes to the children,
 * keys and characters to the focused one.
 */
public abstract class class_437 implements class_364, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_6379> selectables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): takes the size, drops the old widgets and builds new ones. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        clearChildren();
        method_25395(null);
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        clearChildren();
        method_25395(null);
        method_25426();
    }

    private void clearChildren() {
        children.clear();
        drawables.clear();
        selectables.clear();
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        selectables.add(child);
        return child;
    }

    /** addSelectableChild */
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        selectables.add(child);
        return child;
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** getFocused */
    public class_364 method_25399() {
        return focused;
    }

    /** setFocused(element): the old element loses focus, the new one gains it. */
    public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    /** setInitialFocus */
    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    /** isDragging */
    public boolean method_25397() {
        return dragging;
    }

    /** setDragging */
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return focused != null;
    }

    /** renderWithTooltip: the background first, then the screen itself, each on a new layer. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_71048();
        method_25420(context, mouseX, mouseY, delta);
        context.method_71048();
        method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: darkens the game behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No blur is applied here, unlike Minecraft, whose screens blur the world behind them
        // before darkening it.
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** render: every drawable widget in the order it was added. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** The first child that takes the click gets the focus. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                if (click.method_74245() == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(click);
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (focused != null && dragging && click.method_74245() == 0) {
            return focused.method_25403(click, offsetX, offsetY);
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY)
                    && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    /** Escape closes the screen when it allows that; other keys go to the focused child. */
    @Override
    public boolean method_25404(class_11908 input) {
        // 256 = Escape
        if (input.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and the arrow keys never move focus here, unlike Minecraft, where they move it
        // between widgets when the focused child does not take the key.
        return focused != null && focused.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }

    /** tick */
    public void method_25393() {
    }

    /** removed */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** getTooltipFromItem: the stack's basic tooltip as the player sees it. */
    public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
        // Always the basic tooltip with no world context, unlike Minecraft, which passes the
        // client's world and shows the advanced tooltip when that option is on.
        return stack.method_7950(class_1792.class_9635.field_51353, client.field_1724, class_1836.field_41070);
    }
}
