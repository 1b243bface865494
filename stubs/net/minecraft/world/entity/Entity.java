// Stand-in for Minecraft's entity: id, UUID, level, position, rotation, motion, name and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public int f_19797_;
    public int tickCount;
    public int f_19802_;
    public int invulnerableTime;
    public float f_19789_;
    public float fallDistance;
    public boolean f_19812_;
    public boolean hasImpulse;
    public boolean f_19862_;
    public boolean f_19864_;
    public boolean hurtMarked;
    private boolean noGravity;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    private Entity vehicle;
    private CompoundTag persistentData;
    private final RandomSource random = RandomSource.m_216327_();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int value) { id = value; }
    public void setId(int value) { m_20234_(value); }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID value) { uuid = value; }
    public void setUUID(UUID value) { m_20084_(value); }
    public String m_20149_() { return uuid.toString(); }
    public String getStringUUID() { return m_20149_(); }

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void setLevel(Level value) { level = value; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public MinecraftServer getServer() { return m_20194_(); }

    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability) {
        return net.minecraftforge.common.util.LazyOptional.of(capability.of(this));
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public double m_20185_() { return x; }
    public double getX() { return m_20185_(); }
    public double m_20186_() { return y; }
    public double getY() { return m_20186_(); }
    public double m_20189_() { return z; }
    public double getZ() { return m_20189_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    /**
     * Only stores the coordinates; vanilla also moves the bounding box and tells the level when
     * the entity enters another chunk.
     */
    public void m_6034_(double nx, double ny, double nz) {
        x = nx;
        y = ny;
        z = nz;
    }

    public void setPos(double nx, double ny, double nz) { m_6034_(nx, ny, nz); }

    public void m_7678_(double nx, double ny, double nz, float yaw, float pitch) {
        m_6034_(nx, ny, nz);
        f_19790_ = nx;
        f_19791_ = ny;
        f_19792_ = nz;
        yRot = yaw;
        xRot = pitch;
    }

    public void moveTo(double nx, double ny, double nz, float yaw, float pitch) { m_7678_(nx, ny, nz, yaw, pitch); }
    public void moveTo(double nx, double ny, double nz) { m_7678_(nx, ny, nz, yRot, xRot); }
    public void m_6021_(double nx, double ny, double nz) { m_7678_(nx, ny, nz, yRot, xRot); }
    public void teleportTo(double nx, double ny, double nz) { m_6021_(nx, ny, nz); }

    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public void m_146922_(float value) { yRot = value; }
    public void setYRot(float value) { m_146922_(value); }
    public float m_146909_() { return xRot; }
    public float getXRot() { return m_146909_(); }
    public RandomSource m_217043_() { return random; }

    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void setDeltaMovement(Vec3 value) { deltaMovement = value; }
    public void m_20334_(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void setDeltaMovement(double dx, double dy, double dz) { m_20334_(dx, dy, dz); }
    public void setNoGravity(boolean value) { noGravity = value; }
    public boolean isNoGravity() { return noGravity; }

    public float m_20205_() { return type.width(); }
    public float m_20206_() { return type.height(); }
    /**
     * This gives 85% of the height whatever the pose; vanilla uses that ratio only by default, and
     * its players, for one, stand with eyes at 1.62 blocks.
     */
    public float m_20192_() { return m_20206_() * 0.85f; }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public AABB m_20191_() {
        double w = m_20205_() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public AABB getBoundingBox() { return m_20191_(); }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(-yRot);
        double pitch = Math.toRadians(-xRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double ox, double oy, double oz) { return m_20275_(ox, oy, oz); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type.name()); }
    public Component getName() { return m_7755_(); }
    /**
     * Returns the plain name; vanilla formats it with the team's colours and adds a hover event
     * and insertion text.
     */
    public Component m_5446_() { return m_7755_(); }
    public Component getDisplayName() { return m_5446_(); }
    public Component m_7770_() { return customName; }
    public Component getCustomName() { return m_7770_(); }
    public boolean m_8077_() { return customName != null; }
    public boolean hasCustomName() { return m_8077_(); }
    public void m_6593_(Component name) { customName = name; }
    public void setCustomName(Component name) { m_6593_(name); }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public void setCustomNameVisible(boolean visible) { m_20340_(visible); }
    public boolean m_20151_() { return customNameVisible; }

    public boolean m_6084_() { return !removed; }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removed; }
    public boolean isRemoved() { return m_213877_(); }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public void discard() { m_146870_(); }

    public DamageSources m_269291_() { return DamageSources.INSTANCE; }

    /** Only living entities take damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public void m_6074_() { m_146870_(); }

    /** The entity's own answer to a player using it (a villager's trading); nothing in the stand-in answers. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Nothing burns in the stand-in world, so there is no fire to put out. */
    public void m_20095_() {
    }

    public void clearFire() { m_20095_(); }

    /**
     * With the level's own portal forcer, which finds an entry point only where the Nether or the End is one of the
     * two levels; the host has neither, so nothing moves and null is returned.
     */
    public Entity m_5489_(ServerLevel destination) {
        return null;
    }

    public Entity changeDimension(ServerLevel destination) { return m_5489_(destination); }

    /**
     * With a mod's own teleporter: moves this entity from its level's list to the destination's, at the same
     * position; the join is posted there as for a new entity. Returns the moved entity, or null when the join was
     * cancelled.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        // The teleporter argument is never used, while Forge asks it for the arrival point and to
        // place the entity.
        if (m_213877_() || level == null || destination == level) return null;
        m_8127_();
        level.removeEntity(this);
        if (!destination.m_7967_(this)) {
            m_146870_();
            return null;
        }
        // The same instance is moved, whereas vanilla creates a new entity of the same type in the
        // destination, removes this one and returns the new one.
        return this;
    }

    public Entity m_20202_() { return vehicle; }
    public Entity getVehicle() { return m_20202_(); }

    /**
     * Always succeeds and records only this side; vanilla can refuse and also adds this entity to
     * the mount's passengers.
     */
    public boolean m_7998_(Entity mount, boolean force) {
        vehicle = mount;
        m_6034_(mount.x, mount.y, mount.z);
        return true;
    }

    public void m_8127_() { vehicle = null; }
    public void stopRiding() { m_8127_(); }

    public void m_213846_(Component message) {
    }

    public void sendSystemMessage(Component message) { m_213846_(message); }

    /** One step of the host's tick: keeps the previous position and applies motion. */
    public void m_8119_() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        tickCount = ++f_19797_;
        if (f_19802_ > 0) f_19802_--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (vehicle != null) {
            // A rider takes the vehicle's exact position, where vanilla raises it by the vehicle's
            // passenger offset.
            m_6034_(vehicle.x, vehicle.y, vehicle.z);
        } else if (deltaMovement.m_82556_() > 0) {
            // Motion is added with no collision, gravity or drag, where vanilla's base Entity tick
            // moves nothing and leaves movement to subclasses.
            m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
        }
    }

    public void tick() { m_8119_(); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
