/*
 * Exercises the client-side NPC HUD and the screens it opens, checking what they show and what
 * their buttons change on the server-side villager. Each test spawns a villager, stands the test
 * player a few blocks east and right-clicks it through `use`, which returns whatever screen
 * opened. It then presses buttons on the current screen, by widget index (`hotspot`) or by label
 * (`press`), and reads the drawn strings through `shown`. Results are checked through the mod's
 * data helpers and the player's messages. The static `serverUses` list outlives each test, so
 * tests that read it clear it first, and `cleanUp` closes the screen and removes every spawned
 * villager so the next test starts with no screen open.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.gui.*;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.UpdateChildDataPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;
import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 9: the NPC HUD, opened by using a villager on the client, and the screens hanging off it. */
class Issue9NpcHudTest {
    /**
     * Base x coordinate for spawns; each test adds its own offset (0 to 480) so villagers from
     * different tests stand apart.
     */
    private static final int X = 9000;
    // The HUD's hotspots, in the order it adds them.
    private static final int STATS = 0, SKILLS = 1, BIO = 4, INVENTORY = 3, TRANSFORM = 5, REVERT = 6, SLOT_1 = 8;
    /**
     * These continue the hotspot indices above; `hotspot` casts the widget at that index to
     * `Button`, so any change in the HUD's widget order breaks these constants.
     */
    private static final int INTERACT = 12, FOLLOW = 13, STAY = 14;

    /**
     * Villagers spawned during the current test; `cleanUp` passes each one to `Entity::m_146870_`.
     */
    private final List<Villager> spawned = new ArrayList<>();
    // Whether each use of an entity on the server ended cancelled.
    private static final List<Boolean> serverUses = new ArrayList<>();
    static {
        // Lowest priority with cancelled events received means each recorded value is the final
        // cancellation state after every other listener ran, and cancelled uses are recorded too.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.EntityInteract.class,
                e -> { if (!e.getLevel().m_5776_()) serverUses.add(e.isCanceled()); });
    }
    /**
     * The player's own training points, saved before each test and put back after it.
     */
    private float devTp;

    @BeforeEach
    void noPlayerTp() {
        // The saved value is restored in `cleanUp`, so zeroing the player's points here does not
        // leak into other tests.
        devTp = resources().getTrainingPoints();
        resources().setTrainingPoints(0);
        // The progression sync carries the zeroed value to the client, so client screens see the
        // same points as the server.
        com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(TestHost.player()), TestHost.player());
    }

    @AfterEach
    void cleanUp() {
        mc().m_91152_(null);
        spawned.forEach(Entity::m_146870_);
        resources().setTrainingPoints(devTp);
        // Empties hotbar slots 0 to 2, which the bio test fills with seeds and the two rings.
        for (int slot = 0; slot < 3; slot++) TestHost.player().m_150109_().m_6836_(slot, ItemStack.f_41583_);
        TestHost.tick(1);
    }

    @Test
    void usingAVillagerOpensTheHudWhichShowsItAndCommandsIt() {
        Villager v = spawn("Gine", "saiyan", "female", X);
        VillagerStatsData.set(v, new VillagerStatsData.Values(77, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6));
        VillagerTrainingData.addForm(v, "ssgrades", "supersaiyan");
        VillagerTrainingData.setHudForm(v, 1, "ssgrades", "supersaiyan");
        // `serverUses` is static and keeps entries from earlier tests, so only this test's uses
        // are counted from here.
        serverUses.clear();
        assertInstanceOf(ChildEditMenuScreen.class, use(v, 7));
        assertEquals(List.of(true), serverUses, "the server's plain interaction (trading) is cancelled");
        // Strength 77; hunger 0 (the synced need for food is 100); no hearts yet.
        List<String> hud = shown();
        assertTrue(hud.containsAll(List.of("Gine", "Saiyan", "Female", "Adult", "Battle Power: "
                + VillagerStatsData.battlePower(VillagerStatsData.get(v)), "77 / 100", "0 / 100", "0 / 1000", "Stranger", "Supersaiyan")), hud::toString);

        // Selecting slot 1, which holds the slotted form, comes before TRANSFORM; REVERT then
        // leaves the active form as the empty string.
        hotspot(SLOT_1);
        hotspot(TRANSFORM);
        assertEquals("supersaiyan", VillagerTrainingData.activeForm(v));
        hotspot(REVERT);
        assertEquals("", VillagerTrainingData.activeForm(v));

        // The player stands 7 blocks east after `use(v, 7)`, so after 30 ticks of following the
        // villager must be more than 5 blocks east of X.
        hotspot(FOLLOW);
        TestHost.tick(30);
        assertTrue(v.m_20185_() > X + 5, "walked up to Dev: " + v.m_20185_());
        hotspot(INTERACT); // the plain interaction: the HUD closes and does not reopen
        assertNull(mc().f_91080_);
        // The first use was cancelled (HUD); INTERACT's use arrives uncancelled, so the list grows
        // to true, false.
        assertEquals(List.of(true, false), serverUses, "INTERACT's use reaches it on the server");

        // Reopens the HUD from 1 block away, because INTERACT closed it.
        use(v, 1);
        hotspot(STAY);
        assertNull(mc().f_91080_);
        assertFalse(v.getPersistentData().m_128471_("dmz_following"));
        double x = v.m_20185_();
        // The player moves 7 blocks away; a staying villager must keep exactly the same x after 30
        // ticks.
        TestHost.player().m_6021_(x + 7, 64, 0);
        TestHost.tick(30);
        assertEquals(x, v.m_20185_());
    }

    @Test
    void statsSpendTpAndTheServerRefusesMoreThanTpAllows() {
        Villager v = spawn("Raditz", "saiyan", "male", X + 100);
        VillagerStatsData.set(v, new VillagerStatsData.Values(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10));
        // Two villager TP: exactly enough for the two "+" presses below, which take strength and
        // strike power from 10 to 11 and TP from 2 to 0.
        v.getPersistentData().m_128405_(VillagerTPData.POINTS, 2);
        use(v, 2);
        hotspot(STATS);
        // The second argument counts matching "+" buttons from zero, so 0 is the first row and 1
        // the second.
        press("+", 0); // strength
        press("+", 1); // strike power
        press("SAVE");
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        assertEquals(List.of(11, 11, 0), List.of(s.strength(), s.strikePower(), VillagerTPData.get(v)));
        assertTrue(shown().contains("11 / 100"));

        // Compared with the saved 11 and 11, asking for strength 12 costs one more point while the
        // villager has 0 TP, so the server keeps strength at 11 and messages the player.
        NetworkHandler.CHANNEL.sendToServer(new UpdateChildDataPacket(v.m_19879_(), "saiyan",
                12, 11, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10));
        assertEquals(11, VillagerStatsData.get(v).strength());
        assertTrue(TestHost.player().messages().contains("Not enough TP for those stats."));
    }

    @Test
    void aFormIsBoughtWithTpIntoSlot1AndTheHudTransformsIntoIt() {
        Villager v = spawn("Kale", "saiyan", "female", X + 200);
        // The villager gets exactly the catalog cost, so the purchase must leave 0 TP.
        int cost = DmzFormCatalog.find("saiyan", "oozaru", "oozaru").cost();
        v.getPersistentData().m_128405_(VillagerTPData.POINTS, cost);
        use(v, 2);
        hotspot(SLOT_1); // an empty slot opens the forms screen for it
        // The label has two spaces after "S1"; `press` compares the whole label exactly.
        press("BUY + S1  " + cost + " TP"); // the first card: Oozaru
        assertTrue(VillagerTrainingData.hasForm(v, "oozaru", "oozaru"));
        assertEquals("oozaru", VillagerTrainingData.hudForm(v, 1));
        assertEquals(0, VillagerTPData.get(v));
        press("BACK");
        hotspot(TRANSFORM);
        assertEquals("oozaru", VillagerTrainingData.activeForm(v));

        // Without TP the server refuses, charging the catalog's cost and not the client's.
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(v.m_19879_(), "form", "ssgrades", "supersaiyan2", "", "", 0, 0, 0, 0));
        assertFalse(VillagerTrainingData.hasForm(v, "ssgrades", "supersaiyan2"));
    }

    @Test
    void theArchiveListsTechniquesAndFormsAndTrainingUsesAndForcesOwnedForms() {
        Villager v = spawn("Tarble", "saiyan", "male", X + 300);
        // Dropping the whole skills tag leaves the Kamehameha added next as the only owned skill.
        v.getPersistentData().m_128473_(VillagerTrainingData.SKILLS);
        VillagerTrainingData.addSkill(v, new VillagerTrainingData.Skill("kamehameha", "Kamehameha", "Wave", 55, 28, 95));
        VillagerTrainingData.addForm(v, "ssgrades", "supersaiyan");
        // Five TP pays for Ki Blast exactly and leaves none for Ki Wave's 8.
        v.getPersistentData().m_128405_(VillagerTPData.POINTS, 5);
        use(v, 2);
        hotspot(SKILLS);
        List<String> archive = shown();
        assertTrue(archive.containsAll(List.of("KI ATTACK", "Kamehameha", "POWER 55   KI 28   CD 95", "UNLOCKED FORM", "Supersaiyan")), archive::toString);

        press("TRAINING"); // after the owned skills, the presets it lacks: Ki Blast (5 TP), then Ki Wave (8 TP)
        press("Teach • 5 TP");
        assertTrue(VillagerTrainingData.hasSkill(v, "ki_blast") && VillagerTPData.get(v) == 0);
        // The message count is taken first, so the next press can show that no server reply
        // arrived.
        int said = TestHost.player().messages().size();
        press("Teach • 8 TP"); // without the TP nothing is sent
        assertFalse(VillagerTrainingData.hasSkill(v, "ki_wave") || TestHost.player().messages().size() > said);
        press("FORMS");
        press("USE");
        assertEquals("supersaiyan", VillagerTrainingData.activeForm(v));
        // FORM DOWN clears the active form; FORCE then brings back a form the villager owns.
        press("FORM DOWN");
        assertEquals("", VillagerTrainingData.activeForm(v));
        press("FORCE");
        assertEquals("supersaiyan", VillagerTrainingData.activeForm(v));
    }

    @Test
    void theBioShowsTheLifeAndItsButtonsDoWhatTheyName() {
        ServerPlayer dev = TestHost.player();
        UUID devId = dev.m_20148_();
        Villager gine = spawn("Gine", "saiyan", "female", X + 400);
        Villager bardock = spawn("Bardock", "saiyan", "male", X + 403);
        // A friendship of 90 with Bardock is what the bio is expected to list under "Best
        // friends".
        NpcFriendshipData.add(gine, bardock, 90);
        VillagerCivilizationData.setHome(gine, new BlockPos(X + 390, 64, 7));
        dev.m_150109_().m_6836_(0, new ItemStack(Items.WHEAT_SEEDS));
        dev.m_150109_().m_6836_(1, new ItemStack(ModBlocks.ENGAGEMENT_RING.get()));
        dev.m_150109_().m_6836_(2, new ItemStack(ModBlocks.WEDDING_RING.get()));
        use(gine, 2);
        hotspot(BIO);
        List<String> bio = shown();
        assertTrue(bio.containsAll(List.of("Gine", "Race: Saiyan", "Gender: Female", "Home: " + (X + 390) + ", 64, 7",
                "Best friends: Bardock")), bio::toString);

        // The first GIFT opens the gift screen; the second gives the first row, the seeds, worth
        // 25 hearts here.
        press("GIFT");
        press("GIFT"); // the first row: the seeds
        assertEquals(25, NpcRelationshipData.get(gine, devId));
        assertTrue(shown().contains("Stranger  25 / 1000 hearts"));
        press("BACK");
        press("BACK"); // the HUD's inventory screen shows the gift
        hotspot(INVENTORY);
        assertTrue(shown().contains("wheat_seeds x1"));
        press("BACK");
        hotspot(BIO);
        // Raising hearts from 25 to 525 comes before ENGAGE and MARRY; RIVAL then drops the shown
        // value to 325, 200 below.
        NpcRelationshipData.add(gine, devId, 500);
        press("ENGAGE");
        press("MARRY");
        assertTrue(shown().contains("RELATIONSHIP: Married  525 / 1000 hearts"));
        press("RIVAL");
        assertTrue(shown().contains("RELATIONSHIP: Rival  325 / 1000 hearts"));

        // A group is created only when the player had none, and its root tag is removed again
        // afterwards, so an existing group is left as it was.
        boolean hadGroup = PlayerGroupData.exists(dev);
        if (!hadGroup) PlayerGroupData.create(dev, "Issue9", "ALLIANCE");
        press("RECRUIT");
        press("CLAIM");
        if (!hadGroup) dev.getPersistentData().m_128473_(PlayerGroupData.ROOT);
        assertTrue(gine.getPersistentData().m_128471_("dmz_army_recruited"));
        assertTrue(gine.getPersistentData().m_128471_("dmz_army_claim_order"));

        press("FRIENDS");
        assertTrue(shown().containsAll(List.of("Bardock", "Best Friend")));
        press("BACK");
        // The bio rebuilt after FRIENDS and BACK must offer DISMISS, which clears both the recruit
        // and the following flags.
        press("DISMISS"); // the rebuilt bio knows its recruit
        assertFalse(gine.getPersistentData().m_128471_("dmz_army_recruited") || gine.getPersistentData().m_128471_("dmz_following"));
        press("APPEARANCE");
        // Pressing the body button once moves the body type from 0 to 1; the first edit box holds
        // the body colour.
        press("Body: 0");
        editBox(0).m_94144_("#112233");
        press("SAVE");
        assertEquals(1, VillagerCharacterData.get(gine).getBodyType());
        assertEquals("#112233", VillagerCharacterData.get(gine).getBodyColor());
        press("CHILD");
        assertEquals(bardock.m_20148_(), VillagerPregnancyData.father(gine));

        // A child of Dev (its mother) and Bardock: NAME CHILD shows for either parent.
        Villager kid = spawnChild("Kid", X + 410, bardock, dev);
        // Closes the bio so the next `use` opens a fresh HUD for the child.
        mc().m_91152_(null);
        use(kid, 2);
        hotspot(BIO);
        press("NAME CHILD");
        editBox(0).m_94144_("Kakarot");
        press("SAVE");
        assertEquals("Kakarot", kid.m_7755_().getString());
        TestHost.tick(1);
        // The family tree is drawn after one more tick and must show the new name given by the
        // rename.
        press("Family Tree");
        assertTrue(shown().containsAll(List.of("Father: Bardock", "Mother: Dev", "Kakarot")));
    }

    @Test
    void theServerRefusesANonParentNameAndAnAppearanceOutOfRange() {
        // A random father UUID and no mother, so the test player is neither parent of this child.
        Villager kid = spawnChild("Tights", X + 350, null, null);
        Villager adult = spawn("Bulma", "human", "female", X + 352);
        use(adult, 2);
        // The first rename comes from a non-parent and the second targets an adult; the two
        // appearance commands pass a second body value of 5 and the colour "red" instead of a hex
        // code; none of the four may change anything.
        send(kid, "rename_child", "Bra", "");
        send(adult, "rename_child", "Bra", "");
        send(adult, "set_appearance", "1,5,0,0,", "#112233,#112233,#112233,#112233");
        send(adult, "set_appearance", "1,0,0,0,", "#112233,#112233,red,#112233");
        assertEquals(List.of("Tights", "Bulma"), List.of(kid.m_7755_().getString(), adult.m_7755_().getString()));
        assertEquals(0, VillagerCharacterData.get(adult).getBodyType());
    }

    @Test
    void theInventoryScreenShowsWhatTheVillagerCarriesAndWears() {
        Villager v = spawn("Chichi", "human", "female", X + 450);
        // Three seeds in the villager's own inventory and a helmet in clothing data give
        // "wheat_seeds x3" and "Head: golden_helmet", while the chest slot reads "None".
        v.m_35311_().m_19173_(new ItemStack(Items.WHEAT_SEEDS, 3));
        VillagerClothingData.set(v, EquipmentSlot.HEAD, "minecraft:golden_helmet");
        use(v, 2);
        hotspot(INVENTORY);
        List<String> inventory = shown();
        assertTrue(inventory.containsAll(List.of("CHICHI'S INVENTORY", "wheat_seeds x3", "Head: golden_helmet", "Chest: None")), inventory::toString);
    }

    @Test
    void theStaticToggleIsOnEveryNpcScreenAndSwitchesThePulse() {
        Villager v = spawn("Launch", "human", "female", X + 480);
        Screen hud = use(v, 2);
        int id = v.m_19879_();
        // Each screen is built with the HUD as parent and the villager's entity id, then made
        // current directly without going through `use`.
        for (Screen screen : List.of(hud, new ChildStatsScreen(hud, id), new VillagerSkillsScreen(hud, id),
                new VillagerFormsScreen(hud, id), new VillagerTrainingScreen(hud, id), new VillagerInventoryScreen(hud, id),
                new VillagerBioScreen(hud, id), new VillagerFamilyTreeScreen(hud, id), new VillagerGiftScreen(hud, id),
                new VillagerFriendsScreen(hud, id), new VillagerAppearanceScreen(hud, id), new RenameChildScreen(hud, id),
                new NpcTalkMenuScreen(hud, id))) {
            mc().m_91152_(screen);
            assertTrue(shown().contains("STATIC: OFF"), screen.getClass().getSimpleName());
        }
        assertFalse(pulse());
        press("STATIC: OFF");
        assertTrue(pulse());
        // After switching back to the HUD the label reads ON, which shows that all these screens
        // share one flag.
        mc().m_91152_(hud); // one flag for every screen
        press("STATIC: ON");
        assertFalse(pulse());
    }

    private Villager spawn(String name, String race, String gender, double x) {
        return spawn(name, race, gender, x, v -> { });
    }

    /** A baby of the given father (another when null) and mother (none when null). */
    private Villager spawnChild(String name, double x, Entity father, Entity mother) {
        return spawn(name, "saiyan", "male", x, v -> {
            CompoundTag tag = v.getPersistentData();
            v.m_6863_(true);
            tag.m_128362_("dmz_father_uuid", father == null ? UUID.randomUUID() : father.m_20148_());
            if (father != null) tag.m_128359_("dmz_father_name", father.m_7755_().getString());
            if (mother != null) tag.m_128362_("dmz_mother_uuid", mother.m_20148_());
            if (mother != null) tag.m_128359_("dmz_mother_name", mother.m_7755_().getString());
        });
    }

    /**
     * `preset` runs before `level.m_7967_(v)`, so tags such as the parents' are already set when
     * the villager enters the level.
     */
    private Villager spawn(String name, String race, String gender, double x, Consumer<Villager> preset) {
        var level = TestHost.player().m_284548_();
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_7678_(x, 64, 0, 0, 0);
        v.m_6593_(Component.m_237113_(name));
        v.getPersistentData().m_128359_("dmz_race", race);
        v.getPersistentData().m_128359_("dmz_gender", gender);
        preset.accept(v);
        level.m_7967_(v);
        // Natural forms are random; each test gives the forms it needs.
        v.getPersistentData().m_128473_(VillagerTrainingData.FORMS);
        // HUD slots 1 to 3 are emptied as well, so no form is slotted unless a test adds one.
        for (int slot = 1; slot <= 3; slot++) VillagerTrainingData.setHudForm(v, slot, "", "");
        spawned.add(v);
        return v;
    }

    /** Dev stands dx blocks east of the villager and uses (right-clicks) it on the client. */
    private static Screen use(Villager v, double dx) {
        // One tick after moving lets the position settle before the client interacts with its own
        // copy of the villager, looked up by entity id; the result is the current screen, which is
        // null if none opened.
        TestHost.player().m_6021_(v.m_20185_() + dx, 64, 0);
        TestHost.tick(1);
        mc().f_91072_.m_105226_(mc().f_91074_, mc().f_91073_.m_6815_(v.m_19879_()), InteractionHand.MAIN_HAND);
        return mc().f_91080_;
    }

    private static void send(Villager v, String command, String form, String group) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(v.m_19879_(), command, form, group));
    }

    /**
     * Throws ClassCastException if the widget at that index is not a Button.
     */
    private static void hotspot(int index) {
        ((Button) mc().f_91080_.m_6702_().get(index)).onPress();
    }

    private static void press(String label) {
        press(label, 0);
    }

    /**
     * `nth` counts matching buttons from zero; when fewer match, the AssertionError names the
     * label and the screen.
     */
    private static void press(String label, int nth) {
        Screen screen = mc().f_91080_;
        screen.m_6702_().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label)).skip(nth)
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError(label + " not on " + screen)).onPress();
    }

    private static EditBox editBox(int nth) {
        // Throws if the screen has fewer than `nth + 1` edit boxes.
        return mc().f_91080_.m_6702_().stream().filter(EditBox.class::isInstance).skip(nth).map(EditBox.class::cast).findFirst().orElseThrow();
    }

    private static List<String> shown() {
        // Renders the current screen with the mouse at 0,0 and returns every string it drew.
        return mc().render(0, 0).strings();
    }

    /** Whether a frame drawn in an odd second (when the static shows) has the static tint. */
    private static boolean pulse() {
        // Retries every 5 ms until one frame falls wholly inside an odd second, checked before and
        // after rendering; for example, a render starting at 4.998 s is rejected as even, and one
        // at 5.1 s that still reads 5 afterwards is checked for the tint.
        while (true) {
            long second = Util.m_137550_() / 1000L;
            GuiGraphics g = mc().render(0, 0);
            if (second % 2L == 1L && Util.m_137550_() / 1000L == second) return g.fills().contains(0x1709DFFF);
            LockSupport.parkNanos(5_000_000L);
        }
    }

    private static com.dragonminez.common.stats.Resources resources() {
        // Throws if the player lacks the stats capability.
        return TestHost.player().getCapability(StatsCapability.INSTANCE).map(s -> s.getResources()).orElseThrow();
    }

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }
}
