// Stand-in for Forge's packet targets: each names the server players that a message reaches.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    /** Players within this many blocks of an entity in its level track it. */
    public static final double TRACKING_RANGE = 160;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> trackers(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> trackers(e, true));

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }

    private final Function<T, List<ServerPlayer>> resolve;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolve) {
        this.resolve = resolve;
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(() -> resolve.apply(target.get()));
    }

    /**
     * Trackers are picked by squared distance within one level, unlike Forge, which asks the chunk
     * map which players track the entity.
     */
    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        if (!(entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return List.of();
        return level.m_6907_().stream()
                .filter(p -> p == entity ? self : p.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE)
                .toList();
    }
}
