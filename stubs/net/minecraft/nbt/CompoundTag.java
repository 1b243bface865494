// Stand-in for Minecraft's compound NBT tag: a map of named tags, under the intermediate and the readable names the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order for getAllKeys and writing, whereas the game's compound uses a hash
     * map with no set order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return 10; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public CompoundTag copy() { return m_6426_(); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : 0;
    }

    private void putNumber(String key, int type, Number value) {
        tags.put(key, new NumericTag((byte) type, value));
    }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public Tag get(String key) { return m_128423_(key); }

    public void m_128379_(String key, boolean value) { putNumber(key, 1, (byte) (value ? 1 : 0)); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }

    public void m_128344_(String key, byte value) { putNumber(key, 1, value); }
    public byte m_128445_(String key) { return number(key).byteValue(); }

    public void m_128405_(String key, int value) { putNumber(key, 3, value); }
    public void putInt(String key, int value) { m_128405_(key, value); }
    public int m_128451_(String key) { return number(key).intValue(); }
    public int getInt(String key) { return m_128451_(key); }

    public void m_128356_(String key, long value) { putNumber(key, 4, value); }
    public void putLong(String key, long value) { m_128356_(key, value); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public long getLong(String key) { return m_128454_(key); }

    public void m_128350_(String key, float value) { putNumber(key, 5, value); }
    public void putFloat(String key, float value) { m_128350_(key, value); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public float getFloat(String key) { return m_128457_(key); }

    public void m_128347_(String key, double value) { putNumber(key, 6, value); }
    public void putDouble(String key, double value) { m_128347_(key, value); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public double getDouble(String key) { return m_128459_(key); }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void putString(String key, String value) { m_128359_(key, value); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    public String getString(String key) { return m_128461_(key); }

    /**
     * Int arrays are widened into a long-backed array tag, and both this and m_128465_ copy,
     * unlike the game, whose int array tag shares one array with the caller.
     */
    public void m_128385_(String key, int[] value) {
        long[] longs = new long[value.length];
        for (int i = 0; i < value.length; i++) longs[i] = value[i];
        tags.put(key, new ArrayTag((byte) 11, longs));
    }

    public int[] m_128465_(String key) {
        if (!(tags.get(key) instanceof ArrayTag a) || a.type != 11) return new int[0];
        int[] ints = new int[a.values.length];
        for (int i = 0; i < ints.length; i++) ints[i] = (int) a.values[i];
        return ints;
    }

    /**
     * Stores and returns copies, whereas the game's long array tag shares the caller's array, so
     * later edits to either array don't carry over here.
     */
    public void m_128388_(String key, long[] value) { tags.put(key, new ArrayTag((byte) 12, value)); }
    public long[] m_128467_(String key) { return tags.get(key) instanceof ArrayTag a && a.type == 12 ? a.values.clone() : new long[0]; }

    /** UUIDs are kept as an int array of four, as in the game. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }
    public void putUUID(String key, UUID id) { m_128362_(key, id); }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.type == 11 && a.values.length == 4;
    }
    public boolean hasUUID(String key) { return m_128403_(key); }

    public UUID m_128342_(String key) {
        int[] v = m_128465_(key);
        if (v.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + v.length + ".");
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
    public UUID getUUID(String key) { return m_128342_(key); }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type)) return list;
        return new ListTag();
    }
    public ListTag getList(String key, int type) { return m_128437_(key, type); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean contains(String key) { return m_128441_(key); }

    /** Type 99 matches any number, as in the game. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.m_7060_() == type || type == 99 && tag instanceof NumericTag;
    }
    public boolean contains(String key, int type) { return m_128425_(key, type); }

    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }

    public Set<String> m_128431_() { return tags.keySet(); }
    public Set<String> getAllKeys() { return m_128431_(); }
    public int m_128440_() { return tags.size(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean isEmpty() { return m_128456_(); }

    /** Merges the other tag in; nested compounds merge too. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }
    public CompoundTag merge(CompoundTag other) { return m_128391_(other); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Map text such as {a=1}, not the game's SNBT form.
     */
    @Override public String toString() { return tags.toString(); }
}
