/*
 * Controls violence between villagers and keeps a notoriety score for thug villagers in their
 * persistent data. stopFriendlyFire cancels an attack by one villager on another unless either one
 * is a THUG or both are princes flagged for a succession duel. recordThugViolence and
 * recordThugMurder raise the attacking thug's notoriety: by 1 for hurting a non-thug villager, at
 * most once per 200 ticks, and by 2 for each villager it kills, capped at 6.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcFriendlyFireEvents {
    public static final String THUG_NOTORIETY = "dmz_thug_notoriety";
    private static final String LAST_CRIME = "dmz_thug_last_crime";

    private NpcFriendlyFireEvents() {}

    private static Villager npcAttacker(Entity entity) {
        return entity instanceof Villager villager ? villager : null;
    }

    @SubscribeEvent
    public static void stopFriendlyFire(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Villager victim)) return;
        Villager attacker = npcAttacker(event.getSource().m_7639_());
        if (attacker == null) return;

        boolean attackerIsThug = VillagerCombatData.getType(attacker) == VillagerCombatType.THUG;
        boolean victimIsThug = VillagerCombatData.getType(victim) == VillagerCombatType.THUG;
        // Both sides must be princes and both must carry the dmz_succession_duel flag; a flag on
        // only one side does not allow the hit.
        boolean successionDuel = VillagerRoyaltyData.isPrince(attacker) && VillagerRoyaltyData.isPrince(victim)
                && attacker.getPersistentData().m_128471_("dmz_succession_duel")
                && victim.getPersistentData().m_128471_("dmz_succession_duel");

        // Villagers cannot hurt each other unless a thug is involved or two princes are in a succession duel.
        if (!attackerIsThug && !victimIsThug && !successionDuel) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void recordThugViolence(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager victim)) return;
        Villager thug = npcAttacker(event.getSource().m_7639_());
        if (thug == null || VillagerCombatData.getType(thug) != VillagerCombatType.THUG) return;
        if (VillagerCombatData.getType(victim) == VillagerCombatType.THUG) return;

        long now = thug.m_9236_().m_46467_();
        // Hurts within 200 ticks of the last counted one add nothing; e.g. after one counted at
        // tick 1000, the next counts at 1200 or later.
        if (now - thug.getPersistentData().m_128454_(LAST_CRIME) >= 200) {
            thug.getPersistentData().m_128356_(LAST_CRIME, now);
            addNotoriety(thug, 1);
        }
    }

    @SubscribeEvent
    public static void recordThugMurder(LivingDeathEvent event) {
        // Unlike hurting, a kill counts with no cooldown and even when the victim is another thug.
        if (!(event.getEntity() instanceof Villager)) return;
        Villager thug = npcAttacker(event.getSource().m_7639_());
        if (thug != null && VillagerCombatData.getType(thug) == VillagerCombatType.THUG) {
            addNotoriety(thug, 2);
        }
    }

    public static int notoriety(Villager thug) {
        // Clamps the stored value into 0 to 6, so out-of-range stored values read as 0 or 6.
        return Math.max(0, Math.min(6, thug.getPersistentData().m_128451_(THUG_NOTORIETY)));
    }

    private static void addNotoriety(Villager thug, int amount) {
        // E.g. at notoriety 5, a murder gives min(6, 7), which is 6.
        thug.getPersistentData().m_128405_(THUG_NOTORIETY, Math.min(6, notoriety(thug) + amount));
    }
}
