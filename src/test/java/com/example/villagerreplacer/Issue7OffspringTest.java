/*
 * Checks offspring creation for several races: the Namekian egg made through the egg screen, which
 * hatches after 1200 ticks into a named baby, and the other races' rules, namely sprouting from
 * seeds, Bio-Android juniors with a cap of 10 and a training-point cost, children from held flesh,
 * and a custom race read from a JSON file in the config folder. Requests go either through the key
 * and screen or straight to the server as a CreateNamekianEggPacket, and results are read from the
 * player's messages via Issue7DragonBallTest.told and from villagers whose dmz_child_parent tag
 * holds the player's UUID. Before each test dev clears the egg cooldown and any open screen;
 * cleanUp removes children, empties the hand and resets race and skills.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.client.NamekianEggKeyEvents;
import com.example.villagerreplacer.client.gui.NamekianEggScreen;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 7, job 8: race offspring through key N. */
class Issue7OffspringTest {
    private static ServerPlayer dev(double x) {
        ServerPlayer dev = TestHost.player();
        dev.m_6021_(x, 64, 0.5);
        // Removing the cooldown tag lets every test make an egg even if an earlier one started the
        // cooldown.
        dev.getPersistentData().m_128473_("dmz_namekian_egg_cooldown");
        // Any open screen is closed so a later key press is the only thing that can open one.
        Minecraft.m_91087_().m_91152_(null);
        return dev;
    }

    private static List<Villager> children() {
        ServerPlayer dev = TestHost.player();
        // The first tag check drops villagers without dmz_child_parent before the UUID comparison.
        return dev.m_284548_().entities().stream().filter(e -> e instanceof Villager v && v.getPersistentData().m_128403_("dmz_child_parent")
                && dev.m_20148_().equals(v.getPersistentData().m_128342_("dmz_child_parent"))).map(e -> (Villager) e).toList();
    }

    private static List<String> offspring(String mode, int amount) {
        // Sends an offspring request as the client would, with an empty name and an empty
        // character tag, and returns what the player was told.
        return Issue7DragonBallTest.told(() -> NetworkHandler.CHANNEL.sendToServer(new CreateNamekianEggPacket("", new CompoundTag(), mode, amount)));
    }

    @AfterEach
    void cleanUp() {
        children().forEach(Entity::m_146870_);
        TestHost.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Skills are loaded from an empty tag so the Ki skills set in one test do not carry into
        // the next.
        Issue7CommandsTest.race("human").getSkills().load(new CompoundTag());
    }

    @Test
    void aNamekiansEggHatchesIntoTheChosenBaby() {
        ServerPlayer dev = dev(7050.5);
        ServerLevel level = dev.m_284548_();
        // Strength 100 makes the egg's cost plain: 100 leaves 95, a cost of 5.
        Issue7CommandsTest.race("namekian").getStats().setStrength(100);
        Minecraft mc = Minecraft.m_91087_();
        NamekianEggKeyEvents.OPEN_MENU.press();
        assertTrue(mc.f_91080_ instanceof NamekianEggScreen);
        ((EditBox) mc.f_91080_.m_6702_().get(0)).m_94144_("Dende Seven");
        // Pressing the "Body: 0" button changes the body choice; the hatched baby ends up with
        // body type 1.
        Issue7DragonBallTest.press("Body: 0");
        assertEquals(List.of("A Namekian egg has been created. It will hatch in one minute."), Issue7DragonBallTest.told(() -> Issue7DragonBallTest.press("CREATE OFFSPRING")));
        assertNull(mc.f_91080_);
        // The egg sits at the player's block: x 7050 from 7050.5 and z 0 from 0.5.
        BlockPos egg = new BlockPos(7050, 64, 0);
        assertEquals("villager_replacer:namekian_egg", ForgeRegistries.BLOCKS.getKey(level.m_8055_(egg).m_60734_()).toString());
        assertEquals(95, Issue7CommandsTest.race("namekian").getStats().getStrength());
        // A second egg right away is refused by the cooldown.
        assertEquals(List.of("You must wait before creating another Namekian egg."), offspring("egg", 1));

        // At 1199 ticks the egg is still there, and the 1200th removes it, which is the message's
        // one minute at 20 ticks a second.
        TestHost.tick(1199);
        assertTrue(level.m_8055_(egg).m_60734_() != Blocks.f_50016_);
        TestHost.tick(1);
        assertEquals(Blocks.f_50016_, level.m_8055_(egg).m_60734_());
        // The baby is found by its dmz_father_uuid tag; villagers without the tag yield null, so
        // the equals check leaves them out.
        Villager baby = level.entities().stream().filter(e -> e instanceof Villager v && dev.m_20148_().equals(
                v.getPersistentData().m_128403_("dmz_father_uuid") ? v.getPersistentData().m_128342_("dmz_father_uuid") : null)).map(e -> (Villager) e).findFirst().orElseThrow();
        assertEquals("Dende Seven", baby.m_7770_().getString());
        assertTrue(baby.m_6162_());
        assertEquals("Player: Dev", baby.getPersistentData().m_128461_("dmz_father_name"));
        var character = VillagerCharacterData.get(baby);
        assertEquals(List.of("namekian", 1), List.of(character.getRaceName(), character.getBodyType()));
        baby.m_146870_();
        // Both the baby and the cooldown are cleared here because cleanUp only removes villagers
        // tagged with dmz_child_parent.
        dev.getPersistentData().m_128473_("dmz_namekian_egg_cooldown");
    }

    @Test
    void otherRacesBreedByTheirOwnRules() throws Exception {
        ServerPlayer dev = dev(7060.5);
        Issue7CommandsTest.race("human");
        NamekianEggKeyEvents.OPEN_MENU.press();
        // A human gets no screen; the only result is a message shown on the client.
        assertNull(Minecraft.m_91087_().f_91080_);
        List<String> shown = Minecraft.m_91087_().f_91074_.shown();
        assertEquals("Race Breeding is not available for your race.", shown.get(shown.size() - 1));

        Issue7CommandsTest.race("saibaman");
        // Two seeds are held, and sprouting uses one of them, leaving 1.
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT_SEEDS, 2));
        List<String> told = Issue7DragonBallTest.told(NamekianEggKeyEvents.OPEN_MENU::press);
        int saibamen = children().size();
        // The sprout count is 5 or 6, and the message must state whichever number came up.
        assertTrue(saibamen == 5 || saibamen == 6);
        assertEquals(List.of(saibamen + " Saibamen sprouted and will follow and defend you."), told);
        assertEquals(1, dev.m_21205_().m_41613_());
        children().forEach(Entity::m_146870_);

        StatsData stats = Issue7CommandsTest.race("bioandroid");
        // Without all three Ki skills the request is refused.
        assertEquals(List.of("Cell Junior creation requires Ki Control, Ki Manipulation, and Ki Infusion."), offspring("egg", 3));
        for (String skill : List.of("kicontrol", "kimanipulation", "kiinfusion")) stats.getSkills().setSkillLevel(skill, 1);
        // With 5000 training points, asking for 8 makes 8, asking for 5 then makes only 2 because
        // the cap is 10, and a further request is refused; the 10 juniors cost 1000 points in
        // total, leaving 4000.
        stats.getResources().setTrainingPoints(5000);
        assertEquals(List.of("8 Cell Junior(s) created (8/10)."), offspring("egg", 8));
        assertEquals(List.of("2 Cell Junior(s) created (10/10)."), offspring("egg", 5));
        assertEquals(List.of("You already created the maximum of 10 Cell Juniors."), offspring("egg", 1));
        assertEquals(4000f, stats.getResources().getTrainingPoints());
        children().forEach(Entity::m_146870_);

        Issue7CommandsTest.race("frostdemon");
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand the request is refused until flesh is held.
        assertEquals(List.of("Hold flesh in your main hand to create the child."), offspring("egg", 1));
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.ROTTEN_FLESH));
        offspring("egg", 1);
        // The held rotten flesh yields exactly one child, tagged with the player's race.
        assertEquals(List.of("frostdemon"), children().stream().map(v -> v.getPersistentData().m_128461_("dmz_race")).toList());
        children().forEach(Entity::m_146870_);

        Path custom = FMLPaths.CONFIGDIR.get().resolve("villager_replacer/dragonminez_CUSTOM_races/issue7_race.json");
        Files.createDirectories(custom.getParent());
        // A custom race with breeding enabled and the "magical" mode, given as a JSON file in the
        // config folder.
        Files.writeString(custom, "{\"Race\": \"zorn7\", \"Enabled\": true, \"BreedingEnabled\": true, \"BreedingMode\": \"magical\"}");
        try {
            Issue7CommandsTest.race("zorn7");
            assertEquals(List.of("Your magical-born custom-race child has arrived."), offspring("", 1));
            // A second request straight after the first hits the child cooldown.
            assertEquals(List.of("You must wait before creating another child."), offspring("", 1));
        } finally {
            Files.delete(custom);
        }
        // The child made by the custom race survives the file deletion and carries its race id.
        assertEquals(List.of("zorn7"), children().stream().map(v -> v.getPersistentData().m_128461_("dmz_race")).toList());
    }
}
