/*
 * Keeps one Court per region key, each with an origin block and a map of named marker positions.
 * These are persisted as a nested tag: "courts" holds one compound per region, and each has an
 * "origin" compound and a "markers" compound. load and m_7176_ mirror that layout through write
 * and read, which store a position as separate x, y and z ints. Callers look courts up by key,
 * scan all of them, or ask for the closest origin within a radius. Only put changes the map, and
 * it calls m_77762_ afterwards.
 */
package com.example.villagerreplacer.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class CourtSavedData extends SavedData {
    private final Map<String, Court> courts = new HashMap<>();

    /**
     * marker returns null when no marker has that name.
     */
    public record Court(BlockPos origin, Map<String, BlockPos> markers) {
        public BlockPos marker(String name) { return markers.get(name); }
    }

    public static CourtSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CourtSavedData::load, CourtSavedData::new, "villager_replacer_courts");
    }

    public static CourtSavedData load(CompoundTag root) {
        CourtSavedData data = new CourtSavedData();
        CompoundTag all = root.m_128469_("courts");
        for (String key : all.m_128431_()) {
            CompoundTag c = all.m_128469_(key);
            CompoundTag m = c.m_128469_("markers");
            Map<String, BlockPos> markers = new HashMap<>();
            // Every marker name found in the stored compound becomes an entry, so the marker map
            // has exactly the stored names.
            for (String name : m.m_128431_()) markers.put(name, read(m.m_128469_(name)));
            data.courts.put(key, new Court(read(c.m_128469_("origin")), markers));
        }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag root) {
        CompoundTag all = new CompoundTag();
        for (var entry : courts.entrySet()) {
            CompoundTag c = new CompoundTag(), m = new CompoundTag();
            c.m_128365_("origin", write(entry.getValue().origin()));
            for (var marker : entry.getValue().markers().entrySet()) m.m_128365_(marker.getKey(), write(marker.getValue()));
            c.m_128365_("markers", m); all.m_128365_(entry.getKey(), c);
        }
        root.m_128365_("courts", all); return root;
    }

    /**
     * Returns null for an unknown key. Keys come from region, where floorDiv puts negative
     * coordinates in their own cell: x=-1, z=200 gives "-1:2", not "0:2".
     */
    public Court get(String region) { return courts.get(region); }
    public Collection<Court> all() { return courts.values(); }
    /**
     * Replaces any court already stored under the same key.
     */
    public void put(String region, Court court) { courts.put(region, court); m_77762_(); }
    /**
     * m_123331_ is compared against max * max, so it acts as a squared distance. With max=10, only
     * origins under 100 squared units, which is closer than 10 blocks, qualify. A tie keeps the
     * court seen first, and the method returns null when no origin is strictly inside the radius.
     */
    public Court nearest(BlockPos pos, double max) {
        Court best = null; double distance = max * max;
        for (Court c : courts.values()) {
            double d = c.origin().m_123331_(pos);
            if (d < distance) { distance = d; best = c; }
        }
        return best;
    }

    // Courts are keyed by a 96-block grid cell on the X/Z plane.
    public static String region(BlockPos pos) { return Math.floorDiv(pos.m_123341_(), 96) + ":" + Math.floorDiv(pos.m_123343_(), 96); }
    /**
     * Positions are stored as three int entries x, y and z, which read turns back into a BlockPos.
     */
    private static CompoundTag write(BlockPos p) { CompoundTag t = new CompoundTag(); t.m_128405_("x", p.m_123341_()); t.m_128405_("y", p.m_123342_()); t.m_128405_("z", p.m_123343_()); return t; }
    private static BlockPos read(CompoundTag t) { return new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")); }
}
