/*
 * Exercises villager life in the x range 3000 to 3500 of the TestHost overworld. It covers
 * join-time data and stats, form sync to the client copy, jobs and kingship, eating, pregnancy,
 * combat, stat effects and daily duties. Villagers are built through villager, whose callback runs
 * before the entity joins the level, so the tags and data it sets are in place at join time.
 * cleanUp returns Dev to the origin, removes every other entity in x 3000 to 3500, and resets the
 * block box the repair test used.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 3: villager life, each job from the start through the stand-in host (region x 3000..3500). */
class Issue3VillagerLifeTest {
    /**
     * Base x of the region. The offsets in villager, cleanUp and every test are relative to it.
     */
    private static final int X = 3000;

    private static ServerLevel level() { return TestHost.server().m_129783_(); }

    /**
     * The callback runs before the villager is added to the level, so whatever it sets is present
     * when the villager joins.
     */
    private static Villager villager(double x, double z, Consumer<Villager> beforeJoin) {
        Villager v = EntityType.f_20492_.m_20615_(level());
        v.m_6034_(X + x, 64, z);
        beforeJoin.accept(v);
        level().m_7967_(v);
        return v;
    }

    private static CompoundTag data(Entity e) { return e.getPersistentData(); }

    /**
     * Rebuilds the stats record with only resistance, vitality and flight replaced. Every other
     * value is copied from the current record in constructor order.
     */
    private static void stats(Villager v, int resistance, int vitality, int flight) {
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        VillagerStatsData.set(v, new VillagerStatsData.Values(s.strength(), s.strikePower(), resistance, vitality, s.kiPower(),
                s.energy(), s.speed(), s.dexterity(), s.accuracy(), s.evasion(), s.crit(), s.critDamage(), s.willpower(),
                flight, s.kiControl(), s.kiDamage(), s.kiDefense()));
    }

    /**
     * Counts the VillagerReplacerClientSync messages for v among all recorded sends to clients.
     * Tests compare counts before and after to detect a new sync.
     */
    private static long syncsOf(Villager v) {
        return NetworkHandler.CHANNEL.sentToClient().stream()
                .filter(m -> m instanceof VillagerReplacerClientSync sync && sync.entityId() == v.m_19879_()).count();
    }

    /** Brings Dev near the villagers so it tracks them (and its client gets their packets). */
    private static void devNear() { TestHost.player().m_6021_(X + 0.5, 64, 40.5); }

    @AfterEach
    void cleanUp() {
        TestHost.player().m_6021_(0.5, 64, 0.5);
        for (Entity e : level().entities()) {
            // Removes everything in x 3000 to 3500 except Dev, whichever test spawned it.
            if (e != TestHost.player() && e.m_20185_() >= X && e.m_20185_() <= X + 500) e.m_146870_();
        }
        // Resets the box x 3395 to 3405, y 64 to 65, z 0 to 10 to one block state. This covers the
        // repair test's marker at z 10 and its 7 by 7 floor.
        for (int x = 395; x <= 405; x++) for (int y = 64; y <= 65; y++) for (int z = 0; z <= 10; z++) {
            level().m_7731_(new BlockPos(X + x, y, z), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void joiningVillagersGetRaceCharacterCombatTypeStatsLoadoutAndCombatAi() {
        // Fixed UUIDs for a and b, whose rolled stats are then asserted to differ.
        Villager a = villager(0, 0, v -> v.m_20084_(UUID.fromString("00000000-0000-0003-0000-000000000001")));
        Villager b = villager(2, 0, v -> v.m_20084_(UUID.fromString("00000000-0000-0003-0000-000000000002")));
        Villager baby = villager(4, 0, v -> v.m_6863_(true));
        for (Villager v : List.of(a, b, baby)) {
            // Tag type 10 is a compound, so dmz_character must be a nested tag whose Race equals
            // dmz_race.
            assertTrue(data(v).m_128425_("dmz_character", 10));
            assertEquals(data(v).m_128469_("dmz_character").m_128461_("Race"), data(v).m_128461_("dmz_race"));
            assertFalse(data(v).m_128461_("dmz_gender").isBlank());
            assertTrue(data(v).m_128441_("dmz_combat_type"));
            assertTrue(data(v).m_128471_("dmz_stats_randomized"));
        }
        assertNotEquals(VillagerStatsData.get(a), VillagerStatsData.get(b));
        // This villager carries only the old tags dmz_strength 20 and dmz_dexterity 30. Reading
        // its stats must spread each value into two fields: strength and strikePower 20, speed and
        // dexterity 30.
        Villager legacy = villager(6, 0, v -> { data(v).m_128405_("dmz_strength", 20); data(v).m_128405_("dmz_dexterity", 30); });
        VillagerStatsData.Values migrated = VillagerStatsData.get(legacy);
        assertEquals(List.of(20, 20, 30, 30), List.of(migrated.strength(), migrated.strikePower(), migrated.speed(), migrated.dexterity()));
        assertTrue(data(a).m_128471_("dmz_natural_skills_initialized") && data(a).m_128471_("dmz_natural_forms_initialized"));
        // A baby waits for its loadout; the combat AI an adult got, or got on growing up, makes it go for a target.
        assertFalse(data(baby).m_128471_("dmz_natural_skills_initialized"));
        IronGolem golem = EntityType.IRON_GOLEM.m_20615_(level());
        golem.m_21557_(true);
        golem.m_6034_(X + 10, 64, 0);
        level().m_7967_(golem);
        // Both a and the now-grown baby target the golem ten blocks east. After three ticks each
        // must be east of its start: a from x 3000, the baby from 3004.
        a.m_6710_(golem);
        baby.m_6863_(false);
        baby.m_6710_(golem);
        TestHost.tick(3);
        assertTrue(a.m_20185_() > X + 0.1, "moved toward its target: " + a.m_20185_());
        assertTrue(baby.m_20185_() > X + 4.1, "grown up, moved toward its target: " + baby.m_20185_());
    }

    @Test
    void formsAreReconciledAndTheChangeIsSyncedToTheClientCopy() {
        devNear();
        Villager v = villager(10, 0, x -> { });
        TestHost.tick(1);
        // The client world's entity with the same id. One tick with Dev nearby is expected to
        // create it.
        Entity copy = Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_());
        assertNotNull(copy);
        // A form the catalog no longer has.
        var forms = data(v).m_128437_("dmz_unlocked_forms", 8);
        forms.add(StringTag.m_129297_("gone:nowhere"));
        data(v).m_128365_("dmz_unlocked_forms", forms);
        long sent = syncsOf(v);
        // Within 200 ticks the unknown form must be dropped and at least one new sync sent.
        TestHost.tick(200);
        assertFalse(VillagerTrainingData.forms(v).contains("gone:nowhere"));
        assertTrue(syncsOf(v) > sent);
        // The client copy's persistent data must match the server's race, strength stat and first
        // HUD form, and carry dmz_customized.
        CompoundTag client = copy.getPersistentData();
        assertEquals(data(v).m_128461_("dmz_race"), client.m_128461_("dmz_race"));
        assertEquals(data(v).m_128451_("dmz_stat_strength"), client.m_128451_("dmz_stat_strength"));
        assertEquals(data(v).m_128461_("dmz_hud_form_1"), client.m_128461_("dmz_hud_form_1"));
        assertTrue(client.m_128471_("dmz_customized"));
    }

    @Test
    void aVillagerWithAProfessionGetsItsJobAndAHome() {
        Villager v = villager(20, 0, x -> x.setVillagerData(new VillagerData(VillagerProfession.f_35590_)));
        TestHost.tick(1);
        assertEquals("FARMER", data(v).m_128461_("dmz_job"));
        // After one tick, the home's first coordinate equals the farmer's spawn x, 3020.
        assertEquals(X + 20, VillagerCivilizationData.getHome(v).m_123341_());
        assertTrue(VillagerCivilizationData.hasHome(v));
    }

    @Test
    void aCrownedVillagerKeepsKingshipKingdomAndOrderWhileOtherJobsAreRederived() {
        Villager claimant = villager(25, 10, x -> x.setVillagerData(new VillagerData(VillagerProfession.f_35590_)));
        Villager guard = villager(27, 10, x -> data(x).m_128379_("dmz_village_guard", true));
        ItemStack crown = new ItemStack(net.minecraft.world.item.Items.f_42476_);
        // The crown's VillageLeader UUID is random, so it matches no villager. It is dropped where
        // the claimant stands, and 41 ticks are given for the claim.
        crown.m_41784_().m_128362_("VillageLeader", UUID.randomUUID());
        level().m_7967_(new net.minecraft.world.entity.item.ItemEntity(level(), X + 25, 64, 10, crown));
        TestHost.tick(41);
        assertEquals("KING", data(claimant).m_128461_("dmz_job"));
        assertEquals(claimant.m_20148_(), VillagerCivilizationData.kingdom(claimant));
        assertEquals(claimant.m_20148_(), VillagerCivilizationData.king(guard));
        assertTrue(VillagerCivilizationData.sameKingdom(claimant, guard));
        assertEquals(VillagerCivilizationData.Order.FOLLOW_KING, VillagerCivilizationData.order(guard));
        assertEquals("ROYAL_GUARD", data(guard).m_128461_("dmz_job"));
        // The guard's job is overwritten with FARMER so the next 200 ticks must re-derive it,
        // while the king keeps KING.
        data(guard).m_128359_("dmz_job", "FARMER");
        TestHost.tick(200);
        assertEquals("KING", data(claimant).m_128461_("dmz_job"));
        // Re-derived from its tags (a guard, or a judge if the village elected it meanwhile).
        assertNotEquals("FARMER", data(guard).m_128461_("dmz_job"));
    }

    @Test
    void aHurtVillagerEatsFoodFromItsInventoryAndHeals() {
        // One loaf from the stack of three in slot 2 must take health from 10 to 13 within 40
        // ticks, leaving 2.
        Item bread = new Item(new Item.Properties().food(new FoodProperties(6)));
        // Human: a Namekian only drinks water.
        Villager v = villager(30, 0, x -> {
            data(x).m_128359_("dmz_race", "human");
            x.m_35311_().m_6836_(2, new ItemStack(bread, 3));
        });
        v.m_21153_(10f);
        TestHost.tick(40);
        assertEquals(13f, v.m_21223_(), 0.001f);
        assertEquals(2, v.m_35311_().m_8020_(2).m_41613_());
        assertTrue(data(v).m_128461_("dmz_current_task").startsWith("Eating"));
    }

    @Test
    void aPregnancyReachesTermAndTheBabyHasItsParentsRecorded() {
        Villager father = villager(40, 2, x -> { });
        Villager mother = villager(40, 0, x -> { });
        VillagerPregnancyData.start(mother, father);
        // Remaining ticks are forced to 3, so the birth falls within the three ticks that follow.
        data(mother).m_128405_(VillagerPregnancyData.REMAINING_TICKS, 3);
        TestHost.tick(3);
        // The baby is the first villager within two blocks of the mother that passes m_6162_.
        Villager baby = level().m_45976_(Villager.class, mother.m_20191_().m_82400_(2)).stream()
                .filter(Villager::m_6162_).findFirst().orElseThrow();
        assertEquals(mother.m_20148_(), data(baby).m_128342_("dmz_mother_uuid"));
        assertEquals(father.m_20148_(), data(baby).m_128342_("dmz_father_uuid"));
        assertEquals(data(mother).m_128461_("dmz_race"), data(baby).m_128461_("dmz_race"));
        assertFalse(VillagerPregnancyData.isPregnant(mother));
        assertTrue(VillagerPregnancyData.cooldown(mother) > 0);
    }

    @Test
    void aVillagerHitsItsTargetAndFiresItsKiTechniqueWhoseCooldownRunsDown() {
        devNear();
        Villager fighter = villager(50, 0, x -> { });
        IronGolem golem = EntityType.IRON_GOLEM.m_20615_(level());
        golem.m_21557_(true);
        golem.m_6034_(X + 51.5, 64, 0);
        level().m_7967_(golem);
        TestHost.tick(1);
        fighter.m_6710_(golem);
        TestHost.tick(4);
        // An iron golem starts at 100 health, so any lower value shows the fighter hit it within
        // four ticks.
        assertTrue(golem.m_21223_() < 100f, "golem health " + golem.m_21223_());
        Entity copy = Minecraft.m_91087_().f_91073_.m_6815_(fighter.m_19879_());
        assertTrue(copy.getPersistentData().m_128461_("dmz_npc_melee_animation").contains("punch"));

        Villager thug = villager(70, 0, x -> data(x).m_128359_("dmz_combat_type", "THUG"));
        Villager shooter = villager(60, 0, x -> { });
        // Clearing the skills makes ki_blast, added with these numbers, the shooter's only
        // technique.
        data(shooter).m_128473_(VillagerTrainingData.SKILLS);
        VillagerTrainingData.addSkill(shooter, new VillagerTrainingData.Skill("ki_blast", "Ki Blast", "", 10, 5, 20));
        float before = thug.m_21223_();
        shooter.m_6710_(thug);
        TestHost.tick(2);
        assertTrue(level().entities().stream().anyMatch(e -> e instanceof KiBlastEntity ki && ki.getOwner() == shooter));
        // The cooldown read right after firing must be positive and then fall over the next eight
        // ticks.
        int cooldown = data(shooter).m_128469_("dmz_skill_cooldowns").m_128451_("ki_blast");
        assertTrue(cooldown > 0);
        TestHost.tick(8);
        assertTrue(data(shooter).m_128469_("dmz_skill_cooldowns").m_128451_("ki_blast") < cooldown);
        assertTrue(thug.m_21223_() < before, "thug health " + thug.m_21223_());
    }

    @Test
    void resistanceCutsDamageAndVitalityRaisesMaxHealth() {
        Villager v = villager(80, 0, x -> { });
        // Resistance 25, vitality 10, flight 1.
        stats(v, 25, 10, 1);
        data(v).m_128473_(VillagerTrainingData.SKILLS); // no ki_protection
        TestHost.tick(20);
        // The test expects vitality 10 to give max health 40 after 20 ticks, and resistance 25 to
        // halve a 10-point mob attack to 5.
        assertEquals(40f, v.m_21233_(), 0.001f);
        float health = v.m_21223_();
        v.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, null, null), 10f);
        assertEquals(health - 5f, v.m_21223_(), 0.001f);
    }

    @Test
    void villagersUnstickHealNeighboursRepairStructuresAndSkipFallDamageWhenFlying() {
        // Stuck: a villager that cannot step toward where it is going.
        Villager stuck = villager(100, 0, x -> x.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_).setBaseValue(0));
        // The base value 0 is set before join. The villager is sent toward x 3110, must leave x
        // 3100 within 60 ticks, and the value m_26567_ reports must still be 3110, 64, 0.
        stuck.m_21573_().m_26519_(X + 110, 64, 0, 1.0);
        TestHost.tick(60);
        assertNotEquals(X + 100.0, stuck.m_20185_());
        assertEquals(new BlockPos(X + 110, 64, 0), stuck.m_21573_().m_26567_());

        TestHost.afterVillageElection();
        Villager cleric = villager(200, 0, x -> x.setVillagerData(new VillagerData(VillagerProfession.f_35589_)));
        Villager patient = villager(202, 0, x -> data(x).m_128359_("dmz_combat_type", "NONE"));
        // The patient, combat type NONE, starts at 5 health and must reach at least 8 within 20
        // ticks next to the cleric two blocks away.
        patient.m_21153_(5f);
        TestHost.tick(20);
        assertTrue(patient.m_21223_() >= 8f, "patient health " + patient.m_21223_());
        assertTrue(data(cleric).m_128461_("dmz_current_task").startsWith("Healing"));

        // The court template's floor, one stone short, under a LOAD structure block.
        BlockPos marker = new BlockPos(X + 400, 64, 10);
        level().m_7731_(marker, Blocks.f_50677_.m_49966_(), 3);
        CompoundTag load = new CompoundTag();
        load.m_128359_("mode", "LOAD");
        load.m_128359_("name", "villager_replacer:court");
        // Offsets -3 and -10 from the marker at x 3400, z 10 put the template corner at 3397, 0,
        // which is the cell gap names.
        load.m_128405_("posX", -3);
        load.m_128405_("posZ", -10);
        level().m_7702_(marker).m_142466_(load);
        BlockPos gap = new BlockPos(X + 397, 64, 0);
        // Stone fills the 7 by 7 square except its first cell (x + z == 0). That leaves one gap,
        // which must be stone within 21 ticks after a villager joins nearby.
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) {
            if (x + z > 0) level().m_7731_(gap.m_7918_(x, 0, z), Blocks.STONE.m_49966_(), 3);
        }
        villager(398, -2, x -> { });
        TestHost.tick(21);
        assertEquals(Blocks.STONE, level().m_8055_(gap).m_60734_());

        Villager flyer = villager(300, 0, x -> data(x).m_128379_("dmz_flying", true));
        Villager walker = villager(302, 0, x -> { });
        // The walker gets resistance 0, vitality 1 and flight 0. The same 4-point fall must hurt
        // it but leave the flyer, tagged dmz_flying, at full health.
        stats(walker, 0, 1, 0);
        float flyerHealth = flyer.m_21223_(), walkerHealth = walker.m_21223_();
        flyer.m_6469_(new DamageSource(DamageTypes.FALL, null, null), 4f);
        walker.m_6469_(new DamageSource(DamageTypes.FALL, null, null), 4f);
        assertEquals(flyerHealth, flyer.m_21223_());
        assertTrue(walker.m_21223_() < walkerHealth);
    }
}
