/*
 * Runs the group editor and the gender prompt through the client screens opened by the G key,
 * pressing buttons and typing into fields as a player would, then checks what was stored in
 * PlayerGroupData and on the DragonMineZ character. A per-player marker file under the config
 * directory records that a gender was chosen; without it, pressing G shows PlayerGenderScreen
 * first, except for a bio-android. The emblem test writes a PNG through GroupEmblemManager and
 * counts how many emblem textures a frame draws. cleanUp closes screens, deletes both files,
 * resets race and gender and syncs them to the client, and clears group data on the server and
 * client players.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.client.GroupEmblemManager;
import com.example.villagerreplacer.client.PlayerGenderKeyEvents;
import com.example.villagerreplacer.client.gui.GroupPlayerInviteScreen;
import com.example.villagerreplacer.client.gui.PlayerGenderScreen;
import com.example.villagerreplacer.client.gui.PlayerGroupScreen;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.network.GroupActionPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Issue6GroupTest {
    private final ServerPlayer dev = TestHost.player();
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Both files are named after the player's m_20148_ value, so each player has its own marker
     * and emblem.
     */
    private final Path marker = FMLPaths.CONFIGDIR.get().resolve("villager_replacer/player_gender/" + dev.m_20148_() + ".txt");
    private final Path emblem = FMLPaths.CONFIGDIR.get().resolve("villager_replacer/group_emblems/" + dev.m_20148_() + ".png");
    private Villager npc;

    /**
     * The open screen is closed first so the key press opens a fresh one; one tick lets the key
     * handler run, and whatever screen is then open is returned.
     */
    private Screen pressG() {
        mc.m_91152_(null);
        PlayerGenderKeyEvents.OPEN_MENU.press();
        TestHost.tick(1);
        return mc.f_91080_;
    }

    /**
     * Returns the first widget that is a Button with exactly this label; orElseThrow fails the
     * test when none exists, so calling it without using the result checks that the label is
     * shown.
     */
    private static Button button(Screen screen, String label) {
        return (Button) screen.m_6702_().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /**
     * An edit box is matched by its message, which for these fields is the hint text such as
     * "Group name" or "skills".
     */
    private static EditBox box(Screen screen, String hint) {
        return (EditBox) screen.m_6702_().stream().filter(w -> w instanceof EditBox b && b.getMessage().getString().equals(hint)).findFirst().orElseThrow();
    }

    private Character character() {
        // The capability must be present; orElseThrow fails the test otherwise.
        return dev.getCapability(StatsCapability.INSTANCE).resolve().orElseThrow().getCharacter();
    }

    /** Dev with a saved group and one recruited villager, in this issue's region. */
    private void armyOfOne() {
        // The player stands at x 6400.5 and the villager two blocks away, so it is in range when
        // the recruit packet arrives.
        dev.m_8999_(TestHost.server().m_129783_(), 6400.5, 64, 0.5, 0f, 0f);
        npc = EntityType.VILLAGER.m_20615_(dev.m_284548_());
        npc.m_7678_(6402.5, 64, 0.5, 0f, 0f);
        dev.m_284548_().m_7967_(npc);
        // One tick puts the villager in the level before the packets refer to it by entity id.
        TestHost.tick(1);
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("create", "Red Ribbon|GANG", 0, -1));
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(npc.m_19879_(), "recruit", "", ""));
    }

    @AfterEach
    void cleanUp() throws Exception {
        mc.m_91152_(null);
        if (npc != null) npc.discard();
        Files.deleteIfExists(marker);
        Files.deleteIfExists(emblem);
        // Race and gender are reset on the server, and the ProgressionSyncS2C below pushes them to
        // the client copy the screens read.
        character().setRace("human");
        character().setGender("male");
        dev.getPersistentData().m_128473_(PlayerGroupData.ROOT);
        dev.m_8999_(TestHost.server().m_129783_(), 0.5, 64, 0.5, 0f, 0f);
        com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(dev), dev);
        // The client's player holds its own group data, which would otherwise survive into the
        // next test.
        mc.f_91074_.getPersistentData().m_128473_(PlayerGroupData.ROOT);
        TestHost.tick(1);
    }

    @Test
    void keyGOpensTheEditorThatSavesInvitesPromotesAndShowsWhatWasSaved() throws Exception {
        Files.createDirectories(marker.getParent());
        // With the marker present, pressing G skips the gender prompt and opens the editor.
        Files.writeString(marker, "male");
        // A second player named "Ally" joins so there is someone to invite; the finally block
        // removes it from the player list and discards it.
        ServerPlayer ally = Main.join(TestHost.server(), "Ally");
        try {
            Screen editor = pressG();
            assertInstanceOf(PlayerGroupScreen.class, editor);
            button(editor, "INVITE PLAYERS").onPress();
            // Inviting before the group is saved is refused, and the refusal is the latest
            // message.
            button(mc.f_91080_, "INVITE").onPress();
            assertEquals("Create and save your group before inviting players.", dev.messages().get(dev.messages().size() - 1));
            button(mc.f_91080_, "BACK").onPress();

            box(editor, "Group name").m_94144_("Red Ribbon");
            box(editor, "Rank").m_94144_("Cadet");
            box(editor, "skills").m_94144_("Ki Blast,Masenko");
            // Moving one rank page forward and back again must keep the typed name and skills, not
            // reload them.
            button(editor, "RANK ▶").onPress();
            button(editor, "◀ RANK").onPress();
            assertEquals("Red Ribbon", box(editor, "Group name").m_94155_(), "a rank page change keeps what was typed");
            assertEquals("Ki Blast,Masenko", box(editor, "skills").m_94155_());
            button(editor, "GANG").onPress();
            // SAVE splits the skills text on commas, giving the list "Ki Blast" and "Masenko", and
            // stores the first rank as "Cadet".
            button(editor, "SAVE").onPress();
            assertEquals("Red Ribbon", PlayerGroupData.name(dev));
            assertEquals("GANG", PlayerGroupData.type(dev));
            assertEquals("Cadet", PlayerGroupData.ranks(dev).get(0));
            assertEquals(List.of("Ki Blast", "Masenko"), PlayerGroupData.training(dev));

            // Reopening the editor must load the saved name, rank and skills, and the rendered
            // text must include "Type: GANG".
            editor = pressG();
            assertEquals("Red Ribbon", box(editor, "Group name").m_94155_());
            assertEquals("Cadet", box(editor, "Rank").m_94155_());
            assertEquals("Ki Blast,Masenko", box(editor, "skills").m_94155_());
            assertTrue(mc.render(0, 0).strings().contains("Type: GANG"));
            // Saving again without touching the type button must keep GANG.
            button(editor, "SAVE").onPress();
            assertEquals("GANG", PlayerGroupData.type(dev), "SAVE keeps what was saved");
            // The client makes a new player on respawn and on a dimension change; the editor still shows the group.
            dev.m_6074_();
            assertEquals("Red Ribbon", box(pressG(), "Group name").m_94155_());
            dev.m_8999_(Issue6ArmyTest.level("dragonminez:otherworld"), 0.5, 64, 0.5, 0f, 0f);
            assertEquals("Red Ribbon", box(pressG(), "Group name").m_94155_());
            dev.m_8999_(TestHost.server().m_129783_(), 0.5, 64, 0.5, 0f, 0f);

            button(editor, "INVITE PLAYERS").onPress();
            // Ally is online, so INVITE PLAYERS now opens the invite screen and INVITE adds Ally,
            // making the test player its owner.
            assertInstanceOf(GroupPlayerInviteScreen.class, mc.f_91080_);
            button(mc.f_91080_, "INVITE").onPress();
            assertTrue(dev.messages().contains("Ally joined Red Ribbon."));
            assertEquals(dev.m_20148_(), PlayerGroupData.owner(ally));

            armyOfOne();
            // The editor is opened for the recruit by entity id; from the first rank page two RANK
            // ▶ presses reach rank 2, which PROMOTE stores on the villager and the screen renders
            // as "Rank: 2".
            editor = new PlayerGroupScreen(null, npc.m_19879_());
            mc.m_91152_(editor);
            button(editor, "RANK ▶").onPress();
            button(editor, "RANK ▶").onPress();
            button(editor, "PROMOTE").onPress();
            assertEquals(2, npc.getPersistentData().m_128451_("dmz_group_rank"));
            assertTrue(mc.render(0, 0).strings().contains("Rank: 2"));
        } finally {
            TestHost.server().m_6846_().m_11314_().remove(ally);
            ally.discard();
        }
    }

    @Test
    void keyGFirstAsksForTheGenderWithinTheRaceRules() throws Exception {
        Files.deleteIfExists(marker);
        // Without the marker a human player gets the gender prompt, which shows the race.
        Screen screen = pressG();
        assertInstanceOf(PlayerGenderScreen.class, screen);
        assertTrue(mc.render(0, 0).strings().contains("Race: human"));
        // Choosing female sets the character, stores "dmz_player_sex", writes the marker and moves
        // on to the group editor.
        button(screen, "USE FEMALE").onPress();
        assertEquals("female", character().getGender());
        assertEquals("female", dev.getPersistentData().m_128461_("dmz_player_sex"));
        assertTrue(Files.isRegularFile(marker));
        assertInstanceOf(PlayerGroupScreen.class, mc.f_91080_);

        // For a Namekian the race is synced and the marker removed, so the prompt opens again
        // limited to male.
        character().setRace("namekian");
        com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(dev), dev);
        Files.delete(marker);
        screen = pressG();
        assertTrue(mc.render(0, 0).strings().contains("Namekian detected: male only"));
        // The female button's f_93623_ flag is false, and pressing it anyway leaves the gender
        // male.
        assertFalse(button(screen, "USE FEMALE").f_93623_);
        button(screen, "USE FEMALE").onPress();
        assertEquals("male", character().getGender());

        character().setRace("bioandroid");
        com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(dev), dev);
        Files.delete(marker);
        // The gender is set to female before G is pressed, so the later check shows the
        // bio-android rule forcing it to male without any prompt.
        character().setGender("female");
        assertInstanceOf(PlayerGroupScreen.class, pressG(), "bio-androids skip the choice");
        assertEquals("male", character().getGender());
    }

    @Test
    void theChosenPngIsCroppedToTheEmblemAndDrawnOverTheArmy() throws Exception {
        Files.deleteIfExists(emblem);
        Files.createDirectories(marker.getParent());
        Files.writeString(marker, "male");
        armyOfOne();
        // Before any emblem is saved, the editor's decal button reads "⚔ DECAL MISSING".
        button(pressG(), "⚔ DECAL MISSING");

        // 256x128: the centred 128x128 square is blue, the sides red.
        BufferedImage wide = new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB);
        // Columns 64 to 191 form the centred 128-pixel square (256 minus 128 leaves 64 on each
        // side); every other column is red.
        for (int y = 0; y < 128; y++) for (int x = 0; x < 256; x++) wide.setRGB(x, y, x >= 64 && x < 192 ? 0xFF0000FF : 0xFFFF0000);
        Path png = Files.createTempFile("emblem", ".png");
        ImageIO.write(wide, "png", png.toFile());
        GroupEmblemManager.save(png);
        Files.delete(png);
        BufferedImage saved = ImageIO.read(emblem.toFile());
        // The saved emblem is 64 by 64 and every pixel is blue, which shows that the red sides
        // were cut away before scaling.
        assertEquals(64, saved.getWidth());
        assertEquals(64, saved.getHeight());
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) assertEquals(0xFF0000FF, saved.getRGB(x, y));
        // Once an emblem exists, the button label changes to "⚔ CHANGE DECAL".
        button(pressG(), "⚔ CHANGE DECAL");

        // No screen is open, so the frame draws only the world and its emblems.
        mc.m_91152_(null);
        int withNpc = emblemsDrawn();
        assertTrue(withNpc >= 2, "over the player and the recruit");
        // A round trip through the otherworld, with two ticks on each side, makes the client build
        // new copies of the player and the recruit.
        dev.m_8999_(Issue6ArmyTest.level("dragonminez:otherworld"), 6400.5, 64, 0.5, 0f, 0f);
        TestHost.tick(2);
        dev.m_8999_(TestHost.server().m_129783_(), 6400.5, 64, 0.5, 0f, 0f);
        TestHost.tick(2);
        assertEquals(withNpc, emblemsDrawn(), "the recruit's new client copy learns its owner back from the otherworld");
        // After the recruit is dismissed, exactly one fewer emblem is drawn.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(npc.m_19879_(), "dismiss_army", "", ""));
        assertEquals(withNpc - 1, emblemsDrawn(), "a dismissed villager shows no emblem");
    }

    /**
     * Notes how many render types were already requested, renders one frame, and counts only the
     * new requests whose texture name contains "villager_replacer_group_emblem".
     */
    private int emblemsDrawn() {
        var buffers = mc.m_91269_().m_110104_();
        int before = buffers.requested().size();
        mc.render(0, 0);
        var drawn = buffers.requested();
        return (int) drawn.subList(before, drawn.size()).stream()
                .filter(t -> t.texture() != null && t.texture().toString().contains("villager_replacer_group_emblem")).count();
    }
}
