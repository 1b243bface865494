/*
 * Gives each egg block its own NamekianEggBlockEntity and hands the game a ticker that runs that
 * entity's serverTick, only on the server side and only for the mod's egg block entity type.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The egg block; its block entity counts down to hatching on the server. */
public final class NamekianEggBlock extends Block implements EntityBlock {
    public NamekianEggBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(1f).m_60955_());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NamekianEggBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check is what lets the cast below hold: any other block entity type gets no
        // ticker.
        if (level.f_46443_ || type != ModBlockEntities.NAMEKIAN_EGG.get()) return null;
        // The method reference is typed for the egg entity first, then cast to T, which the check
        // above shows is that same type.
        return (BlockEntityTicker<T>) (BlockEntityTicker<NamekianEggBlockEntity>) NamekianEggBlockEntity::serverTick;
    }
}
