// Stand-in for brigadier's CommandSyntaxException: input that does not form a known command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** How many characters before the cursor the context shows. */
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /**
     * Takes the message text directly; brigadier's constructor takes an exception type and a
     * Message.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message with the input up to the error, e.g. "Unknown command at position 4: /foo<--[HERE]". */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /**
     * Gives plain text, where brigadier's getRawMessage returns a Message.
     */
    public String getRawMessage() {
        return rawMessage;
    }

    /** Up to ten characters before the cursor followed by "<--[HERE]"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (end > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        return sb.append("<--[HERE]").toString();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
