// Stand-in for Minecraft's class_342 (TextFieldWidget): only the members the mod uses.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A one-line text box: text, cursor, maximum length, change listener and an editable flag.
 * Typing works while it is visible, focused and editable.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean drawsBackground = true;
    private boolean editable = true;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText: ignored when the predicate rejects it, cut to the maximum length. */
    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
        onChanged();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setMaxLength: a longer text is cut down. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            onChanged();
        }
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setTextPredicate */
    public void method_1890(Predicate<String> predicate) {
        this.textPredicate = predicate;
    }

    /** setDrawsBackground */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** setEditable */
    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    /** setVisible */
    public void method_1862(boolean visible) {
        this.field_22764 = visible;
    }

    /** setCursorToEnd */
    public void method_1872(boolean shiftKeyPressed) {
        cursor = text.length();
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** isActive: visible, focused and editable, so typing goes in. */
    public boolean method_20315() {
        return field_22764 && method_25370() && editable;
    }

    /** Puts the string in at the cursor as far as the maximum length allows. */
    private void write(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        String next = text.substring(0, cursor) + s + text.substring(cursor);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor += s.length();
        onChanged();
    }

    private void erase(int from, int to) {
        String next = text.substring(0, from) + text.substring(to);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor = from;
        onChanged();
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!method_20315()) return false;
        int cp = input.comp_4793();
        // Control characters and DEL are not text.
        if (cp < 32 || cp == 127) return false;
        // Any code point from 32 up except 127 is typed here, including the section sign, which
        // Minecraft rejects; Minecraft also strips invalid characters before inserting.
        write(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!method_20315()) return false;
        // Only these six keys are handled, with no Shift selection, Ctrl word moves, select-all,
        // copy, cut or paste, all of which Minecraft's text field supports.
        switch (input.comp_4795()) {
            case 259 -> { // Backspace
                if (cursor > 0) erase(cursor - 1, cursor);
                return true;
            }
            case 261 -> { // Delete
                if (cursor < text.length()) erase(cursor, cursor + 1);
                return true;
            }
            case 263 -> { // Left
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 262 -> { // Right
                cursor = Math.min(text.length(), cursor + 1);
                return true;
            }
            case 268 -> { // Home
                cursor = 0;
                return true;
            }
            case 269 -> { // End
                cursor = text.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** onClick: the cursor goes to the clicked character. */
    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        // The offset is measured from the text's first character. Minecraft measures from the
        // first character in view, so the two disagree once long text has scrolled.
        int offset = (int) Math.floor(click.comp_4798()) - textX();
        cursor = textRenderer.method_27523(text, Math.max(0, offset)).length();
    }

    private int textX() {
        return drawsBackground ? method_46426() + 4 : method_46426();
    }

    private int textY() {
        return drawsBackground ? method_46427() + (method_25364() - 8) / 2 : method_46427();
    }

    private int innerWidth() {
        return drawsBackground ? method_25368() - 8 : method_25368();
    }

    /** renderWidget: frame, the part of the text that fits, the placeholder or the cursor. */
    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        if (drawsBackground) {
            String sprite = field_22763 && method_25370() ? "widget/text_field_highlighted" : "widget/text_field";
            context.method_52706(class_10799.field_56883, class_2960.method_60656(sprite),
                    method_46426(), method_46427(), method_25368(), method_25364());
        }
        int color = editable ? 0xFFE0E0E0 : 0xFF707070;
        int x = textX();
        int y = textY();
        // When the text is wider than the box, the part up to the cursor stays in view.
        int start = 0;
        while (start < cursor && textRenderer.method_1727(text.substring(start, cursor)) > innerWidth()) start++;
        String shown = textRenderer.method_27523(text.substring(start), innerWidth());
        if (!shown.isEmpty()) context.method_51433(textRenderer, shown, x, y, color, true);
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(textRenderer, placeholder, x, y, 0xFF808080, true);
        }
        // The cursor is drawn steadily on every frame, unlike Minecraft, which makes it blink
        // while the field is focused.
        if (method_20315()) {
            int cursorX = x + textRenderer.method_1727(text.substring(start, Math.max(start, cursor)));
            context.method_25294(cursorX, y - 1, cursorX + 1, y + 10, 0xFFD0D0D0);
        }
    }
}
