/*
 * Detects NPCs and players aiming mugging items at others and turns that into demands, alarms and
 * arrests, but only while the mugging mod is loaded. serverTick sends each player and each
 * non-player thug through checkThreat on every fifth value of the level clock. An armed non-player
 * aiming at a player triggers demand, which stores the demand on the victim; chat resolves it when
 * the victim answers no. Otherwise the attacker's aimed villager is tracked in the attacker's
 * persistent data. That tracking raises repeated community alarms and, for a player who keeps the
 * same target, a crime and a subdual.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MuggingVillagersCompatEvents {
    private static final String MOD = "mugging_villagers_mod";
    /**
     * An item in this tag, in either of the two stacks checked, arms the attacker in checkThreat.
     */
    private static final TagKey<Item> MUGGABLES = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(MOD, "muggables"));
    /**
     * These keys are kept on the attacker: the aimed villager's UUID, the time aiming at it began,
     * and the time before which no new alarm is raised.
     */
    private static final String TARGET = "dmz_gun_threat_target", START = "dmz_gun_threat_start", ALARM = "dmz_gun_threat_alarm";
    /**
     * These keys are kept on the victim player, not on the thug: the demanding thug's UUID, the
     * end of the answer window, and the time before which no new demand may start.
     */
    private static final String GUNMAN = "dmz_thug_gunman", DEMAND_UNTIL = "dmz_thug_demand_until", DEMAND_COOLDOWN = "dmz_thug_demand_cooldown";

    @SubscribeEvent public static void serverTick(TickEvent.ServerTickEvent event) {
        // This runs once per tick, in the end phase, and only while the mugging mod is loaded, so
        // none of these keys are written otherwise.
        if (event.phase != TickEvent.Phase.END || !ModList.get().isLoaded(MOD)) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // A level is scanned only when its time is a multiple of 5, so aim checks happen on
            // every fifth value of that clock.
            if (level.m_46467_() % 5 != 0L) continue;
            for (ServerPlayer player : level.m_6907_()) checkThreat(level, player);
            // Players were checked in the loop above, so only thugs among the other living
            // entities are checked here.
            for (Entity entity : level.m_8583_()) if (entity instanceof LivingEntity living && !(living instanceof ServerPlayer) && isThug(living)) checkThreat(level, living);
        }
    }

    private static void checkThreat(ServerLevel level, LivingEntity attacker) {
        // A mugging-mod thug entity counts as armed even when both checked stacks hold no tagged
        // item.
        boolean armed = attacker.m_21205_().m_204117_(MUGGABLES) || attacker.m_21206_().m_204117_(MUGGABLES) || isMuggingThug(attacker);
        // Losing the weapon wipes the tracked target, so aiming again later starts the 60 count
        // over.
        if (!armed) { clear(attacker); return; }
        // Non-player attackers look for players first. Once a victim is found, the villager logic
        // is skipped for this round and any tracked villager data is left as it was.
        if (!(attacker instanceof ServerPlayer)) {
            ServerPlayer victim = aimedPlayer(level, attacker, 18.0D);
            if (victim != null) { demand(level, attacker, victim); return; }
        }
        Villager target = aimedVillager(level, attacker, 18.0D);
        if (target == null) { clear(attacker); return; }
        long now = level.m_46467_();
        CompoundTag data = attacker.getPersistentData();
        boolean same = data.m_128403_(TARGET) && data.m_128342_(TARGET).equals(target.m_20148_());
        // A new target resets START to now and ALARM to 0, so the alarm below fires at once.
        if (!same) { data.m_128362_(TARGET, target.m_20148_()); data.m_128356_(START, now); data.m_128356_(ALARM, 0L); }
        // While the same target stays aimed at, the alarm repeats every 80: aiming from 1000
        // raises it at 1000, 1080, 1160 and so on.
        if (now >= data.m_128454_(ALARM)) { data.m_128356_(ALARM, now + 80L); NpcCommunityDefenseEvents.reactToGunThreat(level, target, attacker); }
        // A player who holds the same target for 60 or more, and is not already in a trial stage,
        // is charged. Aiming from 1000 gives a charge at 1060.
        if (attacker instanceof ServerPlayer player && now - data.m_128454_(START) >= 60L && !player.getPersistentData().m_128441_("dmz_trial_stage")) {
            NpcCrimeData.add(player, "threatening " + target.m_7755_().getString() + " with a gun");
            NpcArrestEvents.beginSubdual(player, target);
            // Moving START 1200 into the future makes now - START negative until then. The next
            // charge therefore needs 1260 more of steady aim, which is 2320 in the example.
            data.m_128356_(START, now + 1200L);
        }
    }

    @SubscribeEvent public static void chat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(GUNMAN) || player.m_284548_().m_46467_() > data.m_128454_(DEMAND_UNTIL)) return;
        // The reply is lowercased and reduced to letters and spaces, so "No!" becomes "no" and "No
        // way." becomes "no way", while "nope" and "yes" match neither test below.
        String text = event.getRawText() == null ? "" : event.getRawText().toLowerCase(Locale.ROOT).replaceAll("[^a-z ]", "").trim();
        // Any other reply, including yes, leaves the demand open until its window runs out.
        if (!text.equals("no") && !text.startsWith("no ")) return;
        Entity entity = player.m_284548_().m_8791_(data.m_128342_(GUNMAN));
        // The thug is looked up by UUID in the player's level. If it is a live Mob, it targets the
        // player, moves toward them at speed 1.35, and strikes if the distance value is under 5.
        if (entity instanceof Mob thug && thug.m_6084_()) { thug.m_6710_(player); thug.m_21573_().m_5624_(player, 1.35D); if (thug.m_20280_(player) < 5.0D) thug.m_7327_(player); player.m_213846_(Component.m_237113_(thug.m_7755_().getString() + ": Wrong answer.").m_130940_(ChatFormatting.DARK_RED)); }
        // The demand is cleared even when the thug is gone, but DEMAND_COOLDOWN stays, so a new
        // demand still waits for it.
        data.m_128473_(GUNMAN); data.m_128473_(DEMAND_UNTIL);
    }

    private static void demand(ServerLevel level, LivingEntity thug, ServerPlayer victim) {
        long now = level.m_46467_(); CompoundTag data = victim.getPersistentData();
        // The cooldown runs 40 past the 200 answer window. A demand at 1000 stays open until 1200,
        // and the next one can come at 1240.
        if (data.m_128454_(DEMAND_COOLDOWN) > now) return;
        data.m_128362_(GUNMAN, thug.m_20148_()); data.m_128356_(DEMAND_UNTIL, now + 200L); data.m_128356_(DEMAND_COOLDOWN, now + 240L);
        victim.m_213846_(Component.m_237113_(thug.m_7755_().getString() + ": Hand over your valuables. Say yes or no.").m_130940_(ChatFormatting.RED));
    }

    private static ServerPlayer aimedPlayer(ServerLevel level, LivingEntity attacker, double range) {
        // A player must be strictly closer than range (18, or 324 squared) to win, and each match
        // tightens that limit, so the nearest matching player is returned.
        Vec3 eye = attacker.m_146892_(), look = attacker.m_20154_().m_82541_(); ServerPlayer best = null; double bestDistSq = range * range;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || !attacker.m_142582_(player)) continue;
            Vec3 toward = player.m_20191_().m_82399_().m_82546_(eye); double distSq = toward.m_82556_();
            // A dot product of at least 0.94 between the unit look vector and the unit direction
            // keeps players within about 20 degrees of the aim line. A squared distance of 0.01 or
            // less is excluded.
            if (distSq < bestDistSq && distSq > 0.01D && look.m_82526_(toward.m_82541_()) >= 0.94D) { best = player; bestDistSq = distSq; }
        } return best;
    }

    /**
     * A thug is either one of the mugging-mod thug types or a villager whose combat type is THUG.
     */
    private static boolean isThug(LivingEntity e) { return isMuggingThug(e) || e instanceof Villager v && VillagerCombatData.getType(v) == VillagerCombatType.THUG; }

    private static Villager aimedVillager(ServerLevel level, LivingEntity attacker, double range) {
        Vec3 eye = attacker.m_146892_(); Vec3 look = attacker.m_20154_().m_82541_(); Villager best = null; double bestDistance = range * range;
        // The search box is the attacker's box stretched along the look vector by range and grown
        // by 2 on every side, so only villagers near the aim line are fetched.
        AABB search = attacker.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0D);
        for (Villager candidate : level.m_6443_(Villager.class, search, v -> v.m_6084_() && v != attacker && attacker.m_142582_(v))) {
            Vec3 toward = candidate.m_20191_().m_82399_().m_82546_(eye); double distance = toward.m_82556_();
            if (distance > bestDistance || toward.m_82556_() < 0.01D) continue;
            // The villager cone is narrower than the player cone: 0.965 is about 15 degrees.
            if (look.m_82526_(toward.m_82541_()) < 0.965D) continue;
            best = candidate; bestDistance = distance;
        }
        return best;
    }

    private static boolean isMuggingThug(LivingEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Only two entity types count, matched by the mugging mod's registry namespace and by
        // path.
        return id != null && MOD.equals(id.m_135827_()) && (id.m_135815_().equals("lil_ill") || id.m_135815_().equals("wandering_gangster"));
    }
    private static void clear(LivingEntity attacker) { attacker.getPersistentData().m_128473_(TARGET); attacker.getPersistentData().m_128473_(START); attacker.getPersistentData().m_128473_(ALARM); }
    private MuggingVillagersCompatEvents() {}
}
