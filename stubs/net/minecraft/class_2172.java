// Stand-in for Minecraft's class_2172 (CommandSource): the source type of the server's command tree on the client.
package net.minecraft;

/**
 * The game's interface declares command-suggestion methods; this one declares none.
 */
public interface class_2172 {
}
