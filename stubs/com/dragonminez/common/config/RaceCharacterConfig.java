// Stand-in for DragonMineZ's race appearance config: the head bones a race's characters can pick.
package com.dragonminez.common.config;

public class RaceCharacterConfig {
    private final String[] headBones;

    public RaceCharacterConfig(String... headBones) {
        this.headBones = headBones;
    }

    public String[] getHeadBones() { return headBones; }
}
