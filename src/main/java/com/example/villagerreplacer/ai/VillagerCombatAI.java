package com.example.villagerreplacer.ai;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.VillageKiProtectionEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

/**
 * Goals that make a villager fight whatever its target is: punches in reach, and its trained ki
 * techniques as ki blasts from range. Technique cooldowns and the villager's ki pool live in its
 * persistent data.
 */
public final class VillagerCombatAI {
    /**
     * A compound of technique id to ticks left; an id is removed once its count runs out.
     */
    private static final String COOLDOWNS = "dmz_skill_cooldowns";
    private static final String KI = "dmz_combat_ki";
    /** 3.2 blocks squared, the punch reach villagers already use when fighting back. */
    private static final double REACH_SQR = 10.24;
    /** Ki techniques are fired at targets up to 24 blocks away (squared 576). */
    private static final double KI_RANGE_SQR = 576.0;
    /**
     * Goals are not saved with the villager, so the set only guards against installing twice in
     * one run; weak keys let unloaded villagers go.
     */
    private static final Set<Villager> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    private VillagerCombatAI() {}

    public static void install(Villager villager) {
        // add() is false for a villager already in the set, so its goals are added once per run.
        if (villager == null || !INSTALLED.add(villager)) return;
        // Priority 1 is ahead of melee's 2; the ki goal only qualifies outside punch reach, so a
        // close target is left to melee.
        villager.goalSelector.addGoal(1, new KiTechniqueGoal(villager));
        villager.goalSelector.addGoal(2, new MeleeGoal(villager));
    }

    /** Counts every technique cooldown down by one and refills 1 ki every 5 game ticks. */
    public static void tickCooldown(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // Type 10 is a compound tag; anything else stored under the key is left as it is.
        if (data.m_128425_(COOLDOWNS, 10)) {
            CompoundTag cooldowns = data.m_128469_(COOLDOWNS);
            // Iterates a copy of the keys because entries are removed inside the loop.
            for (String id : List.copyOf(cooldowns.m_128431_())) {
                int left = cooldowns.m_128451_(id) - 1;
                // A count that drops to 0 or below is removed. A technique given cooldown n is
                // ready again after n calls.
                if (left <= 0) cooldowns.m_128473_(id);
                else cooldowns.m_128405_(id, left);
            }
        }
        int ki = ki(villager), max = maxKi(villager);
        // The refill follows level game time, so every villager gains ki on the same ticks. Ki
        // already above the maximum is not lowered here.
        if (ki < max && villager.m_9236_().m_46467_() % 5 == 0) data.m_128405_(KI, ki + 1);
    }

    private static int cooldown(Villager villager, String skillId) {
        // A missing cooldown reads as 0, which counts as ready.
        return villager.getPersistentData().m_128469_(COOLDOWNS).m_128451_(skillId);
    }

    /** A villager that has never spent ki starts full. */
    private static int ki(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // A negative stored value reads as 0.
        return data.m_128441_(KI) ? Math.max(0, data.m_128451_(KI)) : maxKi(villager);
    }

    // 50 ki plus 10 per point of energy.
    private static int maxKi(Villager villager) { return 50 + 10 * VillagerStatsData.get(villager).energy(); }

    // Strike techniques are used in melee; the same ids VillagerTrainingData counts as melee.
    private static boolean isStrike(String id) {
        return id.equals("dragon_fist") || id.equals("super_god_fist") || id.equals("oozaru_fist");
    }

    // Utility techniques are never fired; every other technique with power is a ki attack.
    private static boolean isKiAttack(VillagerTrainingData.Skill skill) {
        String id = skill.id();
        // A technique with zero or negative power is never fired, whatever its id.
        return skill.power() > 0 && !isStrike(id) && !id.equals("afterimage") && !id.equals("guard")
                && !id.equals("ki_boost") && !id.equals("ki_protection") && !id.equals("ki_sense");
    }

    /** The most powerful technique of the kind asked for that is off cooldown and affordable. */
    private static VillagerTrainingData.Skill ready(Villager villager, boolean strike) {
        int ki = ki(villager);
        // Null when no technique of that kind qualifies; callers treat that as nothing ready.
        return VillagerTrainingData.skills(villager).stream()
                .filter(s -> strike ? isStrike(s.id()) : isKiAttack(s))
                .filter(s -> s.kiCost() <= ki && cooldown(villager, s.id()) <= 0)
                .max(Comparator.comparingInt(VillagerTrainingData.Skill::power)).orElse(null);
    }

    /** Pays the ki cost and starts the cooldown. */
    private static void spend(Villager villager, VillagerTrainingData.Skill skill) {
        CompoundTag data = villager.getPersistentData();
        // A negative cost is charged as 0. ready() has already checked cost against ki, so the
        // pool does not go below zero.
        data.m_128405_(KI, ki(villager) - Math.max(0, skill.kiCost()));
        CompoundTag cooldowns = data.m_128469_(COOLDOWNS);
        // At least 1, so even a technique with no cooldown waits for the next tickCooldown.
        cooldowns.m_128405_(skill.id(), Math.max(1, skill.cooldown()));
        // Put back, because the compound read for a missing key is not attached to the tag.
        data.m_128365_(COOLDOWNS, cooldowns);
    }

    private static LivingEntity target(Villager villager) {
        LivingEntity target = villager.m_5448_();
        // A dead target or the villager itself counts as no target, which stops both goals from
        // starting.
        return target != null && target.m_6084_() && target != villager ? target : null;
    }

    /** Closes in on the target and punches it, with a strike technique when one is ready. */
    private static final class MeleeGoal extends Goal {
        private final Villager villager;
        /**
         * Game time of the next allowed punch; the starting 0 lets the first punch land at once.
         */
        private long nextAttack;

        MeleeGoal(Villager villager) { this.villager = villager; }

        @Override public boolean canUse() { return target(villager) != null; }

        @Override public void stop() { villager.m_21573_().m_26573_(); }

        @Override public void tick() {
            LivingEntity target = target(villager);
            if (target == null) return;
            villager.m_21563_().m_24960_(target, 30.0f, 30.0f);
            long now = villager.m_9236_().m_46467_();
            // Compared squared, against 3.2 blocks.
            if (villager.m_20280_(target) > REACH_SQR) {
                // Re-paths when the last path is done or every 10 ticks, as the target moves.
                if (villager.m_21573_().m_26571_() || now % 10 == 0) villager.m_21573_().m_5624_(target, 1.1);
                return;
            }
            // Walking stops once in reach, even while the next punch is still waiting.
            villager.m_21573_().m_26573_();
            if (now < nextAttack) return;
            // One hit a second.
            nextAttack = now + 20;
            VillagerStatsData.Values stats = VillagerStatsData.get(villager);
            // 1 plus a quarter of strength and strike power: 2 and 2 give 2 damage.
            float damage = 1F + (stats.strength() + stats.strikePower()) * 0.25F;
            VillagerTrainingData.Skill strike = ready(villager, true);
            String animation;
            if (strike != null) {
                spend(villager, strike);
                // A strike adds a fifth of its power: power 10 adds 2.
                damage += strike.power() * 0.2F;
                animation = "punch";
            } else {
                // Alternates left and right punches, as civilians fighting back do.
                boolean left = !villager.getPersistentData().m_128471_("dmz_punch_left");
                villager.getPersistentData().m_128379_("dmz_punch_left", left);
                animation = left ? "combat.one_handed_punch_left" : "combat.one_handed_punch_right";
            }
            villager.m_6674_(InteractionHand.MAIN_HAND);
            // Only clients tracking this villager receive the animation.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                    new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, strike != null ? 16 : 12));
            target.m_6469_(villager.m_9236_().m_269111_().m_269333_(villager), damage);
        }
    }

    /**
     * Fires the strongest ready ki technique as a ki blast at a target seen outside punch reach
     * and within 24 blocks; it runs once per shot, at most one shot a second.
     */
    private static final class KiTechniqueGoal extends Goal {
        private final Villager villager;
        /**
         * Game time before which canUse refuses. It is separate from the melee timer, so a shot
         * does not delay punches.
         */
        private long nextShot;

        KiTechniqueGoal(Villager villager) { this.villager = villager; }

        @Override public boolean canUse() {
            LivingEntity target = target(villager);
            if (target == null || villager.m_9236_().m_46467_() < nextShot) return false;
            double distance = villager.m_20280_(target);
            // A target inside punch reach is left to melee. Beyond 24 blocks, without m_142582_,
            // or with nothing ready, no shot is fired.
            return distance > REACH_SQR && distance <= KI_RANGE_SQR && villager.m_142582_(target) && ready(villager, false) != null;
        }

        /**
         * The goal ends right after start(), so each activation fires a single blast.
         */
        @Override public boolean canContinueToUse() { return false; }

        @Override public void start() {
            LivingEntity target = target(villager);
            // Picked again because ki or cooldowns may have changed since canUse.
            VillagerTrainingData.Skill skill = ready(villager, false);
            if (target == null || skill == null) return;
            KiBlastEntity ki = MainEntities.KI_BLAST.get().m_20615_(villager.m_9236_());
            // When the blast cannot be created, no ki is spent and nextShot stays, so canUse may
            // try again next tick.
            if (ki == null) return;
            // The blast starts at eye height.
            double x = villager.m_20185_(), y = villager.m_20186_() + villager.m_20192_(), z = villager.m_20189_();
            ki.m_6034_(x, y, z);
            ki.setOwner(villager);
            // A fifth of the technique's power plus a quarter of ki damage: a ki blast (10) with
            // ki damage 2 hits for 2.5.
            ki.setKiDamage(Math.max(1F, skill.power() * 0.2F + VillagerStatsData.get(villager).kiDamage() * 0.25F));
            // Aimed at the target's mid-height, at speed 1.2.
            ki.shoot(target.m_20185_() - x, target.m_20186_() + target.m_20206_() * 0.5 - y, target.m_20189_() - z, 1.2F);
            ki.setBlockDestructionEnabled(NpcGameplayConfig.get().allowNpcKiDestruction);
            // Marked before it joins the level, so the join handler sees the tag.
            VillageKiProtectionEvents.markIfVillageProtected(villager, ki);
            villager.m_9236_().m_7967_(ki);
            // Ki and cooldown are paid only after the blast has been added to the level.
            spend(villager, skill);
            // The 20-tick gap allows at most one shot a second.
            nextShot = villager.m_9236_().m_46467_() + 20;
            villager.m_21563_().m_24960_(target, 30.0f, 30.0f);
            villager.m_6674_(InteractionHand.MAIN_HAND);
        }
    }
}
