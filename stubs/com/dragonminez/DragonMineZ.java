// Stand-in for the DragonMineZ mod's entry point: the host constructs it before this mod, so its registries fill first.
package com.dragonminez;

import java.util.List;

import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.MainBlocks;
import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.MainItems;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DragonMineZ {
    public static final String MOD_ID = "dragonminez";

    public DragonMineZ(IEventBus modBus) {
        MainBlocks.BLOCKS.register(modBus);
        MainItems.ITEMS.register(modBus);
        MainBlockEntities.BLOCK_ENTITIES.register(modBus);
        MainEntities.ENTITIES.register(modBus);
        NetworkHandler.register();
        // A player's client gets that player's stats at login, and again on respawn and dimension change, where the client
        // makes a new local player.
        for (Class<? extends PlayerEvent> type : List.of(PlayerEvent.PlayerLoggedInEvent.class, PlayerEvent.PlayerRespawnEvent.class, PlayerEvent.PlayerChangedDimensionEvent.class))
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, event -> {
                if (event.getEntity() instanceof ServerPlayer player) NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
            });
    }
}
