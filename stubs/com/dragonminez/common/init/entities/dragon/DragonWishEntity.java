// Stand-in for DragonMineZ's wish dragon: a mob that knows which dragon definition it shows.
package com.dragonminez.common.init.entities.dragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class DragonWishEntity extends Mob {
    private String dragonDefinitionId = "shenron";

    public DragonWishEntity(EntityType<? extends DragonWishEntity> type, Level level) {
        super(type, level);
    }

    public String getDragonDefinitionId() { return dragonDefinitionId; }
    public void setDragonDefinitionId(String value) { dragonDefinitionId = value; }
}
