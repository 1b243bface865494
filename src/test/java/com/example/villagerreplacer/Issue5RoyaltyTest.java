/*
 * Checks village royalty on the test host: a leader is killed, a "Village Crown" item drops where
 * it died, and each test ticks the host until that item is gone and then checks who holds which
 * job. Inherited helpers such as villager, killLeader, items, tickUntil and rigRolls do the
 * spawning, killing, item lookup and bounded ticking. Each test works in its own x range (X, X +
 * 60, X + 120, X + 180), so one test's crowns and villagers stay outside another's searches.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerRoyaltyData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Issue 5: the village crown, succession, crown holders and royal guards. */
class Issue5RoyaltyTest extends Issue5Base {
    @Test
    void aDeadLeadersCrownMakesTheNearestAdultKingWithRoyalGuardsAndGiglamishArmour() {
        // The host is started before any villager is spawned, because the helpers spawn into its
        // level.
        TestHost.server();
        Villager heir = villager(X + 1.5, 0.5);
        // The extra "dmz_village_guard" tag makes this villager a guard, which is the villager
        // expected to turn into a royal guard once a king exists.
        Villager guard = villager(X + 8.5, 0.5, "dmz_village_guard");
        // One tick lets both new villagers settle into their jobs before the leader dies.
        TestHost.tick(1);
        killLeader(X + 0.5, 0.5);
        // Exactly one crown must be on the ground before anyone has claimed it.
        assertEquals(1, items(X, "Village Crown").size());

        // The heir stands one block from the leader's death spot at X + 0.5 and the guard eight
        // blocks away, so the heir is the nearest adult and gets up to 45 ticks to take the crown.
        assertTrue(tickUntil(45, () -> items(X, "Village Crown").isEmpty()));
        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(heir));
        // A new king's kingdom is keyed by its own m_20148_ value, and the guard's king points
        // back to that same value.
        assertEquals(heir.m_20148_(), VillagerCivilizationData.kingdom(heir));
        assertEquals(VillagerJob.ROYAL_GUARD, VillagerCivilizationData.getJob(guard));
        assertTrue(guard.getPersistentData().m_128471_(VillagerRoyaltyData.ROYAL_GUARD));
        assertEquals(heir.m_20148_(), VillagerCivilizationData.king(guard));
        // Taking the crown also fills the king's chest slot with the giglamish chestplate.
        assertEquals("dragonminez:giglamish_armor_chestplate", ForgeRegistries.ITEMS.getKey(heir.m_6844_(EquipmentSlot.CHEST).m_41720_()).toString());
        // After 200 more ticks both titles must still hold, so later updates do not reset a
        // crowned king or its guard.
        TestHost.tick(200);
        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(heir));
        assertEquals(VillagerJob.ROYAL_GUARD, VillagerCivilizationData.getJob(guard));
    }

    @Test
    void aKingsChildrenArePrincesWhoDuelForTheCrownBeforeTheSurvivorClaimsIt() {
        TestHost.server();
        List<Villager> princes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two villagers four blocks apart are each made king and made pregnant with one tick
            // left, so both give birth on the next tick.
            Villager queen = villager(X + 60.5 + i * 4, 10.5);
            TestHost.tick(1);
            VillagerCivilizationData.setJob(queen, VillagerJob.KING);
            VillagerPregnancyData.start(queen);
            queen.getPersistentData().m_128405_(VillagerPregnancyData.REMAINING_TICKS, 1);
        }
        TestHost.tick(1);
        // Only the newborns inside this test's box are picked up; they are kept in spawned as well
        // as in princes.
        level().m_6443_(Villager.class, new AABB(X + 50, 56, 0, X + 80, 72, 20), Villager::m_6162_).forEach(baby -> {
            spawned.add(baby);
            princes.add(baby);
        });
        // Two kings each had one child, so there must be exactly two princes.
        assertEquals(2, princes.size());
        for (int i = 0; i < 2; i++) {
            Villager prince = princes.get(i);
            assertTrue(VillagerRoyaltyData.isPrince(prince));
            prince.m_6863_(false);
            // The princes are placed one block on either side of X + 60.5, the spot where the
            // leader then dies, so they are equally close to the crown.
            prince.m_6034_(X + 60.5 + (i == 0 ? 1 : -1), 64, 0.5);
        }
        killLeader(X + 60.5, 0.5);
        // Within 45 ticks each prince must target the other, and the duel flag must be set while
        // the crown stays on the ground.
        assertTrue(tickUntil(45, () -> princes.get(0).m_5448_() == princes.get(1) && princes.get(1).m_5448_() == princes.get(0)));
        assertTrue(princes.get(0).getPersistentData().m_128471_("dmz_succession_duel"));
        assertEquals(1, items(X + 60, "Village Crown").size());

        // Removing one prince ends the duel; the survivor is moved one block from the crown so it
        // can pick it up.
        princes.get(1).m_146870_();
        Villager survivor = princes.get(0);
        survivor.m_6034_(X + 61.5, 64, 0.5);
        assertTrue(tickUntil(45, () -> items(X + 60, "Village Crown").isEmpty()));
        // Claiming the crown makes the survivor king, ends its prince status and removes the duel
        // flag entirely.
        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(survivor));
        assertFalse(VillagerRoyaltyData.isPrince(survivor));
        assertFalse(survivor.getPersistentData().m_128441_("dmz_succession_duel"));
    }

    @Test
    void aPlayerWhoPicksUpTheCrownIsToldAndVillagersCannotAttackHim() {
        ServerPlayer dev = TestHost.player();
        dev.m_8999_(level(), X + 120.5, 64, 0.5, 0f, 0f);
        // The message count is noted first so only messages sent after the claim are searched.
        int told = dev.messages().size();
        // The leader dies half a block from the player, so the player is close enough to pick up
        // the crown within 20 ticks.
        killLeader(X + 120.5, 1.0);
        assertTrue(tickUntil(20, () -> items(X + 120, "Village Crown").isEmpty()));
        assertTrue(dev.getPersistentData().m_128471_("dmz_owns_village_crown"));
        assertTrue(dev.messages().subList(told, dev.messages().size()).stream().anyMatch(m -> m.startsWith("You claimed the Village Crown.")));

        Villager attacker = villager(X + 122.5, 0.5);
        float health = dev.m_21223_();
        // The villager is told to target the crown holder: the attack must fail, leave health
        // unchanged and clear the target at once.
        attacker.m_6710_(dev);
        assertFalse(attacker.m_7327_(dev));
        assertEquals(health, dev.m_21223_());
        assertEquals(null, attacker.m_5448_());
        // Targeting the player a second time must also be undone by ticking alone, within 10
        // ticks.
        attacker.m_6710_(dev);
        assertTrue(tickUntil(10, () -> attacker.m_5448_() == null));
    }

    @Test
    void aGuardsLuckyDailyRollPromotesItOnceWithTechniquesAndAForm() throws Exception {
        Villager guard = villager(level(), X + 180.5, 0.5, tag -> {
            tag.m_128379_("dmz_village_guard", true);
            tag.m_128359_(VillagerCharacterData.RACE, "saiyan");
        });
        TestHost.tick(1);
        assertEquals(VillagerJob.GUARD, VillagerCivilizationData.getJob(guard));
        int skills = VillagerTrainingData.skills(guard).size(), forms = VillagerTrainingData.forms(guard).size();
        // The last roll is set one 24000-tick day back so a daily roll is due.
        guard.getPersistentData().m_128356_("dmz_royal_guard_last_roll", level().m_46467_() - 24_000L);
        rigRolls(guard, 10_000);

        // The window of 1201 ticks is one tick longer than 1200, so a roll that is checked every
        // 1200 ticks has a chance to run.
        assertTrue(tickUntil(1201, () -> VillagerCivilizationData.getJob(guard) == VillagerJob.ROYAL_GUARD));
        // This promotion to royal guard adds two skills and one form to the counts taken before
        // it.
        assertEquals(skills + 2, VillagerTrainingData.skills(guard).size());
        assertEquals(forms + 1, VillagerTrainingData.forms(guard).size());
        long rolled = guard.getPersistentData().m_128454_("dmz_royal_guard_last_roll");
        // The last roll is moved back another day; after 1200 more ticks the stored value and form
        // count are unchanged, so a royal guard does not roll or gain a form again.
        guard.getPersistentData().m_128356_("dmz_royal_guard_last_roll", rolled - 24_000L);
        TestHost.tick(1200);
        assertEquals(rolled - 24_000L, guard.getPersistentData().m_128454_("dmz_royal_guard_last_roll"));
        assertEquals(forms + 1, VillagerTrainingData.forms(guard).size());
    }
}
