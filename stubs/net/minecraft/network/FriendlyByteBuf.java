// Stand-in for Minecraft's packet buffer: a growable byte buffer with the reads and writes the packets use.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads come from a copy of the bytes taken at flip, so later writes stay unread until the next
 * flip; Minecraft's buffer reads and writes one store through two indices.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** Switches from writing to reading what was written. */
    public FriendlyByteBuf flip() {
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return this;
    }

    private interface Write { void run() throws IOException; }
    private interface Read<T> { T run() throws IOException; }

    private FriendlyByteBuf w(Write write) {
        try { write.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    private <T> T r(Read<T> read) {
        try { return read.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeInt(int v) { return w(() -> out.writeInt(v)); }
    public int readInt() { return r(in::readInt); }
    public FriendlyByteBuf writeLong(long v) { return w(() -> out.writeLong(v)); }
    public long readLong() { return r(in::readLong); }
    public FriendlyByteBuf writeBoolean(boolean v) { return w(() -> out.writeBoolean(v)); }
    public boolean readBoolean() { return r(in::readBoolean); }
    public FriendlyByteBuf writeFloat(float v) { return w(() -> out.writeFloat(v)); }
    public float readFloat() { return r(in::readFloat); }
    public FriendlyByteBuf writeDouble(double v) { return w(() -> out.writeDouble(v)); }
    public double readDouble() { return r(in::readDouble); }
    public FriendlyByteBuf writeByte(int v) { return w(() -> out.writeByte(v)); }
    public byte readByte() { return r(in::readByte); }

    /**
     * Variable-length ints are written as fixed four-byte ints here, unlike Minecraft's VarInt
     * encoding.
     */
    public FriendlyByteBuf m_130130_(int v) { return writeInt(v); }
    public FriendlyByteBuf writeVarInt(int v) { return m_130130_(v); }
    public int m_130242_() { return readInt(); }
    public int readVarInt() { return m_130242_(); }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    public FriendlyByteBuf writeUtf(String s) { return m_130070_(s); }

    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The length prefix is a four-byte int rather than a VarInt.
        return w(() -> { out.writeInt(b.length); out.write(b); });
    }

    public FriendlyByteBuf writeUtf(String s, int max) { return m_130072_(s, max); }
    public String m_130277_() { return m_130136_(32767); }
    public String readUtf() { return m_130277_(); }

    public String m_130136_(int max) {
        String s = r(() -> new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8));
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public String readUtf(int max) { return m_130136_(max); }

    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeLong(pos.m_121878_()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return m_130064_(pos); }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public BlockPos readBlockPos() { return m_130135_(); }

    public FriendlyByteBuf m_130077_(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
    public FriendlyByteBuf writeUUID(UUID id) { return m_130077_(id); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
    public UUID readUUID() { return m_130259_(); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130277_()); }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        return w(() -> {
            // Null is marked by a leading boolean here, whereas Minecraft writes a single end-tag
            // byte.
            out.writeBoolean(tag != null);
            if (tag != null) NbtIo.write(tag, out);
        });
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) { return m_130079_(tag); }
    public CompoundTag m_130260_() { return r(() -> in.readBoolean() ? (CompoundTag) NbtIo.read(in) : null); }
    public CompoundTag readNbt() { return m_130260_(); }

    /**
     * Ordinals go out as four-byte ints here, not VarInts.
     */
    public <E extends Enum<E>> FriendlyByteBuf m_130068_(E value) { return writeInt(value.ordinal()); }
    public <E extends Enum<E>> E m_130066_(Class<E> type) { return type.getEnumConstants()[readInt()]; }
}
