// Stand-in for Minecraft's class_7594 (MessageHandler): shows system messages to the player.
package net.minecraft;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

public class class_7594 {
    private final class_310 client;

    public class_7594(class_310 client) {
        this.client = client;
    }

    /** onGameMessage: Fabric's GAME listeners see it, then it goes to the action bar (overlay) or the chat. */
    public void onGameMessage(class_2561 message, boolean overlay) {
        // Fabric's ALLOW_GAME, which can cancel the message in the game, never runs here.
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
    }
}
