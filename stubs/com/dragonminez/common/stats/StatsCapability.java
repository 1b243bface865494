// Stand-in for DragonMineZ's stats capability: every player has a StatsData, other entities none.
package com.dragonminez.common.stats;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public final class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>(entity -> entity instanceof Player ? new StatsData() : null);

    private StatsCapability() {
    }
}
