// Stand-in for DragonMineZ's dragon ball block: a block with a dragon ball block entity, of one star count and set.
package com.dragonminez.common.init.block.custom;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DragonBallBlock extends Block implements EntityBlock {
    private final DragonBallType type;
    private final String set;

    public DragonBallBlock(Properties properties, DragonBallType type, String set) {
        super(properties);
        this.type = type;
        this.set = set;
    }

    public DragonBallType getType() { return type; }
    public String getSet() { return set; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DragonBallBlockEntity(pos, state); }
}
