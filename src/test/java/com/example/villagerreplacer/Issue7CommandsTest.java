/*
 * Runs chat commands through TestHost.command and compares their reply lines exactly, then checks
 * the state those commands change. The sky commands are checked in the level's CelestialBodyData
 * and in the static fields of CelestialSkyOverlay on the client. The Namekian grants are checked
 * through persistent flags and advancement criteria. The Raga wishes are checked through stats,
 * inventory, revived entities and one-shot flags. race sets the DragonMineZ race on the server and
 * syncs it so client-side checks see it.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.client.CelestialSkyOverlay;
import com.example.villagerreplacer.data.CelestialBodyData;
import com.example.villagerreplacer.network.CelestialConfigPacket;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Issue 7, jobs 1, 2 and 4: the sky, the Namekian grants and the Raga wish commands. */
class Issue7CommandsTest {
    /** Sets the player's DragonMineZ race on the server and syncs it to the client, as DragonMineZ does. */
    static StatsData race(String race) {
        ServerPlayer player = TestHost.player();
        StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);
        stats.getCharacter().setRace(race);
        NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        return stats;
    }

    /**
     * Reads a field by reflection; setAccessible opens private fields, and the null instance means
     * only static fields can be read.
     */
    static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static List<Object> sky() throws Exception {
        List<Object> values = new ArrayList<>();
        // The seven overlay fields are read in the same order as the CelestialBodyData values and
        // the CelestialConfigPacket arguments, so one expected list fits all three.
        for (String name : List.of("sun", "moon", "sunVariant", "moonVariant", "ringVariant", "rings", "extraSuns")) values.add(field(CelestialSkyOverlay.class, name));
        return values;
    }

    @Test
    void skyCommandsChangeTheLevelAndTheClientSky() throws Exception {
        ServerPlayer dev = TestHost.player();
        // The player moves to x 7000.5, and the sky commands act on the level it stands in, the
        // overworld.
        dev.m_6021_(7000.5, 64, 0.5);
        ServerLevel level = dev.m_284548_();
        String in = " in minecraft:overworld";
        assertEquals(List.of("Sun size set to 3.0" + in), TestHost.command("/dmzdb config celestial_bodys sun size 3"));
        assertEquals(List.of("Sun variant set to 4" + in + " (1/2 normal, 3/4 green, 5/6 red, 7/8 blue, 9/10 purple; odd=circle, even=square)"),
                TestHost.command("/dmzdb config celestial_bodys sun variant 4"));
        assertEquals(List.of("Moon size set to 2.0" + in), TestHost.command("/dmzdb config celestial_bodys moon size 2"));
        assertEquals(List.of("Moon replacement variant set to 3" + in), TestHost.command("/dmzdb config celestial_bodys moon add 3"));
        assertEquals(List.of("Added 5 celestial ring(s), variant 2, in minecraft:overworld"), TestHost.command("/dmzdb config celestial_bodys add ring 2 5"));
        // Adding 2 suns reports 3 in total, the normal sun plus the extraSuns value of 2.
        assertEquals(List.of("This dimension now has 3 suns total."), TestHost.command("/dmzdb celestial_bodys sun add 2"));
        // A size of 300 is refused by the argument's upper bound of 100 before the command runs,
        // so the earlier size of 3 stays in place.
        assertEquals(List.of("Float must not be more than 100.0, found 300.0"), TestHost.command("/dmzdb config celestial_bodys sun size 300"));

        CelestialBodyData data = CelestialBodyData.get(level);
        List<Object> expected = List.of(3f, 2f, 4, 3, 2, 5, 2);
        assertEquals(expected, List.of(data.sunSize, data.moonSize, data.sunVariant, data.moonVariant, data.ringVariant, data.ringAmount, data.extraSuns));
        // The same values must already be in the client overlay, without any login, once the
        // commands have run.
        assertEquals(expected, sky());

        // A joining player is sent the level's sky.
        var channel = com.example.villagerreplacer.network.NetworkHandler.CHANNEL;
        // The sent count is taken first so only packets sent because of the login event are
        // searched; contains uses equals, so a packet with the same seven values matches.
        int sent = channel.sentToClient().size();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertTrue(channel.sentToClient().subList(sent, channel.sentToClient().size()).contains(new CelestialConfigPacket(3f, 2f, 4, 3, 2, 5, 2)));

        assertEquals(List.of("Restored the sun, moon, rings, and celestial replacements" + in), TestHost.command("/dmzdb restore celestial_bodys"));
        // After restore, the overlay holds sizes of 1 and zero for every variant, ring and
        // extra-sun value.
        assertEquals(List.of(1f, 1f, 0, 0, 0, 0, 0), sky());
    }

    @Test
    void grantsGiveNamekianPowerAndBlood() {
        ServerPlayer dev = TestHost.player();
        race("human");
        // The advancements are looked up on the player's server so the criteria awarded to the
        // player can be checked.
        var advancements = dev.f_8924_.m_129889_();
        try {
            // The test player both runs and receives the grant, so the reply holds the sender's
            // line followed by the target's line.
            assertEquals(List.of("Granted Namekian Dragon Ball creation power to Dev.", "You were granted Namekian Power and may create Stable White Dragon Balls."),
                    TestHost.command("/dmzdb grant Dev namekian power"));
            assertTrue(dev.getPersistentData().m_128471_("GrantedNamekianDragonBallPower"));
            assertTrue(dev.m_8960_().awardedCriteria(advancements.m_136041_(id("power_of_a_namekian"))).contains("granted_namekian_power"));

            assertEquals(List.of("Granted Namekian blood to Dev. Their offspring will inherit 50% Namekian and 50% human genetics.",
                    "You were granted Namekian blood. Your offspring will be half Namekian and half human."), TestHost.command("/dmzdb grant Dev namekian blood"));
            assertTrue(dev.getPersistentData().m_128471_("GrantedNamekianBlood"));
            // The base race saved with the blood is "human", taken from the race set by
            // race("human") at the start, and the 50% message names it.
            assertEquals("human", dev.getPersistentData().m_128461_("GrantedNamekianBloodBaseRace"));
            assertTrue(dev.m_8960_().awardedCriteria(advancements.m_136041_(id("unmerciful"))).contains("obtained_namekian_blood"));
        } finally {
            // The three flags are removed even when an assertion fails, so later tests see a
            // player with no grants.
            for (String key : List.of("GrantedNamekianDragonBallPower", "GrantedNamekianBlood", "GrantedNamekianBloodBaseRace")) dev.getPersistentData().m_128473_(key);
        }
    }

    @Test
    void ragaWishesWorkOnceEachAfterTheirWish() {
        ServerPlayer dev = TestHost.player();
        CompoundTag flags = dev.getPersistentData();
        StatsData stats = race("namekian");
        dev.m_6021_(7010.5, 64, 0.5);
        int strength = stats.getStats().getStrength();
        assertEquals(List.of("Raga granted +100 to every core stat."), TestHost.command("/raga grantstats Dev"));
        // The grant adds exactly 100 to the strength read before it.
        assertEquals(strength + 100, stats.getStats().getStrength());

        assertEquals(List.of("Type the online player's exact name in chat to grant them Namekian Dragon Ball creation power."), TestHost.command("/raga grantnamekpower Dev"));
        // This wish only arms a flag that waits for a player name in chat; the flag is removed at
        // once so later chat is not taken as a target.
        assertTrue(flags.m_128471_("AwaitingNamekianPowerTarget"));
        flags.m_128473_("AwaitingNamekianPowerTarget");

        assertEquals(List.of("Your wish produced a Bottle of Namekian Blood."), TestHost.command("/raga grantblood Dev"));
        var main = dev.m_150109_().f_35974_;
        // The bottle is found in the main inventory by its "VillagerReplacerNamekianBloodBottle"
        // tag and its slot is emptied, so no wish item is left behind.
        main.set(main.indexOf(main.stream().filter(stack -> stack.m_41782_() && stack.m_41783_().m_128471_("VillagerReplacerNamekianBloodBottle")).findFirst().orElseThrow()), ItemStack.f_41583_);

        // A villager dies into Otherworld; the revive wish brings it back where it died.
        ServerLevel overworld = dev.m_284548_();
        Villager villager = EntityType.f_20492_.m_20615_(overworld);
        villager.m_7678_(7020.5, 64, 3.5, 0f, 0f);
        villager.m_6593_(Component.m_237113_("Nail Seven"));
        overworld.m_7967_(villager);
        // A hit of 10000 damage kills the villager, after which the otherworld level must hold an
        // entity with the same id.
        villager.m_6469_(overworld.m_269111_().m_269341_(), 10000f);
        ServerLevel otherworld = dev.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dragonminez", "otherworld")));
        assertNotNull(otherworld.m_8791_(villager.m_20148_()));
        // Without the "RagaReviveWish" flag the revive is refused; with it, the lower-case name
        // still finds "Nail Seven", and the reply repeats the name as typed.
        assertEquals(List.of("Choose the matching Raga wish first."), TestHost.command("/raga revive nail seven"));
        flags.m_128379_("RagaReviveWish", true);
        assertEquals(List.of("nail seven has returned from Otherworld."), TestHost.command("/raga revive nail seven"));
        Villager back = (Villager) overworld.m_8791_(villager.m_20148_());
        assertNotNull(back);
        // The revived villager is back in the overworld at x 7020.5, the x where it died, and is
        // then removed.
        assertEquals(7020.5, back.m_20185_());
        back.m_146870_();

        flags.m_128379_("RagaFormWish", true);
        assertEquals(List.of("Raga unlocked form skill: kiinfusion"), TestHost.command("/raga form kiinfusion"));
        // The form wish sets kiinfusion to level 10 and uses up its flag, so the second call is
        // refused; the level is then put back to 0.
        assertEquals(10, stats.getSkills().getSkillLevel("kiinfusion"));
        assertEquals(List.of("Choose the matching Raga wish first."), TestHost.command("/raga form kiinfusion"));
        stats.getSkills().setSkillLevel("kiinfusion", 0);

        // The kill wish kills the target, who respawns at the world spawn.
        flags.m_128379_("RagaKillWish", true);
        TestHost.command("/raga kill Dev");
        // The player respawns at x 0.5, the kill wish's flag is removed, and a second kill is
        // refused.
        assertEquals(0.5, dev.m_20185_());
        assertFalse(flags.m_128441_("RagaKillWish"));
        assertEquals(List.of("Choose the matching Raga wish first."), TestHost.command("/raga kill Dev"));
        // The race goes back to human so other tests do not start as a Namekian.
        race("human");
    }

    private static ResourceLocation id(String path) {
        // Advancement ids used here live in the "villager_replacer" namespace.
        return ResourceLocation.fromNamespaceAndPath("villager_replacer", path);
    }
}
