// Stand-in for DragonMineZ's dragon ball star counts.
package com.dragonminez.common.init.block.custom;

public enum DragonBallType {
    ONE_STAR, TWO_STAR, THREE_STAR, FOUR_STAR, FIVE_STAR, SIX_STAR, SEVEN_STAR;

    public int stars() { return ordinal() + 1; }
}
