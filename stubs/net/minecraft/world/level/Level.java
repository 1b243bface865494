// Stand-in for Minecraft's level: block states and block entities in maps (a flat world: stone below y 64,
// air above, unless set), and its entities in a list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Writes go straight into the maps, reads fall back to the flat ground, and entity queries scan
 * one list under the level's lock; there are no chunks, lighting, neighbour updates or client
 * sync.
 */
public abstract class Level implements BlockGetter, ServerLevelAccessor {
    public static final int GROUND = 64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    public boolean m_5776_() { return f_46443_; }
    public boolean isClientSide() { return m_5776_(); }
    public abstract MinecraftServer m_7654_();
    public MinecraftServer getServer() { return m_7654_(); }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return dayTime; }
    public long getDayTime() { return m_46468_(); }
    public void setDayTime(long value) { dayTime = value; }

    /** The sun's angle as a fraction of a turn (0 at noon), eased as in the game. */
    public float m_46942_(float partialTick) {
        double d = dayTime / 24000.0 - 0.25;
        d -= Math.floor(d);
        double eased = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + eased) / 3.0f;
    }
    public RandomSource m_213780_() { return f_46441_; }
    /**
     * Fixed at -64 in every dimension here; the game takes it from the dimension type, so the
     * nether starts at 0.
     */
    public int m_141937_() { return -64; }
    public int getMinBuildHeight() { return m_141937_(); }
    public int m_151558_() { return 320; }
    public int getMaxBuildHeight() { return m_151558_(); }
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, GROUND, 0); }
    public DamageSources m_269111_() { return DamageSources.INSTANCE; }

    /** Sounds are heard by nobody here. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** The y above the highest block in the column that blocks motion (solid or fluid; leaves do not count). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored here; in the game each type has its own rule, and
        // WORLD_SURFACE counts leaves.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if ((!state.m_60812_(this, pos).m_83281_() || !state.m_60819_().m_76178_()) && !state.m_204336_(BlockTags.LEAVES)) return y + 1;
        }
        return m_141937_();
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }

    /** True when no block with a collision box overlaps the box (entities do not block here). */
    public boolean m_45756_(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1)) {
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return false;
        }
        return true;
    }

    /** Walks the ray block by block from its start; the first block with a collision box is the hit. */
    public BlockHitResult m_45547_(ClipContext context) {
        // Only the ray's ends are read; the context's block and fluid modes are ignored, and the
        // hit point is where the ray enters a cell with a collision box, not a point on the
        // block's real shape.
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.f_82479_, x, dx), ty = boundary(from.f_82480_, y, dy), tz = boundary(from.f_82481_, z, dz);
        Direction face = nearest(-dx, -dy, -dz);
        double t = 0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return new BlockHitResult(from.m_82520_(dx * t, dy * t, dz * t), face, pos, false);
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += Math.abs(1.0 / dx); face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += Math.abs(1.0 / dy); face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += Math.abs(1.0 / dz); face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz), BlockPos.containing(to));
    }

    private static double boundary(double start, int cell, double delta) {
        if (delta == 0) return Double.POSITIVE_INFINITY;
        return (delta > 0 ? cell + 1 - start : start - cell) / Math.abs(delta);
    }

    private static Direction nearest(double dx, double dy, double dz) {
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        if (Math.abs(dy) >= Math.abs(dz)) return dy > 0 ? Direction.UP : Direction.DOWN;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** A blast from the source (null for none) at the point; see Explosion. */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode();
        return explosion;
    }

    @Override
    public synchronized BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.m_123342_() < GROUND ? Blocks.STONE : Blocks.f_50016_).m_49966_();
    }

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** Sets a block; a block entity is made for an entity block and dropped when its block goes. */
    public synchronized boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            }
        }
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return m_46597_(pos, state); }
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return m_7471_(pos, moving); }

    public synchronized void m_151523_(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.m_58899_(), be);
    }

    public void setBlockEntity(BlockEntity be) { m_151523_(be); }

    @Override public synchronized BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    public synchronized Map<BlockPos, BlockEntity> blockEntities() { return new HashMap<>(blockEntities); }

    /**
     * Empty here; a server level in the game sends the change to clients tracking it.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Every chunk of the flat world is loaded. */
    public boolean m_46805_(BlockPos pos) { return true; }
    public boolean isLoaded(BlockPos pos) { return m_46805_(pos); }

    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        synchronized (this) {
            entities.add(entity);
        }
        return true;
    }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    public synchronized void removeEntity(Entity entity) { entities.remove(entity); }
    public synchronized List<Entity> entities() { return new ArrayList<>(entities); }

    public synchronized Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public Entity getEntity(int id) { return m_6815_(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_6084_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    public abstract List<? extends Player> m_6907_();
    public List<? extends Player> players() { return m_6907_(); }

    /** The nearest player other than the entity within the distance (any distance when negative), or null. */
    public Player m_45930_(Entity entity, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : m_6907_()) {
            if (p == entity || !p.m_6084_()) continue;
            double d = p.m_20280_(entity);
            if (d <= bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    public int blockCount(Block block) {
        int n = 0;
        for (BlockState s : blocks.values()) if (s.m_60713_(block)) n++;
        return n;
    }
}
