// Stand-in for Minecraft's level: block states and block entities in maps (a flat world: stone below y 64,
// air above, unless set), and its entities in a list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.AABB;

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
    public RandomSource m_213780_() { return f_46441_; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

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

    public int blockCount(Block block) {
        int n = 0;
        for (BlockState s : blocks.values()) if (s.m_60713_(block)) n++;
        return n;
    }
}
