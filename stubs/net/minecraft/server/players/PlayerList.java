// Stand-in for Minecraft's player list.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; }
    public List<ServerPlayer> getPlayers() { return m_11314_(); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) { return m_11259_(id); }

    public ServerPlayer m_11255_(String name) {
        // Matches the shown name, which a custom name replaces, whereas vanilla matches the
        // profile name, ignoring case.
        for (ServerPlayer p : players) if (p.m_7755_().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) { return m_11255_(name); }
}
