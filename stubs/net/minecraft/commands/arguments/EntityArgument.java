// Stand-in for Minecraft's entity argument: a single online player by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument m_91466_() { return new EntityArgument(); }
    public static EntityArgument player() { return m_91466_(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare word is read; the game also accepts selectors such as @p.
        String name = reader.readWord();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return name;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { return m_91474_(context, name); }
}
