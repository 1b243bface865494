// Stand-in for Minecraft's NBT serialiser: writes and reads the plain tags as bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/**
 * Bytes differ from the game's NBT format: compounds carry an entry count instead of an end tag,
 * lists store no element type and each element repeats its own type byte, int arrays are written
 * as longs, and the root has no name.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        switch (tag.m_7060_()) {
            case 1 -> out.writeByte(((NumericTag) tag).value.byteValue());
            case 2 -> out.writeShort(((NumericTag) tag).value.shortValue());
            case 3 -> out.writeInt(((NumericTag) tag).value.intValue());
            case 4 -> out.writeLong(((NumericTag) tag).value.longValue());
            case 5 -> out.writeFloat(((NumericTag) tag).value.floatValue());
            case 6 -> out.writeDouble(((NumericTag) tag).value.doubleValue());
            case 8 -> out.writeUTF(tag.m_7916_());
            case 9 -> {
                ListTag list = (ListTag) tag;
                out.writeInt(list.size());
                for (Tag t : list) write(t, out);
            }
            case 10 -> {
                Map<String, Tag> tags = ((CompoundTag) tag).tags;
                out.writeInt(tags.size());
                for (var e : tags.entrySet()) {
                    out.writeUTF(e.getKey());
                    write(e.getValue(), out);
                }
            }
            case 11, 12 -> {
                long[] values = ((ArrayTag) tag).values;
                out.writeInt(values.length);
                for (long v : values) out.writeLong(v);
            }
            default -> throw new IOException("Unknown tag type " + tag.m_7060_());
        }
    }

    public static Tag read(DataInput in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case 1: return new NumericTag(type, in.readByte());
            case 2: return new NumericTag(type, in.readShort());
            case 3: return new NumericTag(type, in.readInt());
            case 4: return new NumericTag(type, in.readLong());
            case 5: return new NumericTag(type, in.readFloat());
            case 6: return new NumericTag(type, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) {
                    String key = in.readUTF();
                    tag.tags.put(key, read(in));
                }
                return tag;
            }
            case 11: case 12: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new ArrayTag(type, values);
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
