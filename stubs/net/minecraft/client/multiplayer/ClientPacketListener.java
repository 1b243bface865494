// Stand-in for Minecraft's client connection: the online players, as the server's player list has them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) { this.server = server; }

    public Collection<PlayerInfo> m_105142_() {
        List<PlayerInfo> players = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) players.add(new PlayerInfo(new GameProfile(p.m_20148_(), p.m_7755_().getString())));
        return players;
    }
}
