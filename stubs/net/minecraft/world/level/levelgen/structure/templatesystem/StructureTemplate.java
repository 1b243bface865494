// Stand-in for Minecraft's structure template: its size and its blocks (position inside the template, state,
// block-entity tag). Loaded from the tag layout StructureTemplateManager reads: "size" int[3], "palette" a list
// of {Name: block id}, "blocks" a list of {pos: int[3], state: palette index, nbt: block-entity tag (optional)}.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        public BlockPos f_74675_() { return pos; }
        public BlockState f_74676_() { return state; }
        public CompoundTag f_74677_() { return nbt; }
    }

    /** Reads the tag layout above; an unknown block id is an error. */
    public void load(CompoundTag tag) {
        int[] s = tag.m_128465_("size");
        size = new Vec3i(s[0], s[1], s[2]);
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteTag = tag.m_128437_("palette", 10);
        for (int i = 0; i < paletteTag.size(); i++) {
            ResourceLocation id = new ResourceLocation(paletteTag.m_128728_(i).m_128461_("Name"));
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // An unknown id throws here; Minecraft reads it as air.
            if (block == null) throw new IllegalArgumentException("Unknown block " + id + " in structure template");
            // Palette properties are ignored: each entry gets its block's default state, where
            // Minecraft reads the stored properties.
            palette.add(block.m_49966_());
        }
        blocks.clear();
        ListTag blockTags = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockTags.size(); i++) {
            CompoundTag b = blockTags.m_128728_(i);
            int[] p = b.m_128465_("pos");
            CompoundTag nbt = b.m_128441_("nbt") ? b.m_128469_("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(p[0], p[1], p[2]), palette.get(b.m_128451_("state")), nbt));
        }
    }

    public Vec3i m_163801_() { return size; }

    /** Where a template position lands after mirroring and rotating about the pivot, as in the game. */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    private static BlockPos place(StructurePlaceSettings settings, BlockPos origin, BlockPos local) {
        return m_74593_(local, settings.getMirror(), settings.getRotation(), BlockPos.f_121853_).m_121955_(origin);
    }

    /** The box the placed template fills. */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos far = new BlockPos(Math.max(size.m_123341_() - 1, 0), Math.max(size.m_123342_() - 1, 0), Math.max(size.m_123343_() - 1, 0));
        return BoundingBox.fromCorners(place(settings, origin, BlockPos.f_121853_), place(settings, origin, far));
    }

    /** The template's blocks of the given block at their placed positions; none for a null block, as no state is of it. */
    public List<StructureBlockInfo> m_74603_(BlockPos origin, StructurePlaceSettings settings, @Nullable Block block) {
        List<StructureBlockInfo> placed = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (block == null || !info.state().m_60713_(block)) continue;
            placed.add(new StructureBlockInfo(place(settings, origin, info.pos()), info.state(), info.nbt()));
        }
        return placed;
    }

    /** Sets the blocks and loads their block-entity tags; false when the template has no blocks. */
    public boolean m_230328_(ServerLevelAccessor accessor, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        Level level = (Level) accessor;
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = place(settings, origin, info.pos());
            // States are set as stored, not mirrored or rotated as Minecraft does; pivot and
            // random go unused.
            level.m_7731_(pos, info.state(), flags);
            if (info.nbt() == null) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be != null) be.m_142466_(info.nbt());
        }
        return true;
    }
}
