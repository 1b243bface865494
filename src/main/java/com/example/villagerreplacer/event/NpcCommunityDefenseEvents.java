/*
 * Makes villagers react when a living non-villager hurts one, and drives what follows from flags
 * and deadlines kept in each villager's persistent data. onHurt splits on who hit: a player's
 * first hit only draws a question, a repeated hit within 600 ticks records a crime and hands the
 * player to NpcArrestEvents, and any other attacker sets off a help shout and a rally of nearby
 * villagers. reactToSpokenThreat and reactToGunThreat run the same kind of rally for threats
 * raised elsewhere. Civilians move from fighting back to hiding to cleared, and onTick drives each
 * villager flagged HIDING or FIGHTING_BACK until the threat is lost, too far away, or the hide
 * deadline passes.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcCommunityDefenseEvents {
    /**
     * Keys into each villager's persistent data: HIDING and FIGHTING_BACK are the two mode flags
     * onTick checks, and the rest hold the threat's UUID plus the tick deadlines and counters of
     * the current mode.
     */
    public static final String HIDING = "dmz_civilian_hiding";
    private static final String THREAT = "dmz_civilian_threat";
    private static final String HIDE_UNTIL = "dmz_civilian_hide_until";
    private static final String HELP_COOLDOWN = "dmz_help_shout_cooldown";
    private static final String FIGHTING_BACK = "dmz_civilian_fighting_back";
    private static final String PUNCHES_LEFT = "dmz_civilian_punches_left";
    private static final String PUNCH_COOLDOWN = "dmz_civilian_punch_cooldown";
    private static final String FIGHT_UNTIL = "dmz_civilian_fight_until";
    /**
     * The last player whose hit was excused, and the tick until which a second hit from that
     * player counts as repeated.
     */
    private static final String LAST_ACCIDENTAL_HITTER = "dmz_last_accidental_hitter";
    private static final String ACCIDENTAL_HIT_EXPIRES = "dmz_accidental_hit_expires";

    private NpcCommunityDefenseEvents() {}

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only villager victims go on, and only when the level's f_46443_ flag is unset.
        if (!(event.getEntity() instanceof Villager victim) || victim.m_9236_().f_46443_) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        // Villager-on-villager hits and self-damage get no community response here.
        if (attacker instanceof Villager || attacker == victim) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        if (attacker instanceof ServerPlayer criminal) {
            LivingEntity currentEnemy = victim.m_5448_();
            // A villager already busy with a different enemy that passes m_6084_ ignores the
            // player's hit entirely, so no warning and no crime.
            if (currentEnemy != null && currentEnemy.m_6084_() && currentEnemy != criminal) return;
            long now = level.m_46467_();
            CompoundTag victimData = victim.getPersistentData();
            // A hit counts as repeated only if the same player UUID is stored and now is at or
            // before the expiry; e.g. a first hit at tick 1000 sets expiry 1600, so a second hit
            // at 1600 is an assault, but at 1601 it is excused again as a new first hit.
            boolean repeated = victimData.m_128403_(LAST_ACCIDENTAL_HITTER)
                    && criminal.m_20148_().equals(victimData.m_128342_(LAST_ACCIDENTAL_HITTER))
                    && now <= victimData.m_128454_(ACCIDENTAL_HIT_EXPIRES);

            if (!repeated) {
                // A first hit is treated as an accident: the villager asks what happened and stops fighting.
                victimData.m_128362_(LAST_ACCIDENTAL_HITTER, criminal.m_20148_());
                victimData.m_128356_(ACCIDENTAL_HIT_EXPIRES, now + 600);
                criminal.m_213846_(Component.m_237113_(victim.m_7755_().getString() + ": Huh? What did I do?").m_130940_(ChatFormatting.YELLOW));
                victim.m_6710_(null);
                return;
            }

            // A repeated hit by the same player is an assault: record the crime, subdue the player and make nearby villagers stand down.
            victimData.m_128356_(ACCIDENTAL_HIT_EXPIRES, now + 600);
            NpcCrimeData.add(criminal, "assaulting " + victim.m_7755_().getString());
            NpcArrestEvents.beginSubdual(criminal, victim);
            // Each villager in the box grown by 32 around the victim, the victim included, has its
            // target cleared.
            for (Villager witness : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(32.0), Villager::m_6084_)) {
                witness.m_6710_(null);
            }
            return;
        }

        // Attackers reaching here are living entities that are neither players nor villagers.
        long now = level.m_46467_();
        // The help shout is limited to once per 100 ticks per victim, but the rally below still
        // runs on every hit.
        if (now >= victim.getPersistentData().m_128454_(HELP_COOLDOWN)) {
            victim.getPersistentData().m_128356_(HELP_COOLDOWN, now + 100);
            Component help = Component.m_237113_(victim.m_7755_().getString() + ": ")
                    .m_130940_(ChatFormatting.RED)
                    .m_7220_(Component.m_237113_("Help! We're under attack!").m_130940_(ChatFormatting.YELLOW));
            for (ServerPlayer player : level.m_6907_()) {
                // 576 is 24 squared, so players within 24 blocks see the shout.
                if (player.m_20280_(victim) <= 576.0) player.m_213846_(help);
            }
        }

        // Every villager in the box grown by 24, the victim included, joins: civilians start
        // resisting, the rest drop any hiding state, get combat AI and target the attacker.
        for (Villager ally : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(24.0), Villager::m_6084_)) {
            ally.m_5796_();
            if (isCivilian(ally)) {
                beginCivilianResistance(level, ally, attacker);
            } else {
                clearHiding(ally);
                VillagerCombatAI.install(ally);
                ally.m_6710_(attacker);
                // clearHiding resets this label to Idle only when it is one of the two civilian
                // tasks, so this label survives it.
                ally.getPersistentData().m_128359_("dmz_current_task", "Defending " + victim.m_7755_().getString());
            }
        }
    }

    /**
     * Rallies villagers within 18 of the threatened one against the attacker, leaving the
     * threatened villager itself out; unlike onHurt there is no shout from the victim and no
     * cooldown.
     */
    public static void reactToSpokenThreat(ServerLevel level, Villager threatened, LivingEntity attacker) {
        int interjections = 0;
        for (Villager ally : level.m_6443_(Villager.class, threatened.m_20191_().m_82400_(18.0),
                villager -> villager.m_6084_() && villager != threatened)) {
            ally.m_5796_();
            if (isCivilian(ally)) {
                beginCivilianResistance(level, ally, attacker);
            } else {
                clearHiding(ally);
                VillagerCombatAI.install(ally);
                ally.m_6710_(attacker);
                ally.getPersistentData().m_128359_("dmz_current_task", "Responding to a threat");
                // interjections counts only non-civilian allies, and the post-increment lets the
                // first two speak: 0 and 1 pass, 2 fails.
                if (interjections++ < 2) {
                    Component warning = Component.m_237113_(ally.m_7755_().getString() + ": ")
                            .m_130940_(ChatFormatting.RED)
                            .m_7220_(Component.m_237113_("Back off! Leave them alone!").m_130940_(ChatFormatting.YELLOW));
                    for (ServerPlayer player : level.m_6907_()) {
                        // 400 is 20 squared, so each warning reaches players within 20 blocks of
                        // the ally who spoke.
                        if (player.m_20280_(ally) <= 400.0) player.m_213846_(warning);
                    }
                }
            }
        }
    }

    /**
     * Like onHurt's non-player branch, but the shout reaches 28 blocks (784 squared), the
     * threatened villager itself starts hiding, and civilian allies hide instead of fighting back.
     */
    public static void reactToGunThreat(ServerLevel level, Villager threatened, LivingEntity attacker) {
        long now = level.m_46467_();
        if (now >= threatened.getPersistentData().m_128454_(HELP_COOLDOWN)) {
            threatened.getPersistentData().m_128356_(HELP_COOLDOWN, now + 100);
            Component help = Component.m_237113_(threatened.m_7755_().getString() + ": ").m_130940_(ChatFormatting.RED)
                    .m_7220_(Component.m_237113_("Help! They have a gun!").m_130940_(ChatFormatting.YELLOW));
            for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(threatened) <= 784.0) player.m_213846_(help);
        }
        // The threatened villager hides even when its shout is still on cooldown.
        beginHiding(level, threatened, attacker);
        for (Villager ally : level.m_6443_(Villager.class, threatened.m_20191_().m_82400_(24.0),
                villager -> villager.m_6084_() && villager != threatened)) {
            ally.m_5796_();
            if (isCivilian(ally)) {
                beginHiding(level, ally, attacker);
            } else {
                clearHiding(ally);
                VillagerCombatAI.install(ally);
                ally.m_6710_(attacker);
                ally.getPersistentData().m_128359_("dmz_current_task", "Responding to armed threat");
            }
        }
    }

    /**
     * Runs every tick for villagers in either civilian mode; all other villagers leave at the flag
     * check.
     */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager civilian) || civilian.m_9236_().f_46443_) return;
        boolean active = civilian.getPersistentData().m_128471_(HIDING)
                || civilian.getPersistentData().m_128471_(FIGHTING_BACK);
        if (!active || !(civilian.m_9236_() instanceof ServerLevel level)) return;
        // THREAT holds the attacker's UUID, which is looked up again through the level each tick.
        Entity threatEntity = civilian.getPersistentData().m_128403_(THREAT)
                ? level.m_8791_(civilian.getPersistentData().m_128342_(THREAT)) : null;
        // The modes end and all their state is removed when the threat cannot be found, is not
        // living, fails m_6084_, is more than 40 blocks away (1600 squared), or now has reached
        // HIDE_UNTIL.
        if (!(threatEntity instanceof LivingEntity threat) || !threat.m_6084_()
                || civilian.m_20280_(threat) > 1600.0
                || level.m_46467_() >= civilian.getPersistentData().m_128454_(HIDE_UNTIL)) {
            clearHiding(civilian);
            return;
        }
        // Fighting back comes before fleeing; beginHiding clears FIGHTING_BACK, so the next tick
        // falls through to the flight code.
        if (civilian.getPersistentData().m_128471_(FIGHTING_BACK)) {
            tickCivilianResistance(level, civilian, threat);
            return;
        }

        // Every 10 ticks, path 12 blocks directly away from the threat while watching it.
        if (civilian.f_19797_ % 10 != 0) return;
        civilian.m_6710_(null);
        double dx = civilian.m_20185_() - threat.m_20185_();
        double dz = civilian.m_20189_() - threat.m_20189_();
        // The 0.01 floor avoids dividing by zero when both stand at the same spot; e.g. dx 3 and
        // dz 4 give distance 5 and an escape point 7.2 and 9.6 further out, 12 blocks along the
        // same line.
        double distance = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        double escapeX = civilian.m_20185_() + (dx / distance) * 12.0;
        double escapeZ = civilian.m_20189_() + (dz / distance) * 12.0;
        civilian.m_21573_().m_26519_(escapeX, civilian.m_20186_(), escapeZ, 1.45);
        civilian.m_21563_().m_24960_(threat, 30.0f, 30.0f);
    }

    /**
     * Enters fight-back mode only once: a villager already fighting or hiding keeps its state and
     * deadlines. It gets 1 or more punches, 120 ticks to land them, and a 900-tick HIDE_UNTIL that
     * onTick also enforces.
     */
    private static void beginCivilianResistance(ServerLevel level, Villager civilian, LivingEntity threat) {
        CompoundTag data = civilian.getPersistentData();
        if (data.m_128471_(FIGHTING_BACK) || data.m_128471_(HIDING)) return;
        civilian.m_5796_();
        civilian.m_6710_(null);
        data.m_128379_(FIGHTING_BACK, true);
        data.m_128379_(HIDING, false);
        data.m_128362_(THREAT, threat.m_20148_());
        data.m_128405_(PUNCHES_LEFT, 1 + civilian.m_217043_().m_188503_(2));
        data.m_128405_(PUNCH_COOLDOWN, 0);
        data.m_128356_(FIGHT_UNTIL, level.m_46467_() + 120);
        data.m_128356_(HIDE_UNTIL, level.m_46467_() + 900);
        data.m_128359_("dmz_current_task", "Fighting back before fleeing");
    }

    /**
     * Runs each tick in fight-back mode and switches to hiding once FIGHT_UNTIL is reached or the
     * punch budget runs out.
     */
    private static void tickCivilianResistance(ServerLevel level, Villager civilian, LivingEntity threat) {
        CompoundTag data = civilian.getPersistentData();
        civilian.m_6710_(null);
        civilian.m_21563_().m_24960_(threat, 30.0f, 30.0f);
        if (level.m_46467_() >= data.m_128454_(FIGHT_UNTIL)) {
            beginHiding(level, civilian, threat);
            return;
        }

        double distance = civilian.m_20280_(threat);
        // 9 is 3 squared: beyond 3 blocks the civilian closes in, inside it stops, and punches
        // land within 3.2, so it punches while standing still at close range.
        if (distance > 9.0) civilian.m_21573_().m_5624_(threat, 1.45);
        else civilian.m_21573_().m_26573_();

        int cooldown = data.m_128451_(PUNCH_COOLDOWN);
        // The cooldown drops by one per tick; set to 12 after a punch, it lets the next punch come
        // 13 ticks later at the earliest.
        if (cooldown > 0) {
            data.m_128405_(PUNCH_COOLDOWN, cooldown - 1);
            return;
        }
        // The reach is 3.2 blocks, compared squared.
        if (distance > 3.2 * 3.2) return;

        civilian.m_6674_(InteractionHand.MAIN_HAND);
        // dmz_punch_left flips on each punch, so the animation sent to tracking clients alternates
        // between left and right.
        boolean left = !data.m_128471_("dmz_punch_left");
        data.m_128379_("dmz_punch_left", left);
        NetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> civilian),
                new VillagerMeleeAnimationPacket(civilian.m_19879_(),
                        left ? "combat.one_handed_punch_left" : "combat.one_handed_punch_right", 1.0f, 12));
        // Each punch deals 2.0 damage through a source made from the civilian.
        threat.m_6469_(level.m_269111_().m_269333_(civilian), 2.0f);
        int punchesLeft = data.m_128451_(PUNCHES_LEFT) - 1;
        data.m_128405_(PUNCHES_LEFT, punchesLeft);
        data.m_128405_(PUNCH_COOLDOWN, 12);
        // E.g. a budget of 2 reaches 0 on the second punch, and the civilian starts hiding
        // straight away.
        if (punchesLeft <= 0) beginHiding(level, civilian, threat);
    }

    private static boolean isCivilian(Villager villager) {
        // No villager counts as a civilian; all of them join the defense.
        return false;
    }

    /**
     * Switches to hiding whatever the current mode, drops any fight state and restarts the
     * 900-tick deadline from now; onTick then makes the villager flee every 10 ticks.
     */
    private static void beginHiding(ServerLevel level, Villager civilian, LivingEntity threat) {
        civilian.m_6710_(null);
        civilian.getPersistentData().m_128379_(FIGHTING_BACK, false);
        civilian.getPersistentData().m_128379_(HIDING, true);
        civilian.getPersistentData().m_128362_(THREAT, threat.m_20148_());
        civilian.getPersistentData().m_128356_(HIDE_UNTIL, level.m_46467_() + 900);
        civilian.getPersistentData().m_128359_("dmz_current_task", "Hiding from danger");
    }

    /**
     * Removes every civilian mode key, so onTick treats the villager as inactive from then on.
     */
    private static void clearHiding(Villager civilian) {
        CompoundTag data = civilian.getPersistentData();
        data.m_128379_(HIDING, false);
        data.m_128379_(FIGHTING_BACK, false);
        data.m_128473_(THREAT);
        data.m_128473_(HIDE_UNTIL);
        data.m_128473_(FIGHT_UNTIL);
        data.m_128473_(PUNCHES_LEFT);
        data.m_128473_(PUNCH_COOLDOWN);
        String task = data.m_128461_("dmz_current_task");
        // Only labels set by beginHiding or beginCivilianResistance revert to Idle; task labels
        // from other code are left alone.
        if (task.equals("Hiding from danger") || task.equals("Fighting back before fleeing")) {
            data.m_128359_("dmz_current_task", "Idle");
        }
    }
}
