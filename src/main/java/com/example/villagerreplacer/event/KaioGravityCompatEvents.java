/*
 * Turns registered Plan-te-Kaio structure sites into fields where a server player's gravity points
 * toward the nearest face of a box around the site, through GravityChanger. The command handler
 * watches place commands that name the structure and stores a center offset from the placement
 * origin in KaioGravityZoneData. On every second tick, playerTick finds the nearest stored center
 * in padded range, asks surfaceDirection for a face, and applies it only after the same face has
 * been seen STABLE_SAMPLES samples in a row. The static CONTROLLED and PENDING maps carry that
 * state per player between ticks, and leaving every field restores DOWN for a player who had a
 * direction applied.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.KaioGravityZoneData;

import gravitychanger.api.GravityChangerAPI;
import gravitychanger.api.IEntityGravityData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KaioGravityCompatEvents {
    /**
     * Half extents of the field box measured from the stored center plus 0.5. surfaceDirection
     * divides by them so each face of the box sits at a normalized distance of 1.
     */
    private static final double HALF_X = 69.5D;
    private static final double HALF_Y = 70.5D;
    private static final double HALF_Z = 51.5D;
    /**
     * Extra blocks on each axis beyond the half extent where the field still takes hold. On X a
     * player counts as inside up to 69.5 + 24 = 93.5 blocks from the center.
     */
    private static final double FIELD_PADDING = 24.0D;
    /**
     * Margin a face on another axis must win by before it replaces the current face; see
     * surfaceDirection.
     */
    private static final double FACE_HYSTERESIS = 0.16D;
    /**
     * Samples are taken every second tick, so five in a row means the first and fifth sample are 8
     * ticks apart.
     */
    private static final int STABLE_SAMPLES = 5;

    // Gravity direction currently applied to each player inside a field, and candidate
    // directions that must be seen STABLE_SAMPLES times in a row before being applied.
    private static final Map<UUID, Direction> CONTROLLED = new HashMap<>();
    private static final Map<UUID, PendingDirection> PENDING = new HashMap<>();

    @SubscribeEvent
    public static void command(CommandEvent event) {
        // The raw command text is read before Brigadier runs it, so it may still carry a leading
        // slash.
        String command = event.getParseResults().getReader().getString().trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        String normalized = command.toLowerCase(Locale.ROOT);
        // Matching is done on a lowercased copy, but parsePosition gets the original text because
        // only numbers are read from it.
        boolean kaioTemplate = normalized.startsWith("place template villager_replacer:plan-te-kaio");
        boolean compatibilityStructure = normalized.startsWith("place structure villager_replacer:plan-te-kaio");
        if (!kaioTemplate && !compatibilityStructure) {
            return;
        }

        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerLevel level = source.getLevel();
        BlockPos origin = parsePosition(command, source);
        // The center is the origin moved by (69, 70, 51), which puts center plus 0.5 at the middle
        // of the box spanned by the half extents.
        KaioGravityZoneData.get(level).add(origin.offset(69, 70, 51));
        source.sendSuccess(() -> Component.literal(
                "Plan-te-Kaio gravity field registered. GravityChanger will activate near this structure."), false);
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, only the server side, and only even tickCount values are handled,
        // which halves the cost of the per-player scan.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide() || event.player.tickCount % 2 != 0) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        BlockPos center = nearestCenter(level, player.blockPosition());
        if (center == null) {
            // The player is outside every field. Pending samples are dropped, and gravity is reset
            // only if this class had set it.
            PENDING.remove(player.getUUID());
            if (CONTROLLED.remove(player.getUUID()) != null) {
                apply(player, Direction.DOWN);
            }
            return;
        }

        UUID key = player.getUUID();
        Direction current = CONTROLLED.get(key);
        // current is null the first time a player enters a field, so even DOWN must pass the
        // five-sample check before it is applied.
        Direction target = surfaceDirection(player, center, current);
        if (current == target) {
            PENDING.remove(key);
            return;
        }

        PendingDirection pending = PENDING.get(key);
        // A different target restarts the count at 1. For example DOWN, DOWN, WEST gives WEST a
        // count of 1, not 3.
        int samples = pending != null && pending.direction == target ? pending.samples + 1 : 1;
        if (samples < STABLE_SAMPLES) {
            PENDING.put(key, new PendingDirection(target, samples));
            return;
        }
        // The fifth matching sample commits the target. PENDING is cleared so the next change
        // starts counting from zero.
        PENDING.remove(key);
        CONTROLLED.put(key, target);
        apply(player, target);
    }

    /**
     * Returns null when the level has no centers or none is in padded range. Otherwise it returns
     * the closest center by squared distance.
     */
    private static BlockPos nearestCenter(ServerLevel level, BlockPos position) {
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (BlockPos center : KaioGravityZoneData.get(level).centers()) {
            double dx = Math.abs(position.getX() - center.getX());
            double dy = Math.abs(position.getY() - center.getY());
            double dz = Math.abs(position.getZ() - center.getZ());
            // Per-axis box test on block coordinates. A center outside the padded box on any axis
            // is skipped before its distance is computed.
            if (dx > HALF_X + FIELD_PADDING || dy > HALF_Y + FIELD_PADDING || dz > HALF_Z + FIELD_PADDING) {
                continue;
            }

            double distance = center.distSqr(position);
            // Because the test uses <=, a tie goes to the center met later in iteration.
            if (distance <= best) {
                best = distance;
                nearest = center;
            }
        }
        return nearest;
    }

    /**
     * Picks the face with the largest normalized offset and points gravity back toward the center.
     * A player above the center gets DOWN, and a player on the +X side gets WEST.
     */
    private static Direction surfaceDirection(ServerPlayer player, BlockPos center, Direction current) {
        double dx = player.getX() - (center.getX() + 0.5D);
        double dy = player.getY() - (center.getY() + 0.5D);
        double dz = player.getZ() - (center.getZ() + 0.5D);
        double nx = Math.abs(dx) / HALF_X;
        double ny = Math.abs(dy) / HALF_Y;
        double nz = Math.abs(dz) / HALF_Z;

        Direction candidate;
        // Ties go to the Y axis first, then to X over Z.
        if (ny >= nx && ny >= nz) {
            candidate = dy >= 0 ? Direction.DOWN : Direction.UP;
        } else if (nx >= nz) {
            candidate = dx >= 0 ? Direction.WEST : Direction.EAST;
        } else {
            candidate = dz >= 0 ? Direction.NORTH : Direction.SOUTH;
        }

        // A face on the same axis, meaning the opposite face, is taken at once. Only changes
        // across axes pass through the hysteresis test.
        if (current == null || current == candidate || current.getAxis() == candidate.getAxis()) {
            return candidate;
        }
        double candidateScore = axisScore(candidate, nx, ny, nz);
        double currentScore = axisScore(current, nx, ny, nz);
        // Worked example with current DOWN, dy = 50 and ny ≈ 0.709. At dx = 60, nx ≈ 0.863, which
        // is below 0.869, so DOWN stays. At dx = 61, nx ≈ 0.878, so WEST wins.
        return candidateScore >= currentScore + FACE_HYSTERESIS ? candidate : current;
    }

    private static double axisScore(Direction direction, double nx, double ny, double nz) {
        return switch (direction.getAxis()) {
            case X -> nx;
            case Y -> ny;
            case Z -> nz;
        };
    }

    /**
     * Sets the base gravity direction and forces the change right away instead of waiting for the
     * library to pick it up.
     */
    private static void apply(ServerPlayer player, Direction direction) {
        IEntityGravityData data = GravityChangerAPI.getGravityData(player);
        data.setBaseGravityDirection(direction);
        data.forceApplyGravityChange();
    }

    private static BlockPos parsePosition(String command, CommandSourceStack source) {
        String[] parts = command.trim().split("\\s+");
        // Tokens are place, template or structure, the name, then x y z. With fewer than six
        // tokens the origin is the command source's own block position.
        if (parts.length < 6) {
            return BlockPos.containing(source.getPosition());
        }
        try {
            return new BlockPos(
                    parseCoordinate(parts[3], source.getPosition().x),
                    parseCoordinate(parts[4], source.getPosition().y),
                    parseCoordinate(parts[5], source.getPosition().z));
        } catch (RuntimeException ignored) {
            // Any token that parseCoordinate cannot read, such as a caret local coordinate, falls
            // back to the source position.
            return BlockPos.containing(source.getPosition());
        }
    }

    /**
     * A tilde adds the offset to the source coordinate, and plain numbers are absolute; both are
     * floored. For example, ~5 with a source x of 10.7 gives 15, and -3.2 gives -4.
     */
    private static int parseCoordinate(String coordinate, double sourceCoordinate) {
        if (coordinate.startsWith("~")) {
            return (int) Math.floor(sourceCoordinate + (coordinate.length() == 1 ? 0.0D : Double.parseDouble(coordinate.substring(1))));
        }
        return (int) Math.floor(Double.parseDouble(coordinate));
    }

    /**
     * A candidate direction and how many samples in a row have produced it.
     */
    private record PendingDirection(Direction direction, int samples) {}

    private KaioGravityCompatEvents() {}
}
