// Stand-in for Brigadier's dispatcher: walks the node tree word by word, then runs the last node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.build().getName());
    }

    public CommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            reader.skipSpaces();
            CommandNode<S> next = null;
            CommandSyntaxException childError = null;
            // The first usable child that parses wins, with literals first by the sort in
            // CommandNode.addChild, while real Brigadier tries every relevant child and keeps the
            // best parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                int start = reader.getCursor();
                try {
                    if (child.isLiteral()) {
                        if (!reader.readWord().equals(child.getName())) {
                            reader.setCursor(start);
                            continue;
                        }
                    } else {
                        context.getArguments().put(child.getName(), child.getType().parse(reader));
                    }
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    if (childError == null) childError = e;
                }
            }
            if (next == null) {
                error = childError != null ? childError
                        : new CommandSyntaxException(node == root ? "Unknown command: " + command : "Incorrect argument for command at position " + reader.getCursor() + ": " + command);
                break;
            }
            node = next;
            context.setLast(node);
        }
        return new ParseResults<>(context, reader, error);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandNode<S> last = parse.getContext().getLast();
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + parse.getReader().getString());
        }
        return last.getCommand().run(new CommandContext<>(parse.getContext().getSource(), parse.getReader().getString(), parse.getContext().getArguments()));
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }
}
