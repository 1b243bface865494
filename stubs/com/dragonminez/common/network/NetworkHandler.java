// Stand-in for DragonMineZ's network handler: its own channel, carrying the progression sync.
package com.dragonminez.common.network;

import java.util.Optional;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dragonminez", "main"), () -> "1", "1"::equals, "1"::equals);

    private NetworkHandler() {
    }

    /** Once per JVM, however often the host constructs the mod. */
    public static void register() {
        if (CHANNEL.isRegistered(ProgressionSyncS2C.class)) return;
        CHANNEL.registerMessage(0, ProgressionSyncS2C.class, ProgressionSyncS2C::encode, ProgressionSyncS2C::decode,
                ProgressionSyncS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendToTrackingEntityAndSelf(Object message, Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }
}
