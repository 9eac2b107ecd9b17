// Stand-in for brigadier's StringArgumentType: text arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Only the greedy kind exists; brigadier also has word() and string().
 */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    /** Takes the whole rest of the input, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
