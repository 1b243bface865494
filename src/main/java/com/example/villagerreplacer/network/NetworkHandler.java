package com.example.villagerreplacer.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one channel and its packets. */
public final class NetworkHandler {
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "main"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static final Optional<NetworkDirection> TO_CLIENT = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
    private static int index;

    private NetworkHandler() {
    }

    public static void register() {
        CHANNEL.registerMessage(index++, OmniRadarPacket.class, OmniRadarPacket::encode, OmniRadarPacket::decode, OmniRadarPacket::handle, TO_CLIENT);
    }

    public static void sendToTrackingEntityAndSelf(Object message, Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }
}
