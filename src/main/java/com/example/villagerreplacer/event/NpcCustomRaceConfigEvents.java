/*
 * Calls NpcRaceConfig.get and NpcGameplayConfig.get while the server is starting, so both
 * configurations are obtained before play begins; the returned values are not kept here.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.NpcRaceConfig;

import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcCustomRaceConfigEvents {
    private NpcCustomRaceConfigEvents() {}

    @SubscribeEvent
    public static void serverStarting(ServerStartingEvent event) {
        NpcRaceConfig.get();
        NpcGameplayConfig.get();
    }
}
