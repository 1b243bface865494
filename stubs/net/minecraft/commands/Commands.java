// Stand-in for Minecraft's command manager: builders, and the run of one command line (CommandEvent first, then the dispatcher).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands the host offers. */
    public Commands() {
        // Only place is registered, whereas the game registers its full vanilla set.
        net.minecraft.server.commands.PlaceCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return m_82094_(); }

    /** Runs one command line (with or without the slash); errors go back to the source. Returns the command's result, 0 on failure. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
        CommandEvent event = new CommandEvent(parse);
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) { return m_230957_(source, command); }
}
