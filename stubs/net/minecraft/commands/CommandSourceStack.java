// Stand-in for Minecraft's command source: who runs a command, where, and with what permission; replies go to that player or the server log.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permission) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public boolean hasPermission(int level) { return m_6761_(level); }
    public MinecraftServer m_81377_() { return server; }
    public MinecraftServer getServer() { return m_81377_(); }
    public ServerLevel m_81372_() { return level; }
    public ServerLevel getLevel() { return m_81372_(); }
    public Entity m_81373_() { return entity; }
    public Entity getEntity() { return m_81373_(); }
    public Vec3 getPosition() { return entity != null ? entity.m_20182_() : Vec3.m_82539_(level.getSharedSpawnPos()); }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayer() { return m_230896_(); }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { return m_81375_(); }

    private void reply(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else server.log(message.getString());
    }

    /**
     * The broadcast flag is ignored: the reply goes only to this source, whereas the game can also
     * relay successes to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { reply(message.get()); }
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { m_288197_(message, broadcast); }
    /**
     * Sent unstyled, unlike the game, which colours failures red.
     */
    public void m_81352_(Component message) { reply(message); }
    public void sendFailure(Component message) { m_81352_(message); }
    public void sendSystemMessage(Component message) { reply(message); }
}
