// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

/**
 * The client's end of the connection. What the client sends goes to the static hooks, which the
 * start points at the game server, and is kept in order in {@link #getSent()}.
 */
public class class_634 {
    /** Offered every command first (no leading slash); true when it ran it as a client command, which then goes no further. */
    public static volatile Predicate<String> clientCommandHook;
    /** Receives each command sent to the server (no leading slash). */
    public static volatile Consumer<String> commandHook;
    /** Receives each chat line sent to the server. */
    public static volatile Consumer<String> chatHook;
    /** Receives each packet sent through method_52787. */
    public static volatile Consumer<class_2596> packetHook;
    /** Opens the container a class_3944 announces (its menu and screen); set by the start. */
    public static volatile Consumer<class_3944> screenOpener;

    private final class_310 client;
    private final GameProfile profile;
    private final CommandDispatcher<class_2172> commandDispatcher = new CommandDispatcher<>();
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final List<Object> sent = new ArrayList<>();

    public class_634(class_310 client, GameProfile profile) {
        this.client = client;
        this.profile = profile;
        playerList.put(profile.id(), new class_640(profile));
    }

    /** getProfile: the local player's profile. */
    public GameProfile method_2879() {
        return profile;
    }

    /** getCommandDispatcher: the server's command tree. */
    public CommandDispatcher<class_2172> method_2886() {
        return commandDispatcher;
    }

    /** getPlayerListEntry: null for a player not on the list. */
    public synchronized class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** Puts the player on the player list (replacing an entry with the same id). */
    public synchronized void addPlayer(GameProfile profile) {
        playerList.put(profile.id(), new class_640(profile));
    }

    /** Takes the player off the player list. */
    public synchronized void removePlayer(UUID uuid) {
        playerList.remove(uuid);
    }

    /** sendChatCommand: client commands first, then Fabric's send events, then the server. */
    public void method_45730(String command) {
        Predicate<String> local = clientCommandHook;
        if (local != null && local.test(command)) return;
        // A refused command is dropped without firing COMMAND_CANCELED, which Fabric fires in that
        // case.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        command = ClientSendMessageEvents.MODIFY_COMMAND.invoker().modifySendCommandMessage(command);
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        record("/" + command);
        Consumer<String> hook = commandHook;
        if (hook != null) hook.accept(command);
    }

    /** sendChatMessage */
    public void method_45729(String message) {
        // No Fabric send events fire for chat here, unlike Fabric on Minecraft, where ALLOW_CHAT,
        // MODIFY_CHAT and CHAT run first.
        record(message);
        Consumer<String> hook = chatHook;
        if (hook != null) hook.accept(message);
    }

    /** sendPacket */
    public void method_52787(class_2596 packet) {
        record(packet);
        Consumer<class_2596> hook = packetHook;
        if (hook != null) hook.accept(packet);
    }

    /** onOverlayMessage: the action bar text; handled on the client thread. */
    public void method_34076(class_5894 packet) {
        if (!client.method_18854()) {
            client.execute(() -> method_34076(packet));
            return;
        }
        // Goes through the message handler here, while Minecraft sets the action bar text
        // directly, past the message handler.
        client.method_44714().onGameMessage(packet.comp_2279(), true);
    }

    /** onGameMessage: a system message, in the chat or the action bar; handled on the client thread. */
    public void method_43596(class_7439 packet) {
        if (!client.method_18854()) {
            client.execute(() -> method_43596(packet));
            return;
        }
        client.method_44714().onGameMessage(packet.content(), packet.overlay());
    }

    /** onOpenScreen: the server opens a container; handled on the client thread. */
    public void method_17587(class_3944 packet) {
        if (!client.method_18854()) {
            client.execute(() -> method_17587(packet));
            return;
        }
        Consumer<class_3944> opener = screenOpener;
        if (opener != null) opener.accept(packet);
    }

    /** Everything sent so far, oldest first: commands as "/command", chat lines as text, packets. */
    public synchronized List<Object> getSent() {
        return new ArrayList<>(sent);
    }

    synchronized void record(Object message) {
        sent.add(message);
    }
}
