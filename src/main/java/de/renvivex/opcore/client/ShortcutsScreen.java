/*
 * Settings screen with one toggle button per InvShortcuts.DEFS entry, laid out two per row inside
 * a centered panel. Each click flips that shortcut via InvShortcuts.toggle and relabels the button
 * from the new hidden state, so the label always shows the current value. Closing saves
 * OpcoreConfig and then returns to the parent screen.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Settings menu: hide/show inventory shortcuts (simple on/off). */
@Environment(EnvType.CLIENT)
public class ShortcutsScreen extends class_437 {

    private final class_437 parent;

    public ShortcutsScreen(class_437 parent) {
        super(class_2561.method_43470("Inventar-Shortcuts"));
        this.parent = parent;
    }

    private int px, py, pw, ph;

    private static class_2561 label(InvShortcuts.Def d) {
        boolean off = InvShortcuts.hidden(d.id());
        return class_2561.method_43470(d.label() + ": " + (off ? "aus" : "an"));
    }

    @Override
    protected void method_25426() {
        // Rows round up for an odd count: 5 entries give (5+1)/2 = 3 rows, so the panel needs 34 +
        // 3*24 + 40 = 146 pixels, capped to the screen height minus 16.
        int rows = (InvShortcuts.DEFS.length + 1) / 2;
        pw = Math.min(330, this.field_22789 - 16);
        ph = Math.min(34 + rows * 24 + 40, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        // Three 10-pixel gaps (left, middle, right) leave the rest for two columns: with pw = 330
        // each button is 150 wide.
        int bw = (pw - 30) / 2;
        for (int i = 0; i < InvShortcuts.DEFS.length; i++) {
            final var d = InvShortcuts.DEFS[i];
            // Even indices go to the left column, odd to the right; i = 3 lands in the right
            // column of the second row, at py + 58.
            int x = px + 10 + (i % 2) * (bw + 10);
            int y = py + 34 + (i / 2) * 24;
            this.method_37063(class_4185
                .method_46430(label(d), b -> { InvShortcuts.toggle(d.id()); b.method_25355(label(d)); })
                .method_46434(x, y, bw, 20).method_46431());
        }
        Nav.add(w -> this.method_37063(w), px, py, pw, null);
        this.method_37063(class_4185
            .method_46430(class_2561.method_43470("Zurück"), b -> this.method_25419())
            .method_46434(px + pw / 2 - 50, py + ph - 28, 100, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Tint instead of the menu blur.
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(this.field_22793, "Inventar-Shortcuts: welche Knöpfe sind sichtbar?",
            px + 10, py + 9, OpcoreTheme.accent(), false);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Saving here covers both the back button and any other close path, since both end in this
        // method.
        OpcoreConfig.save();
        this.field_22787.method_1507(this.parent);
    }
}
