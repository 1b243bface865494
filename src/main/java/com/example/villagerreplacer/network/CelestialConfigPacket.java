/*
 * Network message carrying sky settings as two floats followed by five ints, encoded and decoded
 * in one fixed order, and applied on arrival by passing the decoded record to
 * CelestialSkyOverlay.set.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.CelestialSkyOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CelestialConfigPacket(float sun, float moon, int sunVariant, int moonVariant, int ringVariant, int rings, int extraSuns) {
    public static void encode(CelestialConfigPacket p, FriendlyByteBuf b) {
        b.writeFloat(p.sun); b.writeFloat(p.moon); b.m_130130_(p.sunVariant); b.m_130130_(p.moonVariant); b.m_130130_(p.ringVariant); b.m_130130_(p.rings); b.m_130130_(p.extraSuns);
    }
    /**
     * Fields are read in exactly the order encode writes them, so reordering either side shifts
     * values into the wrong components.
     */
    public static CelestialConfigPacket decode(FriendlyByteBuf b) { return new CelestialConfigPacket(b.readFloat(), b.readFloat(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_()); }
    public static void handle(CelestialConfigPacket p, Supplier<NetworkEvent.Context> c) {
        // enqueueWork runs the update on the main thread instead of the network thread.
        c.get().enqueueWork(() -> CelestialSkyOverlay.set(p));
        c.get().setPacketHandled(true);
    }
}
