/*
 * Sets a villager's seventeen stats from values the client sends, charging TP only for the net
 * increase. handle reuses TrainVillagerPacket.mayEdit, then clamps the requested values and
 * compares their total with the current total. It then either refuses with a message or stores the
 * values, spends TP and syncs the villager to tracking clients.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client to server: new stat values for an NPC, in VillagerStatsData order; the added points cost TP. */
public record UpdateChildDataPacket(int entityId, String race, int strength, int strikePower, int resistance,
                                    int vitality, int kiPower, int energy, int speed, int dexterity, int accuracy,
                                    int evasion, int crit, int critDamage, int willpower, int flight, int kiControl,
                                    int kiDamage, int kiDefense) {
    /**
     * Collects the seventeen stat fields in the Values constructor's order; encode writes from
     * this, so the wire order follows it.
     */
    private VillagerStatsData.Values values() {
        return new VillagerStatsData.Values(strength, strikePower, resistance, vitality, kiPower, energy, speed, dexterity,
                accuracy, evasion, crit, critDamage, willpower, flight, kiControl, kiDamage, kiDefense);
    }

    public static void encode(UpdateChildDataPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130072_(msg.race, 64);
        VillagerStatsData.Values v = msg.values();
        // Written in the same order decode reads them after the id and race. Adding a stat means
        // changing the record, values(), this array and decode together.
        for (int value : new int[] {v.strength(), v.strikePower(), v.resistance(), v.vitality(), v.kiPower(), v.energy(),
                v.speed(), v.dexterity(), v.accuracy(), v.evasion(), v.crit(), v.critDamage(), v.willpower(), v.flight(),
                v.kiControl(), v.kiDamage(), v.kiDefense()}) buf.writeInt(value);
    }

    public static UpdateChildDataPacket decode(FriendlyByteBuf buf) {
        return new UpdateChildDataPacket(buf.readInt(), buf.m_130136_(64), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(UpdateChildDataPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !(player.m_284548_().m_6815_(msg.entityId) instanceof Villager villager)
                    || !TrainVillagerPacket.mayEdit(player, villager)) return;
            // Clamping comes before the total is taken, so out-of-range client values are limited
            // before they are costed.
            VillagerStatsData.Values wanted = msg.values().clamp();
            // New total minus current total: a current 100 and a wanted 110 costs 10. A wanted 90
            // gives -10, which spends nothing and refunds nothing.
            int added = wanted.total() - VillagerStatsData.get(villager).total();
            // Points may be moved between stats for free; only the net points added cost TP.
            if (added > VillagerTPData.getEffective(villager, player)) {
                player.m_5661_(Component.m_237113_("Not enough TP for those stats."), true);
                return;
            }
            VillagerStatsData.set(villager, wanted);
            // Spent only for a positive net increase; the new stats are stored before the TP is
            // taken.
            if (added > 0) VillagerTPData.spend(villager, player, added);
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        });
        ctx.setPacketHandled(true);
    }
}
