// Stand-in for Brigadier's node builder.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    protected abstract T getThis();

    protected abstract String name();

    protected abstract ArgumentType<?> type();

    public T then(ArgumentBuilder<S, ?> child) {
        // The child stays unbuilt until build(), so later changes to it still apply; Brigadier
        // builds it at once.
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> value) {
        requirement = value;
        return getThis();
    }

    public T executes(Command<S> value) {
        command = value;
        return getThis();
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(name(), type(), requirement, command);
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
        return node;
    }
}
