// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command; the start supplies it.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    /** Shows the message to the player in chat. */
    void sendFeedback(class_2561 message);
}
