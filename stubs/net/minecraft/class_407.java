// Stand-in for Minecraft's class_407 (ConfirmLinkScreen): only the members the mod uses.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

/**
 * Asks before a link is opened. "Open" answers true, "Copy" copies the link and answers false,
 * "Cancel" and Escape answer false.
 */
public class class_407 extends class_437 {
    /** callback */
    protected final BooleanConsumer field_2403;
    /** link */
    private final String field_2407;

    public class_407(BooleanConsumer callback, String link, boolean linkTrusted) {
        super(class_2561.method_43471(linkTrusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
        this.field_2403 = callback;
        this.field_2407 = link;
    }

    @Override
    protected void method_25426() {
        int y = this.field_22790 / 6 + 96;
        int left = this.field_22789 / 2 - 155;
        method_37063(class_4185.method_46430(class_2561.method_43471("chat.link.open"), b -> field_2403.accept(true))
                .method_46434(left, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("chat.copy"), b -> {
                    this.field_22787.field_1774.method_1455(field_2407);
                    field_2403.accept(false);
                })
                .method_46434(left + 105, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> field_2403.accept(false))
                .method_46434(left + 210, y, 100, 20).method_46431());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // 256 = Escape
        if (input.comp_4795() == 256) {
            field_2403.accept(false);
            return true;
        }
        return super.method_25404(input);
    }

    /** render: the question and the link centred above the buttons. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int center = this.field_22789 / 2;
        context.method_51439(this.field_22793, this.field_22785,
                center - this.field_22793.method_27525(this.field_22785) / 2, 70, 0xFFFFFFFF, true);
        class_2561 link = class_2561.method_43470(field_2407);
        // There is no warning for an untrusted link here; Minecraft shows one with it.
        context.method_51439(this.field_22793, link, center - this.field_22793.method_27525(link) / 2, 90, 0xFFFFFFFF, true);
    }
}
