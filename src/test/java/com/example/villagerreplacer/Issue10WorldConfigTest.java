/*
 * Checks three world features against TestHost. First, placing the plan-te-kaio template and
 * watching GravityChangerAPI turn a nearby player's gravity. Second, the exact item order of two
 * creative tabs. Third, custom race JSON files under config/villager_replacer shaping newly
 * spawned villagers. The race test writes its files before any villager spawns and deletes them in
 * finally. The tests that move Dev put it back at the origin in finally.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.ProduceVillagerPacket;

import gravitychanger.api.GravityChangerAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Issue 10: the Kaio gravity field, the creative tabs and the race and gameplay configs. */
class Issue10WorldConfigTest {
    /**
     * The config root whose default files the race test checks and whose custom race folder it
     * writes into.
     */
    private static final Path CONFIG = Path.of("config", "villager_replacer");

    @Test
    void aPlacedKaioPlanetPullsAPlayerTowardItsCentre() {
        ServerPlayer dev = TestHost.player();
        try {
            // Collects every line of command output, so both the gravity notice and the placement
            // notice can be matched. The full list is shown on failure.
            List<String> said = TestHost.command("/place template villager_replacer:plan-te-kaio 10400 0 -51");
            assertTrue(said.contains("Plan-te-Kaio gravity field registered. GravityChanger will activate near this structure."), said::toString);
            assertTrue(said.contains("Placed template villager_replacer:plan-te-kaio at 10400, 0, -51"), said::toString);
            // A stone block at offset 69, 70, 51 from the placement origin shows that the template
            // body was placed.
            assertTrue(TestHost.server().m_129783_().getBlockState(new BlockPos(10469, 70, 0)).m_60713_(Blocks.STONE));

            // Dev stands about 40 blocks east of that stone at the same height, and the test
            // expects the pull to point west.
            dev.m_7678_(10509.5, 70, 0.5, 0f, 0f);
            TestHost.tick(6);
            // After six ticks gravity is still DOWN, and after twelve it must be WEST, so the
            // switch has to land between ticks 7 and 12.
            assertEquals(Direction.DOWN, GravityChangerAPI.getGravityData(dev).getGravityDirection(), "not before five samples");
            TestHost.tick(6);
            assertEquals(Direction.WEST, GravityChangerAPI.getGravityData(dev).getGravityDirection());
            // Moving 200 blocks along z takes Dev out of the field, and gravity must be DOWN again
            // within two ticks.
            dev.m_7678_(10509.5, 70, 200.5, 0f, 0f);
            TestHost.tick(2);
            assertEquals(Direction.DOWN, GravityChangerAPI.getGravityData(dev).getGravityDirection());
        } finally {
            dev.m_7678_(0.5, 64, 0.5, 0f, 0f);
        }
    }

    @Test
    void theRingsRadarAndBloodBottleAreInTheirCreativeTabs() {
        TestHost.server();
        // Each tab's items are mapped through name and compared as an ordered list, so an added,
        // missing or reordered entry fails.
        List<String> tools = Main.creativeTab(CreativeModeTabs.f_256968_).stream().map(Issue10WorldConfigTest::name).toList();
        List<String> food = Main.creativeTab(CreativeModeTabs.f_256750_).stream().map(Issue10WorldConfigTest::name).toList();
        assertEquals(List.of("villager_replacer:engagement_ring", "villager_replacer:wedding_ring",
                "villager_replacer:omnidimensional_dragon_radar", "minecraft:potion Bottle of Namekian Blood"), tools);
        assertEquals(List.of("minecraft:potion Bottle of Namekian Blood"), food);
    }

    private static String name(ItemStack stack) {
        // Items in this mod's namespace are named by registry id alone. Others also carry their
        // display name, which tells this potion apart from other minecraft:potion stacks.
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        return id.startsWith("villager_replacer:") ? id : id + " " + stack.m_41786_().getString();
    }

    @Test
    void anEnabledCustomRaceIsRolledForNewVillagersWithItsRules() throws Exception {
        TestHost.server();
        // The default configs, including the example custom race, must already exist once the
        // server has started.
        for (String file : List.of("npc_races.json", "npc_gameplay.json", "dragonminez_CUSTOM_races/example_custom_race.json")) {
            assertTrue(Files.exists(CONFIG.resolve(file)), file);
        }
        Path races = CONFIG.resolve("dragonminez_CUSTOM_races");
        Path tuffle = races.resolve("tuffle.json"), majin = races.resolve("majin.json"), broken = races.resolve("broken.json");
        // The %s sets BreedingEnabled, so the same profile can be written with breeding off now
        // and on later.
        String profile = "{\"Race\":\"tuffle\",\"Enabled\":true,\"SpawnIn\":true,\"Gender\":\"female\",\"BreedingEnabled\":%s,"
                + "\"MainBodyTextureOnSpawn\":2}";
        Files.writeString(tuffle, profile.formatted("false"));
        // majin grants exactly one form. broken.json gives MainBodyTextureOnSpawn as text rather
        // than a number, and the test expects the whole file to be skipped.
        Files.writeString(majin, "{\"Race\":\"majin\",\"Enabled\":true,\"Forms\":[{\"Group\":\"majinforms\",\"Form\":\"evil\"}]}");
        Files.writeString(broken, "{\"Race\":\"human\",\"Enabled\":true,\"Gender\":\"female\",\"MainBodyTextureOnSpawn\":\"two\"}");
        ServerPlayer dev = TestHost.player();
        List<Villager> spawned = new ArrayList<>();
        try {
            List<Villager> tuffles = new ArrayList<>();
            List<String> majinForms = new ArrayList<>();
            // Thirty villagers with UUIDs (10, i). Even indices get no preset race and may roll
            // tuffle. Odd indices are preset to majin, and their forms are collected.
            for (int i = 0; i < 30; i++) {
                Villager villager = spawn(spawned, 10300.5 + i, i % 2 == 0 ? null : "majin", new UUID(10, i));
                if (villager.getPersistentData().m_128461_("dmz_race").equals("tuffle")) tuffles.add(villager);
                if (i % 2 == 1) majinForms.addAll(VillagerTrainingData.forms(villager));
            }
            assertFalse(tuffles.isEmpty(), "the custom race is rolled");
            for (Villager t : tuffles) assertEquals("female", t.getPersistentData().m_128461_("dmz_gender"));
            // Only the first tuffle's body type is checked against the value 2 in the file.
            assertEquals(2, VillagerCharacterData.get(tuffles.get(0)).getBodyType());
            assertFalse(majinForms.isEmpty());
            assertTrue(majinForms.stream().allMatch(f -> f.equalsIgnoreCase("majinforms:evil")), majinForms::toString);
            Villager human = spawn(spawned, 10350.5, "human", new UUID(10, 99));
            // The preset male human stays male, so the broken female profile was not applied.
            assertEquals("male", VillagerCharacterData.get(human).getGender(), "a broken file is skipped");

            Villager mother = tuffles.get(0);
            mother.m_6034_(10351.5, 64, 0.5);
            dev.m_7678_(10352.5, 64, 0.5, 0f, 0f);
            // The mother stands one block from Dev. The assertion straight after the send expects
            // the request to be handled already.
            NetworkHandler.CHANNEL.sendToServer(new ProduceVillagerPacket(mother.m_19879_()));
            assertFalse(mother.getPersistentData().m_128471_("dmz_pregnant"), "breeding is off for the race");
            // The file is rewritten with breeding on, and the test expects the same request to
            // start a pregnancy without a restart.
            Files.writeString(tuffle, profile.formatted("true"));
            NetworkHandler.CHANNEL.sendToServer(new ProduceVillagerPacket(mother.m_19879_()));
            assertTrue(mother.getPersistentData().m_128471_("dmz_pregnant"));
        } finally {
            // The three race files are deleted even when an assertion fails, so no other test
            // rolls them.
            for (Path p : List.of(tuffle, majin, broken)) Files.deleteIfExists(p);
            spawned.forEach(Villager::m_146870_);
            dev.m_7678_(0.5, 64, 0.5, 0f, 0f);
        }
    }

    /**
     * The UUID is set before the villager joins. A preset race also fixes combat type WARRIOR, and
     * a human is also preset male.
     */
    private static Villager spawn(List<Villager> spawned, double x, String race, UUID id) {
        Villager villager = EntityType.VILLAGER.create(TestHost.server().m_129783_());
        villager.m_20084_(id);
        villager.m_7678_(x, 64, 0.5, 0f, 0f);
        if (race != null) {
            villager.getPersistentData().m_128359_("dmz_race", race);
            villager.getPersistentData().m_128359_("dmz_combat_type", "WARRIOR");
            if (race.equals("human")) villager.getPersistentData().m_128359_("dmz_gender", "male");
        }
        TestHost.server().m_129783_().m_7967_(villager);
        spawned.add(villager);
        return villager;
    }
}
