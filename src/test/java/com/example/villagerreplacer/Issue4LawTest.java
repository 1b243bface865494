/*
 * Exercises the village law features end to end on a live test server driven by TestHost: villager
 * friendly fire, thug notoriety, court placement, election of officials, thug and player trials,
 * the reset command, answers to assaults and monsters, and royal guard hunts. Tests spawn
 * villagers through villager or village, which record them in spawned, and advance time with
 * tickTo, tickUntil or TestHost.tick so the mod's periodic handlers get to run. Assertions read
 * the persistent tags of villagers and of the player Dev, and the chat lines Dev received, which
 * heard slices from a recorded index. freeDev runs before each test and again from cleanUp, so
 * Dev's record never carries over between tests.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.NpcNotorietyData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.CourtStructureEvents;
import com.example.villagerreplacer.registry.ModEffects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 4: friendly fire, courts, officials, thug and player trials, defense, notoriety. Region x 4000..4500. */
class Issue4LawTest {
    /**
     * Every entity a test creates, including the royal guards found by the hunt test, is kept here
     * so cleanUp can remove it after the test.
     */
    private final List<Entity> spawned = new ArrayList<>();
    /**
     * The same TestHost player serves every test, so its tags and messages persist unless freeDev
     * clears them.
     */
    private final ServerPlayer dev = TestHost.player();
    private final ServerLevel level = dev.m_284548_();

    /**
     * Spawns at the block centre, x + .5 and z + .5, at y 64, so positions compare cleanly with
     * block markers.
     */
    private Villager villager(double x, double z) {
        Villager v = EntityType.VILLAGER.m_20615_(level);
        v.m_6021_(x + .5, 64, z + .5);
        level.m_7967_(v);
        // Civilians, so no thug rolled at random joins in.
        VillagerCombatData.setType(v, VillagerCombatType.NONE);
        spawned.add(v);
        return v;
    }

    /**
     * Lines the villagers up 2 blocks apart along x at z 40; village(4040, 5) gives x 4040, 4042,
     * 4044, 4046 and 4048, each plus .5.
     */
    private List<Villager> village(double x, int count) {
        List<Villager> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(villager(x + i * 2, 40));
        return list;
    }

    /** Ticks until the game time is a multiple of the period, when the periodic handlers run. */
    private void tickTo(int period) {
        // Example: at game time 1030 with period 400, 1030 % 400 = 230, so it ticks 170 times to
        // reach 1200. At an exact multiple it ticks a full period rather than zero.
        TestHost.tick((int) (period - level.m_46467_() % period));
    }

    private void tickUntil(int max, BooleanSupplier done) {
        // The condition is checked before each tick, so the loop stops as soon as it holds; the
        // assertion fails the test if it never did within max ticks.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) TestHost.tick(1);
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    private CompoundTag data(Entity e) {
        return e.getPersistentData();
    }

    private void hit(LivingEntity victim, LivingEntity attacker, float amount) {
        // The damage source is built from the attacker, which is how the mod's handlers tell who
        // struck the victim.
        victim.m_6469_(level.m_269111_().m_269333_(attacker), amount);
    }

    private List<String> heard(int from) {
        // Tests record dev.messages().size() before an action and pass it here to get only the
        // lines heard since then.
        return dev.messages().subList(from, dev.messages().size());
    }

    private String stage() {
        // Tests treat an empty result as Dev being under no trial.
        return data(dev).m_128461_("dmz_trial_stage");
    }

    /** The villagers' AI answers to Dev's punches run on threads of their own; they end before other tests start. */
    @AfterAll
    static void settle() throws InterruptedException {
        // Waits up to 30 seconds for each other thread whose current stack has a frame from the
        // mod's package.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.example.villagerreplacer."))) t.join(30_000);
        }
    }

    /** Dev starts and ends free, healed and with no record. */
    @BeforeEach
    void freeDev() {
        // The reset command clears notoriety first; the tag removal below then drops otherworld
        // keys and the agora log.
        TestHost.command("/dmzdb noto reset");
        dev.m_21219_();
        dev.m_21153_(dev.m_21233_());
        // Keys are copied first because removing them while streaming the tag's live key set would
        // change the set during iteration.
        List.copyOf(data(dev).m_128431_()).stream().filter(k -> k.startsWith("dmz_otherworld_") || k.equals("dmz_agora_log")).forEach(data(dev)::m_128473_);
    }

    @AfterEach
    void cleanUp() {
        // After the spawned entities go, the box sweep also catches villagers the mod created in
        // the region, so none leak into the next test.
        spawned.forEach(Entity::m_146870_);
        for (Villager v : level.m_6443_(Villager.class, new AABB(4000, -64, -500, 4500, 320, 500), v -> true)) v.m_146870_();
        freeDev();
        // Dev is moved back near the origin so the next test is not near this test's villages.
        dev.m_6021_(0.5, 64, 0.5);
    }

    @Test
    void villagersCannotHurtEachOtherWhileThugsEarnNotoriety() {
        // All three start as civilians; a hit between civilians must leave b's health unchanged.
        Villager a = villager(4010, 0), b = villager(4012, 0), thug = villager(4014, 0);
        float health = b.m_21223_();
        hit(b, a, 3);
        assertEquals(health, b.m_21223_());
        VillagerCombatData.setType(thug, VillagerCombatType.THUG);
        hit(b, thug, 1);
        hit(b, thug, 1);
        assertTrue(b.m_21223_() < health);
        // Two hits within 200 ticks count once.
        assertEquals(1, data(thug).m_128451_("dmz_thug_notoriety"));
        // Each victim below is killed by the thug; the notoriety after each kill is recorded.
        List<Integer> after = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Villager victim = villager(4016 + i * 2, 0);
            // A villager back from the otherworld dies for good.
            data(victim).m_128379_("dmz_otherworld_death", true);
            hit(victim, thug, 1000);
            assertFalse(victim.m_6084_());
            after.add(data(thug).m_128451_("dmz_thug_notoriety"));
        }
        // Notoriety goes from 1 to 3, 5 and 6, rising by 2, 2 and then 1 for the three kills.
        assertEquals(List.of(3, 5, 6), after);
    }

    @Test
    void aVillageNearAPlayerGetsACourtWithItsMarkers() {
        Villager first = villager(4400, 40);
        villager(4402, 40);
        // Dev stands near the two villagers so the court handler on the 400-tick period places a
        // court for them.
        dev.m_6021_(4400.5, 64, 45.5);
        tickTo(400);
        // The court is looked up by the region containing the first villager.
        CourtSavedData.Court court = CourtSavedData.get(level).get(CourtSavedData.region(first.m_20183_()));
        assertNotNull(court);
        BlockPos anchor = court.marker("courtanchor");
        // The court anchor must be between 50 and 95 blocks from the first villager.
        double distance = Math.sqrt(anchor.m_123331_(first.m_20183_()));
        assertTrue(distance >= 50 && distance <= 95, "court at " + distance);
        // Each of the nine named markers must be present, its own block must be the f_50016_ block
        // and the block beneath it stone.
        for (String name : List.of("courtanchor", "judge", "player", "guard1", "excutioneer", "npc1", "npc2", "npc3", "npc4")) {
            BlockPos marker = court.marker(name);
            assertNotNull(marker, name);
            assertTrue(level.m_8055_(marker).m_60713_(Blocks.f_50016_), name);
            assertTrue(level.m_8055_(marker.m_7495_()).m_60713_(Blocks.STONE), name);
        }
    }

    @Test
    void villageOfficialsAreChosenByUuidAndFollowTheLeader() {
        List<Villager> group = village(4150, 4);
        // Officials are chosen on the 200-tick period; with four villagers that makes a leader, a
        // judge and two guards.
        tickTo(200);
        // Sorted by UUID ascending, the first villager must be the leader and the second the
        // judge; the remaining two are the guards.
        group.sort(Comparator.comparing(Entity::m_20148_));
        Villager leader = group.get(0), judge = group.get(1);
        assertTrue(data(leader).m_128471_("dmz_village_leader"));
        assertTrue(data(judge).m_128471_("dmz_village_judge"));
        assertEquals(VillagerCombatType.WARRIOR, VillagerCombatData.getType(judge));
        assertEquals(78, VillagerStatsData.get(judge).strength());
        assertEquals(52, VillagerStatsData.get(leader).strength());
        assertTrue(VillagerTrainingData.hasForm(judge, "", "god"));
        assertTrue(knows(judge, "spirit_bomb") && knows(leader, "ki_wave"));
        for (Villager guard : group.subList(2, 4)) {
            assertTrue(data(guard).m_128471_("dmz_village_guard"));
            assertEquals(VillagerCombatType.GUARD, VillagerCombatData.getType(guard));
            assertEquals(13, VillagerStatsData.get(guard).strength());
            assertTrue(knows(guard, "super_god_fist"));
            assertEquals(leader.m_20148_(), data(guard).m_128342_("dmz_village_leader_id"));
        }
        // The leader is moved away; within 80 ticks the judge must close the gap by more than 4,
        // showing it follows.
        leader.m_6021_(4185.5, 64, 60.5);
        double before = judge.m_20280_(leader);
        TestHost.tick(80);
        assertTrue(judge.m_20280_(leader) < before - 4);
    }

    /**
     * Short wrapper so the skill checks above read as one expression.
     */
    private static boolean knows(Villager v, String skill) {
        return VillagerTrainingData.hasSkill(v, skill);
    }

    @Test
    void aNotoriousThugIsBeatenTriedAndExecuted() {
        // Five villagers leave at least one without an office; orElseThrow below fails the test if
        // every villager held one.
        List<Villager> group = village(4040, 5);
        dev.m_6021_(4060.5, 64, 45.5);
        tickTo(400);
        CourtSavedData.Court court = CourtStructureEvents.nearest(level, group.get(0).m_20183_());
        assertNotNull(court);
        Villager thug = group.stream().filter(v -> !data(v).m_128471_("dmz_village_leader") && !data(v).m_128471_("dmz_village_judge")
                && !data(v).m_128471_("dmz_village_guard")).findFirst().orElseThrow();
        Villager guard = group.stream().filter(v -> data(v).m_128471_("dmz_village_guard")).findFirst().orElseThrow();
        VillagerCombatData.setType(thug, VillagerCombatType.THUG);
        // The thug starts at notoriety 3 directly instead of earning it through kills.
        data(thug).m_128405_("dmz_thug_notoriety", 3);
        // Within 32 blocks of both the village and the court, so Dev hears every line.
        dev.m_6021_(4070.5, 64, 43.5);
        int from = dev.messages().size();
        // The guard's blows stop at the health floor, under a quarter.
        for (int i = 0; i < 40 && thug.m_21223_() > thug.m_21233_() * .25F; i++) hit(thug, guard, 1000);
        assertTrue(thug.m_6084_() && thug.m_21223_() <= thug.m_21233_() * .25F);
        tickUntil(20, () -> data(thug).m_128461_("dmz_thug_trial_stage").equals("ESCORT"));
        // Led with its guard into the next 96-block cell as officials are chosen, it stays on trial.
        TestHost.tick((int) (199 - level.m_46467_() % 200));
        // Both are moved to x 4130 and 4131: floor(4040 / 96) = 42, but floor(4130 / 96) = 43, so
        // they now stand in the next cell.
        guard.m_6021_(4130.5, 64, 40.5);
        thug.m_6021_(4131.5, 64, 40.5);
        TestHost.tick(1);
        // The thug's type must survive the election in its new cell, so the trial is not lost.
        assertEquals(VillagerCombatType.THUG, VillagerCombatData.getType(thug));
        tickUntil(800, () -> data(thug).m_128461_("dmz_thug_trial_stage").equals("EXECUTE"));
        // The execution is confirmed by the thug gaining the otherworld death flag; the ten extra
        // ticks let the trial stage clear.
        tickUntil(200, () -> data(thug).m_128471_("dmz_otherworld_death"));
        TestHost.tick(10);
        assertEquals("", data(thug).m_128461_("dmz_thug_trial_stage"));
        List<String> said = heard(from);
        // Each line must appear at least once somewhere in everything Dev heard since the beating
        // began.
        for (String line : List.of("We caught a thug", "take your assigned places", "The court is assembled", "The witnesses have spoken",
                "warrants execution")) {
            assertTrue(said.stream().anyMatch(s -> s.contains(line)), line + " in " + said);
        }
    }

    @Test
    void anArrestedPlayerIsTriedAndTheGravestRecordEndsAtTheBeacon() {
        List<Villager> group = village(4040, 4);
        dev.m_6021_(4040.5, 64, 45.5);
        tickTo(400);
        CourtSavedData.Court court = CourtStructureEvents.nearest(level, dev.m_20183_());
        assertNotNull(court);
        Villager victim = group.get(3);
        int from = dev.messages().size();
        // Two hits are needed: the first only draws a complaint, as the assault test shows, and
        // the second leads to the ARREST stage.
        hit(victim, dev, 1);
        hit(victim, dev, 1);
        assertEquals("ARREST", stage());
        tickUntil(60, () -> stage().equals("COURT"));
        // At the COURT stage Dev and the judge must stand exactly on their markers.
        assertEquals(court.marker("player"), dev.m_20183_());
        Villager judge = group.stream().filter(v -> data(v).m_128471_("dmz_village_judge")).findFirst().orElseThrow();
        assertEquals(court.marker("judge"), judge.m_20183_());
        // The whole first trial must end within 120 ticks, leaving Dev at notoriety 1.
        tickUntil(120, () -> stage().isEmpty());
        assertEquals(1, NpcNotorietyData.get(dev));
        List<String> said = heard(from);
        assertTrue(said.contains(judge.m_7755_().getString() + ": Dev, you stand accused of assaulting Villager."), said.toString());
        assertTrue(said.stream().anyMatch(s -> s.contains("You are sentenced to notoriety 1")));
        // The agora log is read as a list of string tags, NBT type 8.
        assertTrue(data(dev).m_128437_("dmz_agora_log", 8).toString().contains("Dev was tried by the village court"));

        // 49 and the two new crimes pass 50, the gravest record; the first trial's crime is not charged again.
        data(dev).m_128405_(NpcNotorietyData.STARS, 49);
        int second = dev.messages().size();
        hit(victim, dev, 1);
        hit(victim, dev, 1);
        tickUntil(200, () -> stage().equals("EXECUTE"));
        assertEquals(51, NpcNotorietyData.get(dev));
        // Only the two new assaults are read out, so the accusation names two crimes.
        assertTrue(heard(second).contains(judge.m_7755_().getString() + ": Dev, you stand accused of assaulting Villager, assaulting Villager."));
        // Read from the start of the test, so the death sentence may come from either trial's
        // lines.
        assertTrue(heard(from).stream().anyMatch(s -> s.endsWith("The sentence is death.")));
        // The block below where Dev stood for sentence is checked now and again 80 ticks later,
        // when it must no longer be the f_50273_ block.
        BlockPos dock = dev.m_20183_();
        tickUntil(100, () -> stage().isEmpty());
        assertTrue(level.m_8055_(dock.m_7495_()).m_60713_(Blocks.f_50273_));
        // The executed player respawned at the world spawn.
        assertEquals(new BlockPos(0, 64, 0), dev.m_20183_());
        assertTrue(data(dev).m_128437_("dmz_agora_log", 8).toString().contains("Dev was executed at the court beacon."));
        TestHost.tick(80);
        assertFalse(level.m_8055_(dock.m_7495_()).m_60713_(Blocks.f_50273_));
    }

    @Test
    void resetClearsTheRecordAndTrialForOperatorsOnly() {
        List<Villager> group = village(4040, 4);
        dev.m_6021_(4040.5, 64, 45.5);
        tickTo(400);
        Villager judge = group.stream().filter(v -> data(v).m_128471_("dmz_village_judge")).findFirst().orElseThrow();
        BlockPos home = judge.m_20183_();
        hit(group.get(3), dev, 1);
        hit(group.get(3), dev, 1);
        // Notoriety 7 is set before the trial so the judge is moved from its home to the court.
        data(dev).m_128405_(NpcNotorietyData.STARS, 7);
        tickUntil(60, () -> stage().equals("COURT"));
        assertNotEquals(home, judge.m_20183_());
        // A command source at permission level 0: this run of the reset must change nothing.
        var source = new CommandSourceStack(TestHost.server(), level, dev, 0);
        int from = dev.messages().size();
        TestHost.server().m_129892_().m_230957_(source, "/dmzdb noto reset Dev");
        // Still COURT and no freedom line: the reset without permission left the trial and record
        // in place.
        assertEquals("COURT", stage());
        assertTrue(heard(from).stream().noneMatch(s -> s.contains("You are free")));
        // TestHost.command runs the same reset with permission; it must answer with exactly this
        // line.
        assertEquals(List.of("Your notoriety and criminal record were reset. You are free."), TestHost.command("/dmzdb noto reset Dev"));
        assertEquals("", stage());
        assertEquals(0, NpcNotorietyData.get(dev));
        assertFalse(data(dev).m_128441_("dmz_recorded_crimes"));
        // After the reset the judge is back at the position it had before the trial.
        assertEquals(home, judge.m_20183_());
    }

    @Test
    void villagersAnswerAssaultsAndCallForHelpAgainstMonsters() {
        List<Villager> group = village(4250, 3);
        dev.m_6021_(4250.5, 64, 43.5);
        Villager victim = group.get(0);
        int from = dev.messages().size();
        hit(victim, dev, 1);
        // A single hit only makes the victim complain; no trial stage starts.
        assertEquals(List.of("Villager: Huh? What did I do?"), heard(from));
        assertEquals("", stage());
        hit(victim, dev, 1);
        // The second hit arrests Dev and records the crime in dmz_recorded_crimes.
        assertEquals("ARREST", stage());
        assertTrue(data(dev).m_128437_("dmz_recorded_crimes", 8).toString().contains("assaulting Villager"));

        // An anonymous Monster with its own EntityType gives an attacker that is neither villager
        // nor player.
        Monster zombie = new Monster(new EntityType<Monster>(null, .6f, 1.95f), level) {};
        zombie.m_6021_(4252.5, 64, 42.5);
        level.m_7967_(zombie);
        spawned.add(zombie);
        from = dev.messages().size();
        hit(group.get(1), zombie, 1);
        assertTrue(heard(from).contains("Villager: Help! We're under attack!"));
        // One monster hit on one villager must make every villager in the group take that monster
        // as its m_5448_.
        for (Villager v : group) assertEquals(zombie, v.m_5448_());
    }

    @Test
    void notorietyMarksThePlayerSendsHuntsAndGuardsSubdue() {
        dev.m_6021_(4300.5, 64, 0.5);
        // Notoriety 3 must give Dev the NOTORIETY effect within 20 ticks.
        data(dev).m_128405_(NpcNotorietyData.STARS, 3);
        TestHost.tick(20);
        assertTrue(dev.hasEffect(ModEffects.NOTORIETY.get()));
        // The next hunt is scheduled 20 ticks ahead; the loop waits until it has run and moved the
        // schedule later.
        long due = level.m_46467_() + 20;
        data(dev).m_128356_(NpcNotorietyData.NEXT_HUNT, due);
        int from = dev.messages().size();
        tickUntil(40, () -> data(dev).m_128454_(NpcNotorietyData.NEXT_HUNT) > due);
        // The new hunt must be 24000 ticks ahead, within a 20-tick tolerance.
        assertEquals(24000, data(dev).m_128454_(NpcNotorietyData.NEXT_HUNT) - level.m_46467_(), 20);
        assertTrue(heard(from).contains("Royal guards have found you. They will try to capture you."));
        List<Villager> guards = level.m_6443_(Villager.class, dev.m_20191_().m_82400_(30), v -> data(v).m_128471_("dmz_royal_guard"));
        spawned.addAll(guards);
        assertEquals(4, guards.size());
        // Distance is taken at the guard's own height, so only the horizontal gap counts; each of
        // the four guards must be 24 blocks away, give or take 1.5.
        for (Villager g : guards) assertEquals(24, Math.sqrt(g.m_20275_(dev.m_20185_(), g.m_20186_(), dev.m_20189_())), 1.5);
        // A 1000-point blow from a royal guard must leave Dev at 4 health and under arrest instead
        // of dead.
        hit(dev, guards.get(0), 1000);
        assertEquals(4, dev.m_21223_(), 0.01);
        assertEquals("ARREST", stage());
    }
}
