// Stand-in for Minecraft's client: its level, player, screen and window, logged in to the host's server as one player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private ServerPlayer connectedPlayer;

    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return m_91087_(); }

    /** The host makes the client when a player logs in. */
    public static Minecraft start(ServerPlayer player, ClientLevel level, LocalPlayer localPlayer) {
        Minecraft mc = new Minecraft();
        mc.connectedPlayer = player;
        mc.f_91073_ = level;
        mc.f_91074_ = localPlayer;
        instance = mc;
        return mc;
    }

    public static void stop() { instance = null; }

    public ServerPlayer connectedPlayer() { return connectedPlayer; }
    public Window m_91268_() { return window; }
    public Window getWindow() { return m_91268_(); }

    /** Client and server share the host's thread, so client work runs at once. */
    public void runOnClient(Runnable work) { work.run(); }
}
