// Stand-in for Minecraft's client-side player.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<String> shown = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /**
     * Only records the text and ignores the overlay flag, unlike the game, which displays the
     * message.
     */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        synchronized (shown) {
            shown.add(message.getString());
        }
    }

    @Override public void m_213846_(Component message) { m_5661_(message, false); }

    /** What the client showed its player, in order. */
    public List<String> shown() {
        synchronized (shown) {
            return List.copyOf(shown);
        }
    }
}
