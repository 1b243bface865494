// Stand-in for DragonMineZ's space pod: a rideable mob whose hatch is open or shut.
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SpacePodEntity extends Mob {
    private boolean openNave = true;

    public SpacePodEntity(EntityType<? extends SpacePodEntity> type, Level level) {
        super(type, level);
    }

    public boolean isOpenNave() { return openNave; }
    public void setOpenNave(boolean value) { openNave = value; }
}
