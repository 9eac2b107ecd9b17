// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses input against it and runs the command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Unlike brigadier's dispatcher, this one checks no source requirement, follows no redirect or
 * fork and calls no result consumer: execute runs only the one command that the parse reaches.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command to the tree; a top-level command of the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the input (without a leading slash) and runs the command it reaches.
     *
     * @return the command's result
     * @throws CommandSyntaxException if the input names no command, an argument does not parse, or
     *                                the input stops at a node without a command
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), new LinkedHashMap<>());
        if (parse.error != null) throw parse.error;
        Command<S> command = parse.node.getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, parse.cursor);
        return command.run(new CommandContext<>(source, input, parse.arguments));
    }

    /** How far the input got: the last node reached, its arguments, and the error if input was left over. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {}

    private Parse<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> furthest = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            StringReader r = new StringReader(reader);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(r, args);
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r.getString(), r.getCursor());
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (r.canRead(2)) {
                // One space separates the arguments; the next node starts after it.
                r.skip();
                result = parse(child, r, args);
            } else {
                result = new Parse<>(child, args, r.getCursor(), r.canRead() ? unknownArgument(r) : null);
            }
            if (result.error == null) return result;
            if (furthest == null || result.cursor > furthest.cursor) furthest = result;
        }
        if (furthest != null) return furthest;
        CommandSyntaxException error;
        if (errors.size() == 1) error = errors.get(0);
        else if (node == root) error = new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start);
        else error = unknownArgument(reader);
        return new Parse<>(node, arguments, start, error);
    }

    private static CommandSyntaxException unknownArgument(StringReader reader) {
        return new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
    }
}
