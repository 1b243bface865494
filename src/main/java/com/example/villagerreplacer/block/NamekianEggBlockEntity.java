/*
 * Holds the data for one egg block that hatches into a named baby villager after a fixed number of
 * server ticks. configure sets the child's name, appearance tag and father, and resets the
 * counter. serverTick raises the counter each tick and, once it reaches HATCH_TIME, spawns the
 * villager on the block, writes the stored appearance and father link into its persistent data,
 * then removes the block. The save and load overrides keep the same five fields under fixed keys,
 * so an unfinished hatch resumes after a reload.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class NamekianEggBlockEntity extends BlockEntity {
    /**
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    private static final int HATCH_TIME = 1200;
    private CompoundTag childAppearance = new CompoundTag();
    private String childName = "Namekian Child";
    private int hatchTicks;
    private UUID fatherUuid;
    private String fatherName = "Unknown";

    public NamekianEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NAMEKIAN_EGG.get(), pos, state);
    }

    public void configure(String name, CompoundTag appearance, UUID fatherUuid, String fatherName) {
        // Null or blank names fall back to the default, and longer ones are cut to 32 characters,
        // so a 40-character name keeps only its first 32.
        this.childName = name == null || name.isBlank() ? "Namekian Child" : name.substring(0, Math.min(32, name.length()));
        // Keeps a copy, so later edits to the caller's tag don't change what the child hatches
        // with.
        this.childAppearance = appearance == null ? new CompoundTag() : appearance.m_6426_();
        // Resetting here means reconfiguring an egg restarts the full hatch time.
        this.hatchTicks = 0;
        this.fatherUuid = fatherUuid;
        this.fatherName = fatherName == null || fatherName.isBlank() ? "Unknown" : fatherName;
        m_6596_();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NamekianEggBlockEntity egg) {
        // Hatching runs only on the server side.
        if (!(level instanceof ServerLevel server)) return;
        egg.hatchTicks++;
        // Periodically mark dirty so hatch progress is saved
        if (egg.hatchTicks % 100 == 0) egg.m_6596_();
        // Every tick below 1200 returns here.
        if (egg.hatchTicks < HATCH_TIME) return;
        Villager baby = EntityType.f_20492_.m_20615_(server);
        // If creation yields null the block stays, and the next tick retries because the counter
        // is already past the limit.
        if (baby == null) return;
        // Centres the villager on the block and lifts it 0.1 above the block's base.
        baby.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5, 0f, 0f);
        baby.m_6863_(true);
        baby.m_6518_(server, server.m_6436_(pos), MobSpawnType.BREEDING, null, null);
        var character = VillagerCharacterData.createForRace("namekian", "male");
        // Loads from a copy of the stored tag, and any failure is swallowed, so the child keeps
        // the default namekian male data made above.
        try { character.load(egg.childAppearance.m_6426_()); } catch (Throwable ignored) {}
        // Set after loading so the stored appearance cannot change the race.
        character.setRace("namekian");
        VillagerCharacterData.save(baby, character);
        baby.getPersistentData().m_128379_("dmz_player_appearance_edited", true);
        baby.getPersistentData().m_128379_("dmz_egg_child_naked", true);
        // Empties all four clothing slots, matching the naked flag set above.
        VillagerClothingData.setAll(baby, "", "", "", "");
        // Without a father, none of the father or follow keys are written.
        if (egg.fatherUuid != null) {
            baby.getPersistentData().m_128362_("dmz_father_uuid", egg.fatherUuid);
            baby.getPersistentData().m_128359_("dmz_father_name", "Player: " + egg.fatherName);
            baby.getPersistentData().m_128362_("dmz_follow_owner", egg.fatherUuid);
            baby.getPersistentData().m_128379_("dmz_following", true);
        }
        baby.m_6593_(Component.m_237113_(egg.childName));
        baby.m_20340_(true);
        server.m_7967_(baby);
        // Removing the block stops further ticks, so each egg hatches once.
        server.m_7471_(pos, false);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("ChildAppearance", childAppearance.m_6426_());
        tag.m_128359_("ChildName", childName);
        tag.m_128405_("HatchTicks", hatchTicks);
        // The key is left out when there is no father, and load turns the missing key back into
        // null.
        if (fatherUuid != null) tag.m_128362_("Father", fatherUuid);
        tag.m_128359_("FatherName", fatherName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        childAppearance = tag.m_128469_("ChildAppearance").m_6426_();
        // Unlike configure, loading applies no fallback, so a missing key gives an empty string
        // here.
        childName = tag.m_128461_("ChildName");
        hatchTicks = tag.m_128451_("HatchTicks");
        fatherUuid = tag.m_128403_("Father") ? tag.m_128342_("Father") : null;
        fatherName = tag.m_128461_("FatherName");
    }
}
