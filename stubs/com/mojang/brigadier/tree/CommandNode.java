// Stand-in for brigadier's CommandNode: one node of the command tree; children merge by name.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike brigadier's node, this one has no requirement, redirect or fork, and parse fills a plain
 * name-to-value map rather than a CommandContextBuilder.
 */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    /** Reads this node's part of the input at the reader's cursor; an argument stores its value under its name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds the node as a child. A child of the same name is merged instead: the new command, if any,
     * replaces the old one, and the new node's children are added to it the same way.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("A root node cannot be a child");
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> grandchild : new ArrayList<>(node.getChildren())) existing.addChild(grandchild);
    }

    /**
     * The children that may read the input at the reader's cursor: the literal named by the next
     * word if there is one, else every argument child.
     */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readWord();
        reader.setCursor(start);
        CommandNode<S> named = children.get(word);
        if (named instanceof LiteralCommandNode) return List.of(named);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : children.values())
            if (child instanceof ArgumentCommandNode) arguments.add(child);
        return arguments;
    }
}
