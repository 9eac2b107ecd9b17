// Stand-in for Minecraft's class_408 (ChatScreen): only the members the mod uses.
package net.minecraft;

/**
 * The chat input line. Enter sends the line: a leading '/' makes it a command, anything else a
 * chat message; then the screen closes.
 */
public class class_408 extends class_437 {
    /** chatField */
    protected class_342 field_2382;
    /** originalChatText */
    private final String field_18973;

    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
        this.field_18973 = text;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(this.field_22793, 4, this.field_22790 - 12, this.field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(field_18973);
        method_25429(field_2382);
        method_48265(field_2382);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) return true;
        // 257 = Enter, 335 = keypad Enter
        if (input.comp_4795() == 257 || input.comp_4795() == 335) {
            method_44056(field_2382.method_1882());
            this.field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    /** sendMessage: trimmed; an empty line sends nothing. */
    public void method_44056(String text) {
        // Only trims, unlike Minecraft, which also collapses inner whitespace, cuts the line to
        // the chat length limit and adds it to the sent-message history.
        String line = text.trim();
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            this.field_22787.method_1562().method_45730(line.substring(1));
        } else {
            this.field_22787.method_1562().method_45729(line);
        }
    }

    /** render: the input bar, the line, then the widgets. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, this.field_22790 - 14, this.field_22789 - 2, this.field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
