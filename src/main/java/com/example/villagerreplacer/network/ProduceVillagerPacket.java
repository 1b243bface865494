/*
 * Lets a player ask the server to start a pregnancy for a villager named by entity id. The handler
 * runs on the server's work queue, resolves the sender and the entity, and stops silently at the
 * first failed check: distance, recorded gender "female", breeding eligibility and pregnancy
 * eligibility. A player with the GrantedNamekianBlood flag becomes the partner directly; otherwise
 * a nearby eligible male villager is sought.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerPregnancyData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public record ProduceVillagerPacket(int femaleId) {
    public static void encode(ProduceVillagerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.femaleId);
    }

    public static ProduceVillagerPacket decode(FriendlyByteBuf buf) {
        return new ProduceVillagerPacket(buf.readInt());
    }

    public static void handle(ProduceVillagerPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            Entity entity = player.m_284548_().m_6815_(msg.femaleId);
            // The id comes from the client, so it may name any entity or none; non-villagers and
            // villagers for which m_6162_ is true are ignored.
            if (!(entity instanceof Villager female) || female.m_6162_()) return;
            if (player.m_20280_(female) > 64.0D) return;
            if (!"female".equals(VillagerCharacterData.get(female).getGender())) return;
            if (!VillagerCharacterData.canBreed(female) || !VillagerPregnancyData.canStart(female)) return;
            if (player.getPersistentData().m_128471_("GrantedNamekianBlood")) {
                VillagerPregnancyData.startWithPlayer(female, player);
                String race = VillagerCharacterData.playerRace(player).replace('_', ' ');
                player.m_5661_(Component.m_237113_("You and " + female.m_7755_().getString()
                    + " are expecting a half-" + race + ", half-Namekian child."), true);
                return;
            }
            // Searches villagers in the female's box grown by 8.0, skipping herself, and takes the
            // first that passes the m_6162_, "male" and canBreed filters; if none passes, nothing
            // starts and the player gets no message.
            Villager male = player.m_284548_().m_45976_(Villager.class, female.m_20191_().m_82400_(8.0D)).stream()
                .filter(v -> v != female && !v.m_6162_())
                .filter(v -> "male".equals(VillagerCharacterData.get(v).getGender()))
                .filter(VillagerCharacterData::canBreed)
                .findFirst().orElse(null);
            if (male != null) {
                VillagerPregnancyData.start(female, male);
            }
        });
        ctx.setPacketHandled(true);
    }
}
