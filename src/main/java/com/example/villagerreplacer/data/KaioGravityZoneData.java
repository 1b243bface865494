/*
 * Persists the centre positions of gravity zones for a level under a fixed name. add stores a
 * centre only when no stored centre is close to it, then calls m_77762_. load and m_7176_ convert
 * the list to and from a "centers" list of x/y/z compounds, and centers gives callers a read-only
 * copy.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class KaioGravityZoneData extends SavedData {
    private static final String NAME = "villager_replacer_kaio_gravity_zones";
    private final List<BlockPos> centers = new ArrayList<>();

    public static KaioGravityZoneData get(ServerLevel level) {
        return level.m_8895_().m_164861_(KaioGravityZoneData::load, KaioGravityZoneData::new, NAME);
    }

    public static KaioGravityZoneData load(CompoundTag tag) {
        var data = new KaioGravityZoneData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("centers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag value = list.m_128728_(i);
            data.centers.add(new BlockPos(value.m_128451_("x"), value.m_128451_("y"), value.m_128451_("z")));
        }
        return data;
    }

    public void add(BlockPos center) {
        // A new centre is rejected when m_123331_ to any stored centre is under 16. As a squared
        // distance, that means closer than 4 blocks: an offset of (2,2,2) gives 12 and is
        // rejected, while (4,0,0) gives 16 and is kept.
        if (centers.stream().noneMatch(existing -> existing.m_123331_(center) < 16)) {
            centers.add(center.m_7949_());
            m_77762_();
        }
    }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot change the stored list
     * through it.
     */
    public List<BlockPos> centers() { return List.copyOf(centers); }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BlockPos center : centers) {
            CompoundTag value = new CompoundTag();
            value.m_128405_("x", center.m_123341_());
            value.m_128405_("y", center.m_123342_());
            value.m_128405_("z", center.m_123343_());
            list.add(value);
        }
        tag.m_128365_("centers", list);
        return tag;
    }
}
