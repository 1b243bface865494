package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.character.Character;

import net.minecraft.world.entity.npc.Villager;

/** A villager's DragonMineZ character, stored under dmz_character with race and gender mirrored. */
public final class VillagerCharacterData {
    public static final String CHARACTER = "dmz_character";
    public static final String RACE = "dmz_race";
    public static final String GENDER = "dmz_gender";

    private VillagerCharacterData() {
    }

    public static Character createForRace(String race, String gender) {
        Character character = new Character();
        character.setRace(race);
        character.setGender(gender);
        return character;
    }

    public static void save(Villager villager, Character character) {
        villager.getPersistentData().m_128365_(CHARACTER, character.save());
        villager.getPersistentData().m_128359_(RACE, character.getRace());
        villager.getPersistentData().m_128359_(GENDER, character.getGender());
    }
}
