// Stand-in for Fabric API's ClientSendMessageEvents: commands the player sends to the server.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {}

    /** Asked first; the first listener returning false cancels the command, and later ones are not asked. */
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand listener : listeners)
            if (!listener.allowSendCommandMessage(command)) return false;
        return true;
    });

    /** Asked next; each listener gets the command as the previous one returned it. */
    public static final Event<ModifyCommand> MODIFY_COMMAND = new Event<>(listeners -> command -> {
        String result = command;
        for (ModifyCommand listener : listeners) result = listener.modifySendCommandMessage(result);
        return result;
    });

    /** Fired with the final command just before it is sent. */
    public static final Event<Command> COMMAND = new Event<>(listeners -> command -> {
        for (Command listener : listeners) listener.onSendCommandMessage(command);
    });

    /** The command has no leading slash. */
    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }

    @FunctionalInterface
    public interface ModifyCommand {
        String modifySendCommandMessage(String command);
    }

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
