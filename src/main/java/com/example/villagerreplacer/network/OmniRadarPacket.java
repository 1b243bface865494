/*
 * Carries a dimension name and a list of block positions to the client, where handling queues
 * OmniRadarOverlay.show with them on the work queue. encode writes the dimension, then the list
 * size, then each position; decode must read the same three parts in that same order, using the
 * size to know how many positions follow.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.OmniRadarOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record OmniRadarPacket(String dimension, List<BlockPos> positions) {
    public static void encode(OmniRadarPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.dimension);
        buf.m_130130_(packet.positions.size());
        for (BlockPos pos : packet.positions) {
            buf.m_130064_(pos);
        }
    }

    public static OmniRadarPacket decode(FriendlyByteBuf buf) {
        String dimension = buf.m_130277_();
        int count = buf.m_130242_();
        // The list is presized with the decoded count; a count of zero gives an empty list, which
        // is still passed on to the overlay.
        List<BlockPos> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            positions.add(buf.m_130135_());
        }
        return new OmniRadarPacket(dimension, positions);
    }

    public static void handle(OmniRadarPacket packet, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> OmniRadarOverlay.show(packet.dimension, packet.positions));
        supplier.get().setPacketHandled(true);
    }
}
