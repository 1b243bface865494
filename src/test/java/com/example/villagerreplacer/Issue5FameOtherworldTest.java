/*
 * Covers the issue 5 features on the shared test server: fame from killing thugs or a villager's
 * attacker and its fading, the five-day Agora book, the otherworld death and return point,
 * Namekian blood and the chat-driven Namekian power wish, and village ki protection against blasts
 * and explosions. Tests place Dev with devAt, build villagers through Issue5Base with preset tags,
 * and read results from Dev's persistent tags, inventory, advancements and chat lines via told.
 * forgetDev runs both before and after every test to clear DEV_KEYS and remove Agora books and
 * blood bottles.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.event.NpcReputationAndAgoraEvents;
import com.example.villagerreplacer.event.VillageKiProtectionEvents;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 5: fame and the Agora, the otherworld, Namekian blood and power, and village ki protection. */
class Issue5FameOtherworldTest extends Issue5Base {
    /**
     * A plain Monster with its own entity type, used as the attacker of a villager so Dev can kill
     * it for fame.
     */
    static final class Brute extends Monster {
        static final EntityType<Brute> TYPE = new EntityType<>(Brute::new, 0.6f, 1.95f);
        Brute(EntityType<Brute> type, Level level) { super(type, level); }
    }

    /**
     * Every tag these tests can leave on Dev; forgetDev removes each one so fame, otherworld and
     * Namekian state never carry over.
     */
    static final String[] DEV_KEYS = {"dmz_fame", "dmz_fame_expires", "dmz_agora_log", "GrantedNamekianBlood", "GrantedNamekianBloodBaseRace",
            "GrantedNamekianDragonBallPower", "AwaitingNamekianPowerTarget", NpcOtherworldDeathEvents.REVIVE_ELIGIBLE, NpcOtherworldDeathEvents.RETURN_DIMENSION,
            NpcOtherworldDeathEvents.RETURN_X, NpcOtherworldDeathEvents.RETURN_Y, NpcOtherworldDeathEvents.RETURN_Z};

    static ServerPlayer devAt(double x) {
        ServerPlayer dev = TestHost.player();
        dev.m_8999_(level(), x, 64, 0.5, 0f, 0f);
        return dev;
    }

    static List<String> told(ServerPlayer dev, int from) { return dev.messages().subList(from, dev.messages().size()); }

    static Advancement advancement(String path) {
        // Advancements are looked up in the villager_replacer namespace.
        return TestHost.server().m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", path));
    }

    @BeforeEach
    @AfterEach
    void forgetDev() {
        ServerPlayer dev = TestHost.player();
        for (String key : DEV_KEYS) dev.getPersistentData().m_128473_(key);
        for (int i = 0; i < dev.m_150109_().f_35974_.size(); i++) {
            String name = dev.m_150109_().f_35974_.get(i).m_41786_().getString();
            if (name.equals("Agora") || name.equals("Bottle of Namekian Blood")) dev.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        }
        // The selected hotbar slot is reset because the blood test changes it.
        dev.m_150109_().selected = 0;
    }

    @Test
    void killingAThugOrAVillagersAttackerEarnsFameThatFadesAndTheAgoraReportsIt() {
        ServerPlayer dev = devAt(X + 240.5);
        int from = dev.messages().size();
        Villager thug = villager(level(), X + 242.5, 0.5, tag -> {
            tag.m_128359_(VillagerCombatData.TYPE, "THUG");
            // The otherworld death flag makes this kill final, so it counts as defeating the thug.
            tag.m_128379_(NpcOtherworldDeathEvents.OTHERWORLD_DEATH, true);
        });
        thug.m_6469_(level().m_269111_().m_269333_(dev), 1000f);
        assertFalse(thug.m_6084_());
        // Killing the thug gives fame 5; killing the brute that targeted a villager raises it to
        // 7.
        assertEquals(5, NpcReputationAndAgoraEvents.fame(dev));

        Villager saved = villager(X + 246.5, 0.5);
        Brute brute = Brute.TYPE.m_20615_(level());
        brute.m_7678_(X + 247.5, 64, 0.5, 0f, 0f);
        level().m_7967_(brute);
        spawned.add(brute);
        brute.m_6710_(saved);
        brute.m_6469_(level().m_269111_().m_269333_(dev), 1000f);
        assertEquals(7, NpcReputationAndAgoraEvents.fame(dev));
        String name = saved.m_7755_().getString();
        assertTrue(told(dev, from).containsAll(List.of("Fame 5: defeating a thug", "Fame 7: protecting " + name)));
        // The game's respawn makes a new player, and Forge posts the clone from the old one.
        ServerPlayer respawned = new ServerPlayer(TestHost.server(), level(), "Dev");
        // The clone event must carry fame 7 from the old player to the new one.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, dev, true));
        assertEquals(7, NpcReputationAndAgoraEvents.fame(respawned));

        // Setting the next Agora time to now makes the report due on the next check.
        dev.getPersistentData().m_128356_("dmz_next_agora", level().m_46467_());
        assertTrue(tickUntil(200, () -> told(dev, from).contains("The five-day Agora report has been delivered.")));
        ItemStack book = dev.m_150109_().f_35974_.stream().filter(s -> s.m_41786_().getString().equals("Agora")).findFirst().orElseThrow();
        String pages = book.m_41783_().m_128437_("pages", 8).toString();
        assertTrue(pages.contains("Thug " + thug.m_7755_().getString() + " was defeated by Dev."), pages);
        assertTrue(pages.contains("Dev stopped a threat to " + name + "."), pages);

        // Setting the expiry to now makes the fame fade within the next 200 ticks.
        dev.getPersistentData().m_128356_(NpcReputationAndAgoraEvents.FAME_EXPIRES, level().m_46467_());
        assertTrue(tickUntil(200, () -> told(dev, from).contains("Your fame has faded; villagers see you as a regular traveler again.")));
        assertEquals(0, NpcReputationAndAgoraEvents.fame(dev));
    }

    @Test
    void aVillagersFirstDeathSendsItToTheOtherworldTheSecondIsFinalAndAPlayerKeepsItsReturnPoint() {
        ServerLevel otherworld = TestHost.server().getLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("dragonminez", "otherworld")));
        Villager villager = villager(X + 300.5, 0.5);
        TestHost.tick(1);
        // The first death must move the villager to the otherworld alive at full health, recording
        // the overworld as its return point.
        villager.m_6074_();
        assertSame(otherworld, villager.m_9236_());
        assertTrue(villager.m_6084_());
        assertEquals(villager.m_21233_(), villager.m_21223_());
        var data = villager.getPersistentData();
        assertTrue(data.m_128471_(NpcOtherworldDeathEvents.REVIVE_ELIGIBLE));
        assertEquals("minecraft:overworld", data.m_128461_(NpcOtherworldDeathEvents.RETURN_DIMENSION));
        assertEquals(X + 300.5, data.m_128459_(NpcOtherworldDeathEvents.RETURN_X));

        // The second death is final: the villager is removed and loses revival eligibility.
        villager.m_6074_();
        assertTrue(villager.m_213877_());
        assertFalse(data.m_128471_(NpcOtherworldDeathEvents.REVIVE_ELIGIBLE));

        ServerPlayer dev = devAt(X + 310.5);
        // A dead player must be alive one tick later and keep its overworld return point.
        dev.m_6074_();
        TestHost.tick(1);
        assertTrue(dev.m_6084_());
        assertEquals(X + 310.5, dev.getPersistentData().m_128459_(NpcOtherworldDeathEvents.RETURN_X));
        assertEquals("minecraft:overworld", dev.getPersistentData().m_128461_(NpcOtherworldDeathEvents.RETURN_DIMENSION));
        assertTrue(dev.getPersistentData().m_128471_(NpcOtherworldDeathEvents.REVIVE_ELIGIBLE));
    }

    @Test
    void aNamekiansBloodIsDrunkForItsGiftAndAChattedNameReceivesTheNamekianPower() throws Exception {
        ServerPlayer dev = devAt(X + 360.5);
        int from = dev.messages().size();
        Villager namekian = villager(level(), X + 361.5, 0.5, tag -> {
            tag.m_128359_(VillagerCharacterData.RACE, "namekian");
            tag.m_128359_(VillagerCombatData.TYPE, "THUG");
            tag.m_128379_(NpcOtherworldDeathEvents.OTHERWORLD_DEATH, true);
        });
        // The roll with bound 5000 now comes up 0, so killing this Namekian thug drops its blood.
        rigRolls(namekian, 5000);
        namekian.m_6469_(level().m_269111_().m_269333_(dev), 1000f);
        assertEquals(Set.of("obtained_namekian_blood"), dev.m_8960_().awardedCriteria(advancement("unmerciful")));
        // The drop must be gone from the ground within 20 ticks, picked up into Dev's inventory.
        assertTrue(tickUntil(20, () -> items(X + 360, "Bottle of Namekian Blood").isEmpty()));
        dev.m_150109_().selected = dev.m_150109_().f_35974_.indexOf(dev.m_150109_().f_35974_.stream()
                .filter(s -> s.m_41786_().getString().equals("Bottle of Namekian Blood")).findFirst().orElseThrow());
        // The bottle is used through the client in the slot just selected; 32 ticks give it time
        // to be drunk.
        Minecraft.m_91087_().f_91072_.useItem(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND);
        TestHost.tick(32);
        assertTrue(dev.getPersistentData().m_128471_("GrantedNamekianBlood"));
        assertTrue(told(dev, from).stream().anyMatch(m -> m.startsWith("Namekian blood now runs through you.")));

        dev.getPersistentData().m_128379_("AwaitingNamekianPowerTarget", true);
        // Chatting an offline name fails the wish without granting the power; the awaiting flag is
        // set again before the retry.
        assertFalse(TestHost.server().chat(dev, "Nobody"));
        assertEquals("That player is not online. Select the wish again to retry.", dev.messages().get(dev.messages().size() - 1));
        assertFalse(dev.getPersistentData().m_128471_("GrantedNamekianDragonBallPower"));
        dev.getPersistentData().m_128379_("AwaitingNamekianPowerTarget", true);
        assertFalse(TestHost.server().chat(dev, "Dev"));
        assertTrue(dev.getPersistentData().m_128471_("GrantedNamekianDragonBallPower"));
        assertEquals(Set.of("granted_namekian_power"), dev.m_8960_().awardedCriteria(advancement("power_of_a_namekian")));
        assertTrue(told(dev, from).containsAll(List.of("Dev granted you the Namekian power to create Dragon Balls.",
                "Namekian Dragon Ball creation power granted to Dev.")));
    }

    @Test
    void aVillagersKiBlastNearHomeBreaksNoBlocksHurtsNoVillagerAndBlastsSpareVillageBlocks() {
        NpcGameplayConfig.Config config = NpcGameplayConfig.get();
        boolean destructive = config.allowNpcKiDestruction;
        // NPC ki destruction is switched on to show village protection holds even then; the
        // finally block restores the setting and clears the walls.
        config.allowNpcKiDestruction = true;
        // The two stone blocks stand between the shooter at x 420 and Dev at x 428, beside the
        // bystander at x 424.
        List<BlockPos> walls = List.of(new BlockPos(X + 423, 65, 1), new BlockPos(X + 424, 65, 1));
        try {
            TestHost.afterVillageElection();
            ServerPlayer dev = devAt(X + 428.5);
            Villager shooter = villager(level(), X + 420.5, 0.5, tag -> tag.m_128359_(VillagerCombatData.TYPE, "WARRIOR"));
            Villager bystander = villager(X + 424.5, 0.5);
            TestHost.tick(1);
            // The shooter is given a ki blast skill when it has none, so it can fire.
            if (!VillagerTrainingData.hasSkill(shooter, "ki_blast")) VillagerTrainingData.addSkill(shooter, new VillagerTrainingData.Skill("ki_blast", "Ki Blast", "", 10, 5, 20));
            walls.forEach(pos -> level().m_46597_(pos, Blocks.STONE.m_49966_()));
            float health = bystander.m_21223_();
            shooter.m_6710_(dev);
            List<Entity> fired = new ArrayList<>();
            assertTrue(tickUntil(40, () -> {
                // Every new blast is collected; the wait ends once the first one has been removed.
                level().entities().stream().filter(e -> e instanceof KiBlastEntity && !fired.contains(e)).forEach(fired::add);
                return !fired.isEmpty() && fired.get(0).m_213877_();
            }));
            assertTrue(fired.get(0).getPersistentData().m_128471_(VillageKiProtectionEvents.SAFE_VILLAGE_KI));
            assertEquals(health, bystander.m_21223_());
            walls.forEach(pos -> assertSame(Blocks.STONE, level().m_8055_(pos).m_60734_()));

            // An explosion near the village must leave the stone at x 440, y 63 standing.
            level().explode(null, X + 440.5, 63.5, 0.5, 2f);
            assertSame(Blocks.STONE, level().m_8055_(new BlockPos(X + 440, 63, 0)).m_60734_());
        } finally {
            config.allowNpcKiDestruction = destructive;
            walls.forEach(pos -> level().m_46597_(pos, Blocks.f_50016_.m_49966_()));
        }
    }
}
