// Stand-in for Minecraft's class_4264 (PressableWidget): only the members the mod uses.
package net.minecraft;

/** A widget that is pressed by a left click or by Enter or Space while focused. */
public abstract class class_4264 extends class_339 {

    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        method_25306();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        // 257 = Enter, 32 = Space, 335 = keypad Enter
        int key = input.comp_4795();
        if (key == 257 || key == 32 || key == 335) {
            // No click sound is played here, unlike Minecraft, whose pressable widgets play one
            // before pressing.
            method_25306();
            return true;
        }
        return false;
    }

    /** renderWidget: the button sprite for its state, then the centred message. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Fully transparent widgets leave no trace.
        if (field_22765 <= 0.0F) return;
        String sprite = !field_22763 ? "widget/button_disabled"
                : field_22762 || method_25370() ? "widget/button_highlighted" : "widget/button";
        context.method_52706(class_10799.field_56883, class_2960.method_60656(sprite),
                method_46426(), method_46427(), method_25368(), method_25364());
        drawMessage(context, class_310.method_1551().field_1772, messageColor());
    }
}
