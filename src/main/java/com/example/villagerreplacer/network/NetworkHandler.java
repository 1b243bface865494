/*
 * Holds the mod's single Forge SimpleChannel and registers every packet type on it. Each type is
 * registered with its encode, decode and handle methods and the one direction it may travel.
 * register must run once, before any packet is sent, because each type's discriminator comes from
 * the order of the calls. The other packet classes send either through CHANNEL directly or through
 * sendToTrackingEntityAndSelf.
 */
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
    /**
     * Client and server accept each other only when both report this exact string, because both
     * acceptance checks are VERSION::equals; changing it makes a peer with the old value refuse
     * the channel.
     */
    private static final String VERSION = "1";
    /**
     * The supplier reports this side's version, and the two predicates test the version the remote
     * side reports.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "main"), () -> VERSION, VERSION::equals, VERSION::equals);
    /**
     * A type registered with TO_CLIENT is accepted only when it travels from server to client;
     * TO_SERVER is the reverse.
     */
    private static final Optional<NetworkDirection> TO_CLIENT = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
    private static final Optional<NetworkDirection> TO_SERVER = Optional.of(NetworkDirection.PLAY_TO_SERVER);
    /**
     * Next discriminator. It starts at 0 and is bumped after each registration, so a second call
     * to register would give every type new ids that the other side does not share.
     */
    private static int index;

    private NetworkHandler() {
    }

    /**
     * Each type's discriminator is its position in this list, from VillagerReplacerClientSync at 0
     * to CreateDragonBallSetPacket at 17. Inserting or reordering a line shifts the ids of every
     * type after it, so both sides must run the same list.
     */
    public static void register() {
        CHANNEL.registerMessage(index++, VillagerReplacerClientSync.class, VillagerReplacerClientSync::encode, VillagerReplacerClientSync::decode, VillagerReplacerClientSync::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, VillagerMeleeAnimationPacket.class, VillagerMeleeAnimationPacket::encode, VillagerMeleeAnimationPacket::decode, VillagerMeleeAnimationPacket::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, OmniRadarPacket.class, OmniRadarPacket::encode, OmniRadarPacket::decode, OmniRadarPacket::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, CelestialConfigPacket.class, CelestialConfigPacket::encode, CelestialConfigPacket::decode, CelestialConfigPacket::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, DragonBallScalePacket.class, DragonBallScalePacket::encode, DragonBallScalePacket::decode, DragonBallScalePacket::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, NpcChatResponsePacket.class, NpcChatResponsePacket::encode, NpcChatResponsePacket::decode, NpcChatResponsePacket::handle, TO_CLIENT);
        // The reply to RelationshipActionPacket is a nested record, registered as its own
        // client-bound type with its own id.
        CHANNEL.registerMessage(index++, RelationshipActionPacket.Answer.class, RelationshipActionPacket.Answer::encode, RelationshipActionPacket.Answer::decode, RelationshipActionPacket.Answer::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, VillagerCommandPacket.class, VillagerCommandPacket::encode, VillagerCommandPacket::decode, VillagerCommandPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, ProduceVillagerPacket.class, ProduceVillagerPacket::encode, ProduceVillagerPacket::decode, ProduceVillagerPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, UpdateChildDataPacket.class, UpdateChildDataPacket::encode, UpdateChildDataPacket::decode, UpdateChildDataPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, TrainVillagerPacket.class, TrainVillagerPacket::encode, TrainVillagerPacket::decode, TrainVillagerPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, RelationshipActionPacket.class, RelationshipActionPacket::encode, RelationshipActionPacket::decode, RelationshipActionPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, NpcChatRequestPacket.class, NpcChatRequestPacket::encode, NpcChatRequestPacket::decode, NpcChatRequestPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, GroupActionPacket.class, GroupActionPacket::encode, GroupActionPacket::decode, GroupActionPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, SetPlayerGenderPacket.class, SetPlayerGenderPacket::encode, SetPlayerGenderPacket::decode, SetPlayerGenderPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, PlayerGroupSyncPacket.class, PlayerGroupSyncPacket::encode, PlayerGroupSyncPacket::decode, PlayerGroupSyncPacket::handle, TO_CLIENT);
        CHANNEL.registerMessage(index++, CreateNamekianEggPacket.class, CreateNamekianEggPacket::encode, CreateNamekianEggPacket::decode, CreateNamekianEggPacket::handle, TO_SERVER);
        CHANNEL.registerMessage(index++, CreateDragonBallSetPacket.class, CreateDragonBallSetPacket::encode, CreateDragonBallSetPacket::decode, CreateDragonBallSetPacket::handle, TO_SERVER);
    }

    /**
     * Reaches every client tracking the entity, plus the entity's own client when the entity is a
     * player.
     */
    public static void sendToTrackingEntityAndSelf(Object message, Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }
}
