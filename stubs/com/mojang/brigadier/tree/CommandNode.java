// Stand-in for Brigadier's command node: a literal or an argument, its children, requirement and command.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    final String name;
    final ArgumentType<?> type;
    final Predicate<S> requirement;
    final Command<S> command;
    final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }

    public CommandNode<S> getChild(String childName) {
        for (CommandNode<S> child : children) if (child.name.equals(childName)) return child;
        return null;
    }

    /** A second registration of the same name merges into the first, as in Brigadier. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = getChild(node.name);
        if (existing == null) {
            children.add(node);
            children.sort((a, b) -> Boolean.compare(!a.isLiteral(), !b.isLiteral()));
            return;
        }
        // A new node replaces the existing one, so references held to the old node miss the merge,
        // while Brigadier updates the existing node in place.
        CommandNode<S> merged = new CommandNode<>(existing.name, existing.type, existing.requirement,
                node.command != null ? node.command : existing.command);
        merged.children.addAll(existing.children);
        for (CommandNode<S> grandChild : node.children) merged.addChild(grandChild);
        children.set(children.indexOf(existing), merged);
    }
}
