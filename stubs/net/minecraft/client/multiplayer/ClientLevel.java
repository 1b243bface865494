// Stand-in for Minecraft's client level: the client's mirror of one server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override public MinecraftServer m_7654_() { return null; }

    public Iterable<Entity> m_104735_() { return entities(); }

    @Override
    public List<LocalPlayer> m_6907_() {
        List<LocalPlayer> players = new ArrayList<>();
        // Only LocalPlayer copies count; the game's client level also lists other players.
        for (Entity e : entities()) if (e instanceof LocalPlayer p) players.add(p);
        return players;
    }
}
