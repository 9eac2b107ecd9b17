/*
 * A centered dialog with one text box, used both to add a home (editing is null) and to rename one
 * (editing holds the old name). Saving, by button or by Enter, cleans the text and stores it
 * through HomeList.put, then goes back to parent. Cancelling or closing goes back to parent
 * without storing anything.
 */
package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Dialog zum Hinzufuegen oder Umbenennen eines Homes. Enter speichert.
 */
@Environment(EnvType.CLIENT)
public class HomeEditScreen extends class_437 {

    private final class_437 parent;
    private final String editing;
    private class_342 nameBox;
    private int px, py, pw, ph;

    /** null fuer "hinzufuegen", sonst der alte Name. */
    public HomeEditScreen(class_437 parent, String editing) {
        super(class_2561.method_43470(editing == null ? "Home hinzufügen" : "Home bearbeiten"));
        this.parent = parent;
        this.editing = editing;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 340 by 120 and shrinks to keep 8 pixels free on each side. For
        // example, a width of 300 gives pw 284 and px 8.
        pw = Math.min(340, this.field_22789 - 16);
        ph = Math.min(120, this.field_22790 - 16);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;

        // If init runs again on this screen, the text typed so far is carried into the new box.
        // Only the first run falls back to the old name or to an empty string.
        String keep = nameBox != null ? nameBox.method_1882()
                : (editing != null ? editing : "");
        nameBox = new UiEditBox(this.field_22793, px + 10, py + 44, pw - 20, 18, class_2561.method_43470("Home Name"));
        // 32 is also the length HomeList.put cuts names to.
        nameBox.method_1880(32);
        nameBox.method_47404(class_2561.method_43470("z. B. base oder /home base"));
        nameBox.method_1852(keep);
        this.method_37063(nameBox);
        this.method_48265(nameBox);
        Nav.add(w -> this.method_37063(w), px, py, pw, null);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Speichern"), b -> save())
                .method_46434(px + 10, py + ph - 28, 110, 20).method_46431());
        // Both buttons are 110 wide and sit 28 above the panel bottom, one inset 10 from the left
        // edge and one inset 10 from the right.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Abbrechen"), b -> this.method_25419())
                .method_46434(px + pw - 10 - 110, py + ph - 28, 110, 20).method_46431());
    }

    private void save() {
        // clean strips spaces, a leading slash and a "home " prefix, so " /home base " becomes
        // "base". An empty result keeps the dialog open.
        String n = HomeList.clean(nameBox.method_1882());
        if (n.isEmpty()) return;
        // If the old name is no longer in the list, put adds the new one instead. A name that
        // already exists, ignoring case, is not added again.
        HomeList.put(editing, n);
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // The key is consumed even when save stores nothing, so Enter never reaches the box or the
        // parent handling.
        if (event.comp_4795() == 257 || event.comp_4795() == 335) { // Enter / Ziffernblock-Enter
            save();
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Replaces the default background with one full-screen fill whose color passes through
     * OpcoreConfig.dimColor.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Hintergrund abdunkeln
        g.method_25294(0, 0, this.field_22789, this.field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51439(this.field_22793, this.field_22785,
                px + 10, py + 9, OpcoreTheme.accent(), false);
        g.method_51433(this.field_22793, "Home Name",
                px + 10, py + 33, -6250328, false);
        // Panel, title and label are drawn before super, so the box and buttons appear on top of
        // them.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
