// Stand-in for Minecraft's server-side player: keeps the messages it was sent, so a test or the console can read them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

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
