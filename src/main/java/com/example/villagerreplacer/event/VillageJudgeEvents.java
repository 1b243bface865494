/*
 * Assigns leader, judge and guard roles to server-side villagers and keeps the judge and guards
 * close to their leader. The level-tick pass groups villagers by map cell and writes role flags
 * and the leader's UUID into each villager's persistent data. It then calls the stat helpers,
 * which check a per-role flag so they apply only once. The living-tick handler reads the stored
 * leader UUID and paths each official back to that leader.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Has no instance state; all role data lives in each villager's persistent NBT, so roles survive
 * saves and are rewritten for each grouped villager on every pass.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageJudgeEvents {
    private VillageJudgeEvents() {}
    /**
     * Every 200 game ticks, villagers in loaded chunks and not on trial are grouped into 96-block cells keyed by
     * packing the cell x into the high 32 bits and z into the low 32. Each group is sorted by UUID
     * so roles stay stable between passes: index 0 leads, index 1 judges (the leader judges alone
     * when the group has one villager), and indices 2 and 3 guard. Officials store the leader's
     * UUID and everyone else has it removed, so villagers leaving a role stop following.
     */
    @SubscribeEvent public static void tick(TickEvent.LevelTickEvent e) { if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || level.m_46467_() % 200L != 0L) return; Map<Long, List<Villager>> villages = new HashMap<>(); for (Entity entity : level.m_8583_()) if (entity instanceof Villager v && !v.m_6162_() && level.m_8802_(v.m_20183_()) && v.getPersistentData().m_128461_("dmz_thug_trial_stage").isBlank()) { int x = Math.floorDiv(v.m_20183_().m_123341_(), 96), z = Math.floorDiv(v.m_20183_().m_123343_(), 96); long key = ((long) x << 32) ^ (z & 0xffffffffL); villages.computeIfAbsent(key, k -> new ArrayList<>()).add(v);} for (List<Villager> group : villages.values()) { group.sort(Comparator.comparing(Entity::m_20148_)); Villager leader = group.get(0), judge = group.size() > 1 ? group.get(1) : leader; for (int i = 0; i < group.size(); i++) { Villager v = group.get(i); boolean official = v == judge || i == 2 || i == 3; v.getPersistentData().m_128379_("dmz_village_leader", v == leader); v.getPersistentData().m_128379_("dmz_village_judge", v == judge); v.getPersistentData().m_128379_("dmz_village_guard", i == 2 || i == 3); if (official) v.getPersistentData().m_128362_("dmz_village_leader_id", leader.m_20148_()); else v.getPersistentData().m_128473_("dmz_village_leader_id");} leader.m_20340_(true); judge.m_20340_(true); VillagerTrainingData.addForm(judge, "", "god"); judge.getPersistentData().m_128359_("dmz_judge_form", "god"); VillagerCombatData.setType(judge, VillagerCombatType.WARRIOR); makeJudgeStrong(judge); if (leader != judge) makeLeaderStrong(leader); for (int i = 2; i < Math.min(4, group.size()); i++) { Villager guard = group.get(i); VillagerCombatData.setType(guard, VillagerCombatType.GUARD); balanceGuard(guard); teach(guard, "super_god_fist"); } } }
    /**
     * Each villager checks once every 40 ticks, on the tick where its tick count matches its
     * entity id mod 40. Leaders return early, including a lone villager that judges itself.
     * Distances are squared: beyond 12 blocks a follower paths to a moving leader at 0.9, and
     * beyond 20 blocks it paths at 1.2 even to a still one. Within 8 blocks, with no target or
     * task, it stops. Example: 15 blocks gives 225, between 144 and 400, so it moves only while
     * the leader's horizontal speed squared exceeds 0.0025.
     */
    @SubscribeEvent public static void follow(LivingEvent.LivingTickEvent e) { if (!(e.getEntity() instanceof Villager follower) || follower.m_9236_().f_46443_ || follower.f_19797_ % 40 != Math.floorMod(follower.m_19879_(), 40) || !follower.getPersistentData().m_128403_("dmz_village_leader_id") || follower.getPersistentData().m_128471_("dmz_village_leader")) return; if (!(follower.m_9236_() instanceof ServerLevel level) || !(level.m_8791_(follower.getPersistentData().m_128342_("dmz_village_leader_id")) instanceof Villager leader)) return; double distance = follower.m_20280_(leader); boolean leaderMoving = leader.m_20184_().m_165925_() > 0.0025; if (follower.m_5448_() == null && distance > 144D && (leaderMoving || distance > 400D)) follower.m_21573_().m_5624_(leader, distance > 400D ? 1.2D : 0.9D); else if (distance < 64D && follower.m_5448_() == null && follower.getPersistentData().m_128461_("dmz_current_task").isBlank()) follower.m_21573_().m_26573_(); }
    /**
     * The flag is checked first and written only after stats, skills and refresh finish, so later
     * passes skip this and an exception midway retries next pass. Stats are set before refresh so
     * the recomputation and heal see them.
     */
    private static void makeJudgeStrong(Villager judge) { if (judge.getPersistentData().m_128471_("dmz_role_stats_v2_judge")) return; VillagerStatsData.set(judge, new VillagerStatsData.Values(78, 76, 82, 88, 84, 90, 55, 72, 75, 68, 32, 70, 80, 58, 82, 86, 84)); teach(judge, "dragon_fist"); teach(judge, "kamehameha"); teach(judge, "spirit_bomb"); teach(judge, "ki_boost"); teach(judge, "ki_protection"); refresh(judge); judge.getPersistentData().m_128379_("dmz_role_stats_v2_judge", true); }
    /**
     * Same once-only pattern with lower stats and three skills. It is only reached when leader and
     * judge differ, so a lone villager gets judge stats alone.
     */
    private static void makeLeaderStrong(Villager leader) { if (leader.getPersistentData().m_128471_("dmz_role_stats_v2_leader")) return; VillagerStatsData.set(leader, new VillagerStatsData.Values(52, 50, 58, 62, 55, 64, 42, 48, 52, 45, 22, 48, 60, 40, 55, 58, 56)); teach(leader, "super_god_fist"); teach(leader, "ki_wave"); teach(leader, "ki_sense"); refresh(leader); leader.getPersistentData().m_128379_("dmz_role_stats_v2_leader", true); }
    private static void balanceGuard(Villager guard) {
        // Only the stats are guarded; the guard skill taught in the tick pass is outside this
        // flag.
        if (guard.getPersistentData().m_128471_("dmz_role_stats_v2_guard")) return;
        // Start like a low-trained fighter.
        VillagerStatsData.set(guard, new VillagerStatsData.Values(13, 12, 14, 15, 6, 8, 10, 11, 10, 8, 5, 8, 11, 6, 7, 7, 9));
        refresh(guard);
        guard.getPersistentData().m_128379_("dmz_role_stats_v2_guard", true);
    }
    /**
     * Stats are recomputed before healing, so health is set to the maximum the new stats give.
     */
    private static void refresh(Villager v) { VillagerStatEvents.refresh(v); v.m_21153_(v.m_21233_()); }
    /**
     * Linear search of the catalog by exact id: the first match is copied field by field into a
     * training skill and the loop stops. An id missing from the catalog teaches nothing and raises
     * no error.
     */
    private static void teach(Villager v, String id) { for (NpcSkillCatalog.Entry entry : NpcSkillCatalog.all()) if (entry.id().equals(id)) { VillagerTrainingData.addSkill(v, new VillagerTrainingData.Skill(entry.id(), entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown())); return; } }
}
