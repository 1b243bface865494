package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.ChildEditMenuScreen;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only Forge-bus listener: using a villager while no screen is open opens its NPC HUD
 * instead of the trade screen, after asking the server for a fresh sync.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerHudEvents {
    private VillagerHudEvents() {
    }

    @SubscribeEvent
    public static void useVillager(PlayerInteractEvent.EntityInteract event) {
        Minecraft mc = Minecraft.m_91087_();
        // The HUD's own Interact button arrives with the HUD still open, so it keeps the plain
        // interaction; the server side lets that one use through (VillagerCommandPacket.use).
        if (!event.getLevel().m_5776_() || !(event.getTarget() instanceof Villager villager) || mc.f_91080_ != null) return;
        // The sync request goes out before the screen opens; the screen shows the server's data
        // once the answer arrives.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(villager.m_19879_(), "request_sync", "", ""));
        mc.m_91152_(new ChildEditMenuScreen(villager.m_19879_()));
        // Cancelled with SUCCESS so the normal interaction, and with it the trade screen, does not
        // go ahead.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
