// Stand-in for Minecraft's server-side player: keeps the messages it was sent, so a test or the console can read them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final List<String> messages = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }
    public PlayerAdvancements m_8960_() { return advancements; }

    /**
     * A dead player is not removed: it respawns at the overworld's spawn, healed and with no effects, as
     * its own clone (PlayerEvent.Clone is posted with this player as both); its client makes a new local
     * player, then PlayerRespawnEvent is posted.
     */
    @Override
    protected void afterDeath() {
        m_21219_();
        m_21153_(m_21233_());
        // Always the world spawn; Minecraft's first tries the player's bed or anchor and spreads
        // over the spawn radius.
        BlockPos spawn = f_8924_.m_129783_().getSharedSpawnPos();
        m_8999_(f_8924_.m_129783_(), spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, this, true));
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().respawn(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this));
    }

    /** Moves the player to the level like any entity; its client makes a new local player; then posts PlayerChangedDimensionEvent. */
    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        Entity moved = super.changeDimension(destination, teleporter);
        if (moved != null && Minecraft.m_91087_() != null) Minecraft.m_91087_().respawn(this);
        if (moved != null) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        return moved;
    }

    /** Teleports within the level, or into another one as changeDimension does. */
    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        if (destination != m_9236_()) changeDimension(destination, new ITeleporter() {});
        m_7678_(x, y, z, yRot, xRot);
    }

    @Override
    public void m_213846_(Component message) {
        synchronized (messages) {
            messages.add(message.getString());
        }
        f_8924_.log(m_7755_().getString() + " <- " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean overlay) {
        m_213846_(message);
    }

    /** Every message this player was sent, chat and action bar alike, in order. */
    public List<String> messages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }
}
