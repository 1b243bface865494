// Stand-in for Minecraft's block tags: the ones the mod checks; Blocks adds the vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("logs"));
    public static final TagKey<Block> LEAVES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("leaves"));
    public static final TagKey<Block> DIRT = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("dirt"));

    private BlockTags() {
    }
}
