// Stand-in for Minecraft's class_357 (SliderWidget): only the members the mod uses.
package net.minecraft;

/**
 * A slider holding a value from 0 to 1. Clicking or dragging moves it to the mouse, the arrow
 * keys step it; every change is applied and the message updated.
 */
public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    /** The handle is 8 wide, so the track runs from x + 4 to x + width - 4. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (method_25368() - 8));
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Steps whenever the slider is focused; Minecraft first needs Enter or Space to put the
        // slider into keyboard mode before the arrows move it.
        if (!method_25370()) return false;
        // 263 = Left, 262 = Right
        int key = input.comp_4795();
        if (key == 263 || key == 262) {
            float step = key == 263 ? -1.0F : 1.0F;
            setValue(field_22753 + step / (method_25368() - 8));
            return true;
        }
        return false;
    }

    /** renderWidget: track, handle at the value, centred message. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Fully transparent widgets leave no trace.
        if (field_22765 <= 0.0F) return;
        String track = method_25370() ? "widget/slider_highlighted" : "widget/slider";
        context.method_52706(class_10799.field_56883, class_2960.method_60656(track),
                method_46426(), method_46427(), method_25368(), method_25364());
        String handle = field_22762 || method_25370() ? "widget/slider_handle_highlighted" : "widget/slider_handle";
        context.method_52706(class_10799.field_56883, class_2960.method_60656(handle),
                method_46426() + (int) (field_22753 * (method_25368() - 8)), method_46427(), 8, method_25364());
        drawMessage(context, class_310.method_1551().field_1772, messageColor());
    }
}
