// Stand-in for Minecraft's block position, packed to a long as in the game.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    public static final BlockPos ZERO = f_121853_;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.x, v.y, v.z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Vec3 v) { return containing(v.f_82479_, v.f_82480_, v.f_82481_); }
    public static BlockPos containing(Vec3 v) { return m_274446_(v); }

    /** 26 bits for x and z, 12 for y, as in the game. */
    public long m_121878_() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public long asLong() { return m_121878_(); }

    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static BlockPos of(long packed) { return m_122022_(packed); }

    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.x, v.y, v.z); }
    public BlockPos offset(Vec3i v) { return m_121955_(v); }
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.x, -v.y, -v.z); }
    public BlockPos subtract(Vec3i v) { return m_121996_(v); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos above(int n) { return m_6630_(n); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    public BlockPos below(int n) { return m_6625_(n); }
    public BlockPos m_142300_(Direction d) { return m_7918_(d.dx, d.dy, d.dz); }
    public BlockPos relative(Direction d) { return m_142300_(d); }
    /**
     * Returns a new equal position, whereas the game's BlockPos returns itself from immutable().
     */
    public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    public BlockPos immutable() { return m_7949_(); }

    public Vec3 getCenter() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); }

    /** Every position in the box between the two corners, in x, then z, then y order. */
    public static Iterable<BlockPos> m_121976_(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Fills a list of separate positions and orders the corners itself, whereas the game
        // yields one reused mutable position, steps y before z, and takes the first corner of this
        // overload as the low one.
        List<BlockPos> all = new ArrayList<>();
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) all.add(new BlockPos(x, y, z));
        return all;
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return m_121976_(a.x, a.y, a.z, b.x, b.y, b.z);
    }
}
