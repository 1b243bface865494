/*
 * Registers a dmzdb noto reset command, gated by the source's m_6761_(2) check; with no argument
 * it resets the player running it, and with a player argument it resets that player. Both forms
 * call reset, which passes the player to NpcArrestEvents.releaseAndForgive and then tells that
 * player they are free.
 */
package com.example.villagerreplacer.event;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class NpcNotorietyCommands {
    private NpcNotorietyCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dmzdb")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("noto")
                        .then(Commands.m_82127_("reset")
                                .executes(context -> reset(context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> reset(EntityArgument.m_91474_(context, "player"))))))
        );
    }

    /**
     * The message goes to the player who was reset, not to whoever ran the command.
     */
    private static int reset(ServerPlayer player) {
        NpcArrestEvents.releaseAndForgive(player);
        player.m_213846_(Component.m_237113_("Your notoriety and criminal record were reset. You are free.")
                .m_130940_(ChatFormatting.GREEN));
        // Returns 1 as the command's result after every reset.
        return 1;
    }
}
