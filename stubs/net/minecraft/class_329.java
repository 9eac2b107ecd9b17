// Stand-in for Minecraft's class_329 (InGameHud): only the members the mod uses.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

/** The in-game HUD: its layers, the action bar text and the chat. */
public class class_329 {
    /** Ticks an action bar text stays, as in the game. */
    private static final int OVERLAY_TICKS = 60;

    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private class_2561 overlayMessage;
    private int overlayRemaining;

    public class_329(class_310 client) {
        this.client = client;
    }

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }

    /** setOverlayMessage: the action bar text; tinted (cycling colours) only matters in the game. */
    public void method_1758(class_2561 message, boolean tinted) {
        overlayMessage = message;
        overlayRemaining = OVERLAY_TICKS;
    }

    /** The action bar text while it is shown, else null. */
    public class_2561 getOverlayMessage() {
        return overlayRemaining > 0 ? overlayMessage : null;
    }

    /** tick: the action bar text runs out after 60 ticks. */
    public void method_1742() {
        if (overlayRemaining > 0) overlayRemaining--;
    }

    /**
     * render: nothing while the HUD is hidden (F1); else the layers in Fabric's order (the game's
     * own layers draw nothing here, the mods' layers draw themselves), then the action bar text
     * centred 68 px above the bottom.
     */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
        for (HudElementRegistry.Entry entry : HudElementRegistry.getEntries()) {
            if (entry.element() != null) entry.element().render(context, tickCounter);
        }
        class_2561 overlay = getOverlayMessage();
        if (overlay != null) {
            class_327 font = client.field_1772;
            int x = context.method_51421() / 2 - font.method_27525(overlay) / 2;
            // The text is drawn at full opacity on every tick here, while the game fades the
            // action bar text out over its last ticks.
            context.method_51439(font, overlay, x, context.method_51443() - 68, 0xFFFFFFFF, true);
        }
    }
}
