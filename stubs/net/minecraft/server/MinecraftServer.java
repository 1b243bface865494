// Stand-in for Minecraft's server: its levels, player list, commands, the tick loop's one step and a task queue.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.registries.Registries;

/**
 * Levels are kept in the order the dimension ids are given, and the overworld getter returns the
 * first of them instead of looking up the overworld key as Minecraft does.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final StructureTemplateManager structures = new StructureTemplateManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PrintStream out;
    private int tickCount;

    public MinecraftServer(PrintStream out, String... dimensions) {
        this.out = out;
        for (String dimension : dimensions) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public void log(String line) {
        if (out != null) out.println(line);
    }

    public ServerLevel m_129783_() { return levels.values().iterator().next(); }
    public ServerLevel overworld() { return m_129783_(); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public Iterable<ServerLevel> getAllLevels() { return m_129785_(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }
    public PlayerList m_6846_() { return playerList; }
    public PlayerList getPlayerList() { return m_6846_(); }
    public Commands m_129892_() { return commands; }
    public Commands getCommands() { return m_129892_(); }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public StructureTemplateManager getStructureManager() { return structures; }
    public int m_129921_() { return tickCount; }
    public int getTickCount() { return m_129921_(); }

    public CommandSourceStack sourceFor(ServerPlayer player) {
        // Every player's source gets permission level 4 here, whatever the player's operator
        // status.
        return new CommandSourceStack(this, player.m_284548_(), player, 4);
    }

    /** A player's chat line: ServerChatEvent first; unless a listener cancels it, every player is sent "<name> text". */
    public boolean chat(ServerPlayer player, String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) return false;
        // The message is built from the original text, so a listener's change to the event's
        // message is ignored here, unlike Forge, and the line goes out as plain text rather than a
        // signed chat message.
        Component line = Component.m_237113_("<" + player.m_7755_().getString() + "> " + text);
        for (ServerPlayer p : playerList.m_11314_()) p.m_213846_(line);
        return true;
    }

    /** Work handed to the server thread runs at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued work, then ServerTick, LevelTick, PlayerTick and LivingTick around each level's own tick. */
    public synchronized void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            for (Entity e : level.entities()) {
                if (e.m_213877_() || !(e instanceof LivingEntity living)) continue;
                if (living instanceof ServerPlayer player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
                if (living instanceof ServerPlayer player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
