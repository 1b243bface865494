// Stand-in for Minecraft's server level: adds the server, saved data and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public DimensionDataStorage getDataStorage() { return m_8895_(); }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public LevelChunk m_6325_(int x, int z) { return chunkSource.m_7131_(x, z); }
    /**
     * The position is ignored and an empty instance is returned, whereas vanilla derives local
     * difficulty from the world difficulty, the day time and the chunk's inhabited time.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    public StructureTemplateManager m_215082_() { return server.getStructureManager(); }

    /** Particles are seen by nobody here; no player is sent any. */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** Without points of interest, a village is where at least two villagers are within 32 blocks (16 up or down). */
    public boolean m_8802_(BlockPos pos) {
        return m_45976_(Villager.class, new AABB(pos).m_82377_(32, 16, 32)).size() >= 2;
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    @Override
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return super.m_7967_(entity);
    }

    public Iterable<Entity> m_8583_() { return entities(); }
    public Iterable<Entity> getAllEntities() { return m_8583_(); }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public Entity getEntity(UUID id) { return m_8791_(id); }

    @Override
    public List<ServerPlayer> m_6907_() {
        // Builds a fresh list by filtering the entities on each call, whereas vanilla returns the
        // level's own live player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** One server tick of this level: time moves, block entities tick, then the entities. */
    public void tick() {
        gameTime++;
        // Day time advances every tick here, while vanilla advances it only when the
        // doDaylightCycle game rule is on.
        dayTime++;
        tickBlockEntities();
        for (Entity e : entities()) if (!e.m_213877_()) e.m_8119_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (var be : blockEntities().values()) {
            var state = be.m_58900_();
            if (state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock block) {
                var ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
    }
}
