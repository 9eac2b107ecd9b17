// Stand-in for Minecraft's class_7439 (GameMessageS2CPacket): a system message from the server.
package net.minecraft;

/** overlay: shown in the action bar instead of the chat. */
public record class_7439(class_2561 content, boolean overlay) {
}
