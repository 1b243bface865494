// Stand-in for Minecraft's structure block entity: mode, template name, data-marker text, offset, mirror and
// rotation, saved under the vanilla keys (mode, name, metadata, posX/posY/posZ, mirror, rotation).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;

public class StructureBlockEntity extends BlockEntity {
    private StructureMode mode = StructureMode.LOAD;
    private ResourceLocation structureName;
    private String metaData = "";
    private BlockPos structurePos = new BlockPos(0, 1, 0);
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;

    public StructureBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.STRUCTURE_BLOCK, pos, state);
    }

    public StructureMode m_59908_() { return mode; }
    public String m_59900_() { return structureName == null ? "" : structureName.toString(); }
    public boolean m_59901_() { return structureName != null; }
    public String m_59895_() { return metaData; }
    public BlockPos m_59902_() { return structurePos; }
    public Mirror m_59905_() { return mirror; }
    public Rotation m_59906_() { return rotation; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("mode", mode.name());
        tag.m_128359_("name", m_59900_());
        tag.m_128359_("metadata", metaData);
        tag.m_128405_("posX", structurePos.m_123341_());
        tag.m_128405_("posY", structurePos.m_123342_());
        tag.m_128405_("posZ", structurePos.m_123343_());
        tag.m_128359_("mirror", mirror.name());
        tag.m_128359_("rotation", rotation.name());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // An unknown mode, mirror or rotation name throws here; the game catches it and falls back
        // to a default.
        if (tag.m_128441_("mode")) mode = StructureMode.valueOf(tag.m_128461_("mode"));
        structureName = tag.m_128461_("name").isEmpty() ? null : ResourceLocation.m_135820_(tag.m_128461_("name"));
        metaData = tag.m_128461_("metadata");
        // Not clamped here; the game limits each offset to between -48 and 48.
        structurePos = new BlockPos(tag.m_128451_("posX"), tag.m_128451_("posY"), tag.m_128451_("posZ"));
        if (tag.m_128441_("mirror")) mirror = Mirror.valueOf(tag.m_128461_("mirror"));
        if (tag.m_128441_("rotation")) rotation = Rotation.valueOf(tag.m_128461_("rotation"));
    }
}
