/*
 * Sends each player the celestial settings of the level they are in: sun and moon size and
 * variant, ring variant and amount, and extra suns. Login, dimension change and respawn each pass
 * the server-side player to sync. sync reads the data for that player's current level and sends
 * one packet to that player alone. syncAll repeats sync for every player in one level.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CelestialBodyData;
import com.example.villagerreplacer.network.CelestialConfigPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class CelestialBodyEvents
{
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e)
    {
        // The pattern match drops non-server players and binds the ServerPlayer that sync needs.
        if(e.getEntity()instanceof ServerPlayer p)
        {
            sync(p);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e)
    {
        if(e.getEntity()instanceof ServerPlayer p)
        {
            sync(p);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e)
    {
        // A respawn may land in another dimension than the death, without a dimension change event.
        if(e.getEntity()instanceof ServerPlayer p)
        {
            sync(p);
        }
    }

    public static void sync(ServerPlayer p)
    {
        // Data is read from the player's own level, so a player in another dimension gets that
        // dimension's values.
        CelestialBodyData data=CelestialBodyData.get(p.m_284548_());
        // PacketDistributor.PLAYER targets only this player; the other players are not sent
        // anything.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new CelestialConfigPacket(data.sunSize,data.moonSize,data.sunVariant,data.moonVariant,data.ringVariant,data.ringAmount,data.extraSuns));
    }

    public static void syncAll(ServerLevel level)
    {
        // Only players in the given level are updated; players in other dimensions keep their
        // current values.
        for(ServerPlayer p:level.m_6907_())
        {
            sync(p);
        }
    }
}
