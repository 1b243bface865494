/*
 * Tests the compat paths for three mods, loading and unloading them through Main around entities
 * spawned far out along x in the TestHost overworld. Each test places blocks, items or villagers,
 * ticks the server with TestHost.tick, and checks block states, inventories, targets, chat
 * messages and persistent tags such as dmz_current_task. Entities made by the spawn helper are
 * kept in spawned. cleanUp removes them after each test and unloads all three mods, so a failing
 * test does not leave a mod loaded for the next.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.example.villagerreplacer.event.NpcArrestEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 10: the compat with Emergence Luna (lumberjacks), Vital Herbs and Mugging Villagers. */
class Issue10CompatTest {
    /**
     * Entities created through spawn, kept so that cleanUp can remove them after each test.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        spawned.forEach(Entity::m_146870_);
        // Runs for all three mods, whether or not the test loaded them.
        for (String mod : List.of("emergence_luna", "vital_herbs", "mugging_villagers_mod")) Main.unloadMod(mod);
    }

    private static ServerLevel level() { return TestHost.server().m_129783_(); }

    private static Item item(String mod, String path) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation(mod, path)); }

    /**
     * Positions the entity at y 64 with the given yaw and zero pitch. It then adds the entity to
     * the level and records it for cleanUp.
     */
    private <T extends Entity> T spawn(T entity, double x, double z, float yaw) {
        entity.m_7678_(x, 64, z, yaw, 0f);
        level().m_7967_(entity);
        spawned.add(entity);
        return entity;
    }

    /**
     * A null profession leaves the villager's default data. Otherwise the id is looked up in the
     * profession registry and set before the villager joins.
     */
    private Villager villager(double x, double z, String profession) {
        Villager villager = EntityType.VILLAGER.create(level());
        if (profession != null) {
            villager.setVillagerData(new VillagerData(ForgeRegistries.VILLAGER_PROFESSIONS.getValue(new ResourceLocation(profession))));
        }
        return spawn(villager, x, z, 0f);
    }

    private static String task(Entity villager) { return villager.getPersistentData().m_128461_("dmz_current_task"); }

    @Test
    void aLumberjackFellsANearbyTreeAndReplantsItOnlyWithEmergenceLuna() {
        ServerLevel level = level();
        BlockPos base = new BlockPos(10010, 64, 0);
        level.setBlock(base.below(), Blocks.DIRT.m_49966_(), 3);
        // The trunk is three oak logs at y 64 to 66 on dirt. The leaf ring sits at y 67 and holds
        // eight blocks, because the centre cell (0, 0) is skipped.
        for (int y = 0; y < 3; y++) level.setBlock(base.above(y), Blocks.OAK_LOG.m_49966_(), 3);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (dx != 0 || dz != 0) level.setBlock(base.offset(dx, 3, dz), Blocks.OAK_LEAVES.m_49966_(), 3);
        // The mod is loaded while the lumberjack is created with its profession. It is then
        // unloaded, so the next 60 ticks run without the compat.
        Main.loadMod("emergence_luna");
        Villager lumberjack = villager(10004.5, 0.5, "emergence_luna:profession_lumberjack");
        lumberjack.getInventory().addItem(new ItemStack(Items.IRON_AXE));
        Main.unloadMod("emergence_luna");
        TestHost.tick(60);
        assertTrue(level.getBlockState(base).m_60713_(Blocks.OAK_LOG), "without the mod the tree stands");

        Main.loadMod("emergence_luna");
        // Ticks one at a time until a sapling replaces the bottom log. It stops after 400 ticks,
        // so the assertSame below reports a failure.
        for (int i = 0; i < 400 && !level.getBlockState(base).m_60713_(Blocks.OAK_SAPLING); i++) TestHost.tick(1);
        assertSame(Blocks.OAK_SAPLING, level.getBlockState(base).m_60734_());
        for (int y = 1; y < 3; y++) assertTrue(level.getBlockState(base.above(y)).isAir());
        int logs = 0;
        for (int i = 0; i < lumberjack.getInventory().m_6643_(); i++) {
            ItemStack stack = lumberjack.getInventory().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == Blocks.OAK_LOG.m_5456_()) logs += stack.m_41613_();
        }
        // All three trunk logs must end up in the lumberjack's inventory, summed over every slot.
        assertEquals(3, logs);
        // The axe was only added to the inventory, so finding it in hand shows that the compat
        // equipped it.
        assertTrue(lumberjack.m_21205_().m_41720_() == Items.IRON_AXE, "the axe from its inventory is in hand");
    }

    @Test
    void vitalHerbsWorkersPickUpTheItemsOfTheirJob() {
        Main.loadMod("vital_herbs");
        Villager herbologist = villager(10100.5, 0.5, "vital_herbs:herbologist");
        Villager miner = villager(10120.5, 0.5, null);
        Villager doctor = villager(10140.5, 0.5, null);
        // Miners and doctors come from other mods' professions; these two keep a saved job.
        for (Villager v : List.of(miner, doctor)) {
            v.getPersistentData().m_128359_("dmz_job", v == miner ? "MINER" : "DOCTOR");
            v.getPersistentData().m_128379_("dmz_job_initialized", true);
            // The value lies in 1 to 200 for any id, negative ones included. For example, id 457
            // gives 57 + 1 = 58.
            v.f_19797_ = Math.floorMod(v.m_19879_(), 200) + 1; // not due to re-derive its job during the test
        }
        List<ItemEntity> drops = new ArrayList<>();
        // Pairs of item id and x coordinate. Each worker's spot gets one item of its job and one
        // that is not: ginseng for the herbologist at 10101, aura_crystal for the miner at 10121,
        // ginseng_tea for the doctor at 10141. Each pair matches taken by index.
        String[][] placed = {{"ginseng", "10101"}, {"aura_crystal", "10101"}, {"aura_crystal", "10121"}, {"ginseng_seeds", "10121"},
                {"ginseng_tea", "10141"}, {"ginseng", "10141"}};
        for (String[] p : placed) {
            drops.add(spawn(new ItemEntity(level(), 0, 0, 0, new ItemStack(item("vital_herbs", p[0]))), Double.parseDouble(p[1]), 0.5, 0f));
        }
        TestHost.tick(12);
        boolean[] taken = {true, false, true, false, true, false};
        // Each drop's removal state must equal taken at the same index. The message names the item
        // and its x so a failure is easy to place.
        for (int i = 0; i < taken.length; i++) assertEquals(taken[i], drops.get(i).m_213877_(), placed[i][0] + " at " + placed[i][1]);
        assertEquals("Collecting valuable herbs", task(herbologist));
        assertEquals("Collecting valuable minerals", task(miner));
        assertEquals("Collecting remedies", task(doctor));
        // The tea the doctor picked up sits in inventory slot 0.
        assertSame(item("vital_herbs", "ginseng_tea"), doctor.getInventory().m_8020_(0).m_41720_());
    }

    /** Turns the shooter's look to the target's middle, as a player keeps aiming. */
    private static void aim(Entity shooter, Entity target) {
        var eye = shooter.m_146892_();
        var to = target.m_20191_().m_82399_().m_82546_(eye);
        // Yaw comes from atan2(-dx, dz). A target due east (dx 1, dz 0) gives -90 degrees, which
        // is the yaw Dev starts with in the gun test, facing villagers at larger x.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        // The angle over horizontal distance is negated, so a target middle above the eye gives a
        // negative pitch.
        float pitch = (float) Math.toDegrees(-Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)));
        shooter.m_7678_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), yaw, pitch);
    }

    @Test
    void aGunAimedAtAVillagerAlarmsTheVillageAndAThugsDemandMeetsNo() {
        Main.loadMod("mugging_villagers_mod");
        ServerPlayer dev = TestHost.player();
        int before = dev.messages().size();
        try {
            // Dev faces east (yaw -90) with the pistol in hand, and the victim stands six blocks
            // ahead at 10206.5.
            dev.m_7678_(10200.5, 64, 0.5, -90f, 0f);
            dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("mugging_villagers_mod", "pistol")));
            Villager victim = villager(10206.5, 0.5, null);
            Villager neighbour = villager(10210.5, 6.5, null);
            // Waits up to six ticks for the neighbour to pick a target.
            for (int i = 0; i < 6 && neighbour.m_5448_() == null; i++) TestHost.tick(1);
            assertTrue(victim.getPersistentData().m_128471_("dmz_civilian_hiding"));
            assertEquals("Responding to armed threat", task(neighbour));
            assertSame(dev, neighbour.m_5448_());
            assertTrue(dev.messages().subList(before, dev.messages().size()).stream().anyMatch(m -> m.endsWith("Help! They have a gun!")));
            // The neighbour (and any shot it fired) leaves, so Dev lives to be arrested.
            level().m_6443_(Entity.class, dev.m_20191_().m_82400_(30), e -> e != dev && e != victim).forEach(Entity::m_146870_);
            dev.m_21153_(dev.m_21233_());
            // Runs for at most 80 ticks and stops as soon as a dmz_trial_stage tag appears on Dev.
            for (int i = 0; i < 80 && !dev.getPersistentData().m_128441_("dmz_trial_stage"); i++) {
                // Dev follows the fleeing villager and keeps aiming at it.
                dev.m_7678_(victim.m_20185_() - 6, 64, victim.m_20189_(), 0f, 0f);
                aim(dev, victim);
                TestHost.tick(1);
            }
            assertEquals("ARREST", dev.getPersistentData().m_128461_("dmz_trial_stage"));
            assertTrue(dev.messages().contains("Villager: You are under arrest for threatening Villager with a gun! Come quietly."));

            // Ends the arrest before the thug part, so Dev faces the thug as a free player. The
            // finally block repeats the release.
            NpcArrestEvents.releaseAndForgive(dev);
            spawned.forEach(Entity::m_146870_);
            dev.m_7678_(10230.5, 64, 0.5, 0f, 0f);
            // The lil_ill entity type is looked up by id, and the created entity is cast to Mob so
            // its target can be checked.
            Mob thug = spawn((Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mugging_villagers_mod", "lil_ill")).create(level()), 10236.5, 0.5, 90f);
            before = dev.messages().size();
            TestHost.tick(5);
            assertTrue(dev.messages().subList(before, dev.messages().size()).contains("Lil ill: Hand over your valuables. Say yes or no."));
            // The test expects the reply "No!", with capital and punctuation, to be read as a
            // refusal.
            TestHost.server().chat(dev, "No!");
            assertTrue(dev.messages().contains("Lil ill: Wrong answer."));
            assertSame(dev, thug.m_5448_());
        } finally {
            // Runs even when an assertion fails. It puts the player from TestHost.player() back at
            // the origin with an empty hand, no arrest and full health.
            dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            NpcArrestEvents.releaseAndForgive(dev);
            dev.m_21153_(dev.m_21233_());
            dev.m_7678_(0.5, 64, 0.5, 0f, 0f);
        }
    }
}
