// Stand-in for the DragonMineZ mod's entry point: the host constructs it before this mod, so its registries fill first.
package com.dragonminez;

import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.MainBlocks;

import net.minecraftforge.eventbus.api.IEventBus;

public final class DragonMineZ {
    public static final String MOD_ID = "dragonminez";

    public DragonMineZ(IEventBus modBus) {
        MainBlocks.BLOCKS.register(modBus);
        MainBlockEntities.BLOCK_ENTITIES.register(modBus);
    }
}
