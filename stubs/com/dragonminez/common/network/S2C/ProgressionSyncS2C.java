// Stand-in for DragonMineZ's progression sync: a player's stats data, copied onto that player on the client.
package com.dragonminez.common.network.S2C;

import java.util.function.Supplier;

import com.dragonminez.common.stats.StatsCapability;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public final class ProgressionSyncS2C {
    private final int entityId;
    private final CompoundTag data;

    public ProgressionSyncS2C(ServerPlayer player) {
        this(player.m_19879_(), player.getCapability(StatsCapability.INSTANCE).map(s -> s.save()).orElse(new CompoundTag()));
    }

    private ProgressionSyncS2C(int entityId, CompoundTag data) {
        this.entityId = entityId;
        this.data = data;
    }

    public static void encode(ProgressionSyncS2C msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.data);
    }

    public static ProgressionSyncS2C decode(FriendlyByteBuf buf) {
        return new ProgressionSyncS2C(buf.readInt(), buf.m_130260_());
    }

    public static void handle(ProgressionSyncS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft client = Minecraft.m_91087_();
            Entity entity = client == null || client.f_91073_ == null ? null : client.f_91073_.m_6815_(msg.entityId);
            if (entity != null && msg.data != null) entity.getCapability(StatsCapability.INSTANCE).ifPresent(s -> s.load(msg.data));
        });
        ctx.get().setPacketHandled(true);
    }
}
