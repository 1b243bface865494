/*
 * Sets up each villager as it joins a server level and drives its per-tick behaviour. Joining
 * assigns race, combat type and stats, and adults or villagers flagged as combat children also get
 * a stat refresh, a natural loadout and the combat AI. The level tick converts a stored bioandroid
 * appearance once a villager has grown up. It then re-applies loadout and AI, syncs changed forms
 * to clients and runs the cooldown, civilization and decision AIs in that order.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCivilizationAI;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.ai.VillagerDecisionAI;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerAIEvents {
    private VillagerAIEvents() {}
    /**
     * Client-side joins return at once. Race, type and stats are set for babies too; only the
     * combat setup is limited to adults and combat children.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) { if (event.getLevel().m_5776_()) return; if (event.getEntity() instanceof Villager villager) { VillagerCharacterData.initializeRandomRace(villager); VillagerCombatData.initializeRandomType(villager); VillagerStatsData.initializeRandom(villager); if (!villager.m_6162_() || villager.getPersistentData().m_128471_("dmz_combat_child")) { VillagerStatEvents.refresh(villager); VillagerTrainingData.initializeNaturalLoadout(villager); VillagerCombatAI.install(villager); } } }
    /**
     * The appearance tag must be a compound (type 10); if loading it throws, the default
     * bioandroid male is kept, the race is forced to bioandroid either way, and the tag is removed
     * so this runs once. Form reconciliation runs every 200 ticks, offset by entity id mod 200,
     * and a sync packet goes to trackers and the villager only when it reports a change.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) { if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return; for (Entity entity : level.m_8583_()) { if (entity instanceof Villager grown && !grown.m_6162_() && grown.getPersistentData().m_128425_("dmz_cell_junior_adult_appearance", 10)) { com.dragonminez.common.stats.character.Character appearance = VillagerCharacterData.createForRace("bioandroid", "male"); try { appearance.load(grown.getPersistentData().m_128469_("dmz_cell_junior_adult_appearance").m_6426_()); } catch (Throwable ignored) {} appearance.setRace("bioandroid"); VillagerCharacterData.save(grown, appearance); grown.getPersistentData().m_128473_("dmz_cell_junior_adult_appearance"); } if (entity instanceof Villager villager && (!villager.m_6162_() || villager.getPersistentData().m_128471_("dmz_combat_child"))) { VillagerTrainingData.initializeNaturalLoadout(villager); VillagerCombatAI.install(villager); if (villager.f_19797_ % 200 == Math.floorMod(villager.m_19879_(), 200) && VillagerTrainingData.reconcileConfiguredForms(villager)) NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager))); VillagerCombatAI.tickCooldown(villager); VillagerCivilizationAI.tick(villager); VillagerDecisionAI.tick(level, villager); } } }
}
