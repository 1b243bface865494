/*
 * Tracks one set of player-placed dragon balls: whether the set is active, which player owns it,
 * the packed positions of the placed blocks, and a scale for each position. Each set is its own
 * SavedData under a key chosen per player, so different planet ids give separate sets. begin
 * starts a fresh set, record and move follow balls as they are placed or relocated, and retire,
 * complete, erasePlacedBalls and purgeRetiredBlocks wind it down. The other mutators call m_77762_
 * after every change, while purgeRetiredBlocks does so only when it dropped something.
 */
package com.example.villagerreplacer.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public final class NamekDragonBallDimensionData extends SavedData {
    public static final String NAME = "villager_replacer_namek_dragon_balls";

    private boolean active;
    private UUID owner;
    private final Set<Long> positions = new HashSet<>();
    private final Map<Long, Integer> scales = new HashMap<>();

    public static String keyFor(ServerPlayer player) {
        // The planet id is read under two spellings, and 0 from both gives the plain NAME key. A
        // non-zero id is printed unsigned, so -1 becomes "18446744073709551615".
        long planet = player.getPersistentData().m_128454_("NoeaDeepSpacePlanetId");
        if (planet == 0L) planet = player.getPersistentData().m_128454_("noea_deep_space_planet_id");
        return planet == 0L ? NAME : NAME + "_planet_" + Long.toUnsignedString(planet);
    }

    public static NamekDragonBallDimensionData forPlayer(ServerLevel level, ServerPlayer player) {
        // A non-blank DataKey stored on the player under NamekDragonBallSet wins over keyFor, so a
        // stored key keeps pointing at the same set.
        String saved = player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey");
        String key = saved.isBlank() ? keyFor(player) : saved;
        return level.m_8895_().m_164861_(NamekDragonBallDimensionData::load, NamekDragonBallDimensionData::new, key);
    }

    public static NamekDragonBallDimensionData load(CompoundTag tag) {
        var data = new NamekDragonBallDimensionData();
        data.active = tag.m_128471_("Active");
        // Owner is read only when the m_128403_ check passes; otherwise it stays null.
        if (tag.m_128403_("Owner")) data.owner = tag.m_128342_("Owner");
        for (long position : tag.m_128467_("Positions")) data.positions.add(position);
        CompoundTag savedScales = tag.m_128469_("Scales");
        // Scale keys are positions written with Long.toString. A key that does not parse is
        // skipped, and its position then reads with the default scale 1.
        for (String key : savedScales.m_128431_()) {
            try {
                data.scales.put(Long.parseLong(key), savedScales.m_128451_(key));
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Active", active);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128388_("Positions", positions.stream().mapToLong(Long::longValue).toArray());
        CompoundTag savedScales = new CompoundTag();
        scales.forEach((position, scale) -> savedScales.m_128405_(Long.toString(position), scale));
        tag.m_128365_("Scales", savedScales);
        return tag;
    }

    public boolean active() { return active; }
    /**
     * Requires both an owner and the active flag, so a retired set is not occupied even though
     * ownedBy still matches its owner.
     */
    public boolean occupied() { return owner != null && active; }
    public void setActive(boolean value) { active = value; m_77762_(); }
    public boolean ownedBy(UUID player) { return owner != null && owner.equals(player); }

    public void begin(UUID player) {
        // Drops any earlier positions and scales without touching blocks already in the world.
        active = true; owner = player; positions.clear(); scales.clear(); m_77762_();
    }

    public void record(BlockPos position, int scale) {
        positions.add(position.m_121878_());
        // Clamps the scale to 1..11, so 0 is stored as 1 and 20 as 11. Recording the same position
        // again replaces its scale.
        scales.put(position.m_121878_(), Math.max(1, Math.min(11, scale)));
        m_77762_();
    }

    public void move(BlockPos from, BlockPos to) {
        // A position with no scale moves with scale 1. The old key is removed before the new one
        // is added, so moving a ball onto its own position keeps it.
        int scale = scales.getOrDefault(from.m_121878_(), 1);
        positions.remove(from.m_121878_()); scales.remove(from.m_121878_());
        positions.add(to.m_121878_()); scales.put(to.m_121878_(), scale);
        m_77762_();
    }

    public Set<Long> positions() { return Set.copyOf(positions); }
    public int scaleAt(BlockPos position) { return scales.getOrDefault(position.m_121878_(), 1); }

    /**
     * Keeps the owner and the positions, so purgeRetiredBlocks can clear the blocks later.
     */
    public void retire() { active = false; m_77762_(); }

    public void complete() {
        active = false; owner = null; positions.clear(); scales.clear(); m_77762_();
    }

    public int erasePlacedBalls(ServerLevel level) {
        int removed = 0;
        for (long packed : Set.copyOf(positions)) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Force the chunk to load so the block can be checked and removed.
            level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            // Only this mod's player_dragon_ball_1 to _7 blocks are removed, so anything that has
            // replaced a ball is left alone. Only removals that report success are counted.
            if (id == null || !id.m_135827_().equals("villager_replacer")
                    || !id.m_135815_().matches("player_dragon_ball_[1-7]")) continue;
            if (level.m_7471_(pos, false)) removed++;
        }
        // complete runs even when some blocks were skipped, so the set ends empty and unowned
        // either way.
        complete();
        return removed;
    }

    public void purgeRetiredBlocks(ServerLevel level) {
        // Acts only on a retired set that still has positions.
        if (active || positions.isEmpty()) return;
        boolean changed = false;
        Iterator<Long> iterator = positions.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = BlockPos.m_122022_(iterator.next());
            // Positions failing the m_46805_ check stay recorded for a later call, unlike
            // erasePlacedBalls, which loads their chunks.
            if (!level.m_46805_(pos)) continue;
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            if (id != null && id.m_135827_().equals("villager_replacer")
                    && id.m_135815_().matches("player_dragon_ball_[1-7]")) {
                level.m_7471_(pos, false);
            }
            // Each checked position is forgotten whether or not a ball block was still there.
            scales.remove(pos.m_121878_()); iterator.remove(); changed = true;
        }
        if (changed) m_77762_();
    }
}
