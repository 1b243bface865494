/*
 * Exercises the ball-set feature end to end through the test host: packets sent as the client, key
 * presses, screen buttons, right-clicks and operator commands, then checks server state, block
 * data, files and the packets queued for the client. All helpers act on the one player from
 * TestHost and measure effects as deltas. told slices the player's message list at the size seen
 * before an action, and sentSince slices the client-bound packet log from a size recorded earlier,
 * so each check sees only what that step produced. Each test moves the player to its own x
 * coordinate, and the after-each hook clears the set, the granted power and the race so no test
 * depends on another's leftovers.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.client.NamekDragonBallKeyEvents;
import com.example.villagerreplacer.client.OmniRadarOverlay;
import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.network.CreateDragonBallSetPacket;
import com.example.villagerreplacer.network.DragonBallScalePacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.OmniRadarPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 7, jobs 3, 5, 6 and 7: the player's Dragon Ball set, its balls, the operator commands and the radar. */
class Issue7DragonBallTest {
    /**
     * Moves the shared player to (x, 64, 0.5) and returns it; each test picks a different x so its
     * set and balls sit apart from the others'.
     */
    private static ServerPlayer dev(double x) {
        ServerPlayer dev = TestHost.player();
        dev.m_6021_(x, 64, 0.5);
        return dev;
    }

    /** The messages the player got while the action ran. */
    static List<String> told(Runnable action) {
        // The list fetched before the action supplies the start index of the slice taken
        // afterwards. For example, 4 messages before and 5 after returns only the fifth.
        List<String> all = TestHost.player().messages();
        action.run();
        return TestHost.player().messages().subList(all.size(), TestHost.player().messages().size());
    }

    /**
     * Sends a creation request as the client would, with the caller's type, count and scale and
     * fixed values for every other field (the set name "Set Seven" among them), and returns what
     * the player was told.
     */
    private static List<String> create(String type, int count, int scale) {
        return told(() -> NetworkHandler.CHANNEL.sendToServer(new CreateDragonBallSetPacket(count, scale, type, 3, "revive", "#FFFF00", "#FFFFFF", "Set Seven", "No Drain", "Particles", "Shenron")));
    }

    /**
     * Reads the positions stored in the player's set data for the player's level and turns each
     * into a BlockPos; a Set is returned so later comparisons ignore order.
     */
    private static Set<BlockPos> balls() {
        ServerPlayer dev = TestHost.player();
        return NamekDragonBallDimensionData.forPlayer(dev.m_284548_(), dev).positions().stream().map(BlockPos::m_122022_).collect(Collectors.toSet());
    }

    /**
     * Registry id of the block at pos, for example "minecraft:air" once a ball has been removed.
     */
    private static String blockId(BlockPos pos) {
        return ForgeRegistries.BLOCKS.getKey(TestHost.player().m_284548_().m_8055_(pos).m_60734_()).toString();
    }

    static void press(String prefix) {
        // The widget list is copied first because pressing a button can close or replace the
        // screen while the loop runs; every button whose label starts with prefix is pressed, not
        // just the first.
        for (var child : List.copyOf(Minecraft.m_91087_().f_91080_.m_6702_())) if (child instanceof Button b && b.getMessage().getString().startsWith(prefix)) b.onPress();
    }

    private static void click(BlockPos pos, Direction face) {
        // Uses the main-hand item on the given face of pos from the client side, as a right-click
        // would.
        Minecraft.m_91087_().f_91072_.useItemOn(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.f_82478_, face, pos, false));
    }

    private static List<Object> sentSince(int before) {
        // Client-bound packets added since the log held `before` entries; callers record the size
        // just before the step they check.
        return NetworkHandler.CHANNEL.sentToClient().subList(before, NetworkHandler.CHANNEL.sentToClient().size());
    }

    @AfterEach
    void eraseTheSet() {
        // Erasing removes any set and its balls, removing the tag drops a power given by the grant
        // command, and the race goes back to human, because several checks depend on a set-less
        // human start.
        TestHost.command("/dmzdb erase Dev");
        TestHost.player().getPersistentData().m_128473_("GrantedNamekianDragonBallPower");
        Issue7CommandsTest.race("human");
    }

    @Test
    void keyBOpensTheCreationScreenAndCreateMakesTheSet() throws Exception {
        ServerPlayer dev = dev(7250.5);
        Minecraft mc = Minecraft.m_91087_();
        // Clearing the screen first means the screen found after the key press must have been
        // opened by that press.
        mc.m_91152_(null);
        NamekDragonBallKeyEvents.OPEN.press();
        // The screen check comes after one tick, which gives the key press time to be handled.
        TestHost.tick(1);
        assertTrue(mc.f_91080_ instanceof DragonBallCreationScreen);
        assertTrue(mc.render(0, 0).strings().contains("STABLE WHITE BALLS"));
        // As a human without the granted power, CREATE is refused with this single message.
        assertEquals(List.of("You need the Namekian Dragon Ball power to create Stable Dragon Balls."), told(() -> press("CREATE")));

        // Round starting values make the 30% cost easy to check: energy 100 − 30 = 70 and training
        // points 1000 − 300 = 700.
        StatsData stats = Issue7CommandsTest.race("namekian");
        stats.getStats().setEnergy(100);
        stats.getResources().setTrainingPoints(1000);
        // Pressing the key again after the race change brings up the screen with the Namekian
        // labels checked below.
        NamekDragonBallKeyEvents.OPEN.press();
        TestHost.tick(1);
        assertTrue(mc.render(0, 0).strings().containsAll(List.of("NAMEKIAN BALLS", "CREATE  -  COSTS 30% ENE + 30% TP")));
        // Recorded so sentSince below covers only the packets sent by the creation.
        int sent = NetworkHandler.CHANNEL.sentToClient().size();
        assertEquals(List.of("Your Dragon Ball set \"My Dragon Balls\" was created: 3 balls scattered across this world."), told(() -> press("CREATE")));
        // A successful creation closes the screen.
        assertNull(mc.f_91080_);
        assertEquals(70, stats.getStats().getEnergy());
        assertEquals(700f, stats.getResources().getTrainingPoints());

        // The player's NamekDragonBallSet tag stores the data key that ties the player to the
        // stored set.
        assertEquals(NamekDragonBallDimensionData.keyFor(dev), dev.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey"));
        ServerLevel level = dev.m_284548_();
        Set<String> ids = new HashSet<>();
        for (BlockPos pos : balls()) {
            // Stripping the block id prefix leaves each ball's number; the three balls must be
            // numbered 1, 2 and 3, with no duplicates.
            ids.add(blockId(pos).replace("villager_replacer:player_dragon_ball_", ""));
            CompoundTag data = level.m_7702_(pos).getPersistentData();
            // Each ball's block data carries scale 3, the set name, stable-white false and the
            // creator's UUID as owner.
            assertEquals(List.of(3, "My Dragon Balls", false, dev.m_20148_()), List.of(data.m_128451_("VillagerReplacerBallScale"),
                    data.m_128461_("VillagerReplacerBallName"), data.m_128471_("VillagerReplacerStableWhite"), data.m_128342_("VillagerReplacerBallOwner")));
            // Every placed ball's scale and name were also sent to the client.
            assertTrue(sentSince(sent).contains(new DragonBallScalePacket(pos, 3, "My Dragon Balls")));
        }
        assertEquals(Set.of("1", "2", "3"), ids);
        // The set is written out as a definition file under a folder named by the player's UUID
        // with its dashes removed.
        Path pack = Path.of("dragonballs", "player_created", dev.m_20149_().replace("-", ""), "definitions", "ballset.json");
        assertTrue(Files.readString(pack).contains("\"display_name\": \"My Dragon Balls\""));
    }

    @Test
    void creationRefusesOthersAndSecondSetsAndGodBallsCostNinetyPercent() {
        dev(7250.5);
        // Still human here, so a God set is refused before any cost is taken.
        assertEquals(List.of("Only Namekians can create God Dragon Balls."), create("God", 7, 5));
        StatsData stats = Issue7CommandsTest.race("namekian");
        // Strength 100 makes the 90% cost plain: 100 − 90 leaves 10.
        stats.getStats().setStrength(100);
        assertEquals(List.of("Your Dragon Ball set \"Set Seven\" was created: 1 ball scattered across this world."), create("God", 1, 5));
        assertEquals(10, stats.getStats().getStrength());
        // Scale 5 was requested for this God set, yet 11 is what the player's set tag stores.
        assertEquals(11, TestHost.player().getPersistentData().m_128469_("NamekDragonBallSet").m_128451_("Scale"));
        // With a set already recorded on the player, a second request is refused.
        assertEquals(List.of("You already have an active Dragon Ball set."), create("Namekian", 3, 2));
        // As for a player with no set of their own: the world's one set is taken.
        CompoundTag own = TestHost.player().getPersistentData().m_128469_("NamekDragonBallSet");
        // The saved tag is restored afterwards so the set still belongs to the player and the
        // after-each erase finds it.
        TestHost.player().getPersistentData().m_128473_("NamekDragonBallSet");
        assertEquals(List.of("A Dragon Ball set is already active in this world. Only one set can be active per world."), create("Namekian", 3, 2));
        TestHost.player().getPersistentData().m_128365_("NamekDragonBallSet", own);
        // Neither refused request placed balls; the one-ball God set is still the only one.
        assertEquals(1, balls().size());
    }

    @Test
    void gatherMovesBallsAndEraseRemovesTheSet() {
        ServerPlayer dev = dev(7150.5);
        Issue7CommandsTest.race("namekian");
        create("Namekian", 3, 2);
        Set<BlockPos> placed = balls();
        // Gathering more balls than the 3 active ones is refused with a message naming the
        // shortfall.
        assertEquals(List.of("Dev only has 3 active Dragon Balls in this world; cannot gather 4."), TestHost.command("/dmzdb gather Dev 4"));
        int sent = NetworkHandler.CHANNEL.sentToClient().size();
        // Gathering 2 of 3 reports to the operator and to the owner; both lines come back from the
        // command.
        assertEquals(List.of("Gathered 2 of Dev's Dragon Balls; the remaining 1 were left in place.", "2 of your Dragon Balls were gathered nearby by an operator."),
                TestHost.command("/dmzdb gather Dev 2"));
        Set<BlockPos> now = balls();
        // Removing the original positions leaves only the positions the moved balls now occupy,
        // and both moved balls must be there.
        now.removeAll(placed);
        assertEquals(2, now.size());
        for (BlockPos pos : now) {
            // A moved ball is still a player ball and lies within 6 blocks of the player, taking
            // the square root of the squared distance.
            assertTrue(blockId(pos).startsWith("villager_replacer:player_dragon_ball_") && Math.sqrt(pos.m_123331_(dev.m_20183_())) <= 6);
            // Moved balls send their scale 2 and the set name from create to the client again.
            assertTrue(sentSince(sent).contains(new DragonBallScalePacket(pos, 2, "Set Seven")));
        }

        Item namekBall = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dragonminez", "dball1_namek"));
        // A ball item of the other namespace is put in the inventory so the erase can be shown to
        // take such items away too.
        dev.m_150109_().m_36054_(new ItemStack(namekBall));
        assertEquals(List.of("Erased Dev's Dragon Ball set (3 placed balls removed). They may create a new set.", "An operator erased your personal Dragon Ball set. You may create a new one."),
                TestHost.command("/dmzdb erase Dev"));
        // Every gathered position is air after the erase.
        for (BlockPos pos : now) assertEquals("minecraft:air", blockId(pos));
        assertTrue(dev.m_150109_().f_35974_.stream().noneMatch(stack -> stack.m_150930_(namekBall)));
        // After an erase the player may create a new set.
        assertTrue(create("Namekian", 2, 2).get(0).startsWith("Your Dragon Ball set"));
    }

    @Test
    void placedBallsKeepTheirItemDataAndDivineBallsLeashToTheirCreator() {
        ServerPlayer dev = dev(7350.5);
        ServerLevel level = dev.m_284548_();
        ItemStack ball = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("villager_replacer", "player_dragon_ball_4")));
        // The item's tag carries scale 5, name "Pearls" and stable-white true, which must carry
        // over to the placed block.
        ball.m_41784_().m_128405_("VillagerReplacerBallScale", 5);
        ball.m_41784_().m_128359_("VillagerReplacerBallName", "Pearls");
        ball.m_41784_().m_128379_("VillagerReplacerStableWhite", true);
        dev.m_21008_(InteractionHand.MAIN_HAND, ball);
        BlockPos at = new BlockPos(7352, 64, 2);
        int sent = NetworkHandler.CHANNEL.sentToClient().size();
        // Clicking the top face of the block below puts the ball at `at`.
        click(at.m_7495_(), Direction.UP);
        CompoundTag data = level.m_7702_(at).getPersistentData();
        assertEquals(List.of(5, "Pearls", true), List.of(data.m_128451_("VillagerReplacerBallScale"), data.m_128461_("VillagerReplacerBallName"), data.m_128471_("VillagerReplacerStableWhite")));
        // The held stack is used up by placing.
        assertTrue(dev.m_21205_().m_41619_());
        assertTrue(sentSince(sent).contains(new DragonBallScalePacket(at, 5, "Pearls")));
        level.m_7471_(at, false);

        Issue7CommandsTest.race("human");
        // The grant command supplies the power that lets this human create a Stable set.
        TestHost.command("/dmzdb grant Dev namekian power");
        create("Stable", 1, 11);
        // The set has one ball, so the first position is that ball.
        BlockPos divine = balls().iterator().next();
        CompoundTag tag = level.m_7702_(divine).getPersistentData();
        // The first click by the creator leashes the ball and records the player's UUID on it; the
        // next click places it.
        assertEquals(List.of("Divine Ball leashed. It will follow you."), told(() -> click(divine, Direction.UP)));
        assertEquals(dev.m_20148_(), tag.m_128342_("VillagerReplacerDivineLeash"));
        assertEquals(List.of("Divine Ball placed."), told(() -> click(divine, Direction.UP)));
        // A random owner UUID makes the clicking player not the creator, so the click is refused
        // and no leash tag is left.
        tag.m_128362_("VillagerReplacerBallOwner", java.util.UUID.randomUUID());
        assertEquals(List.of("Only this Divine Ball set's creator can guide it."), told(() -> click(divine, Direction.UP)));
        assertFalse(tag.m_128441_("VillagerReplacerDivineLeash"));
    }

    @Test
    void theRadarSendsThisDimensionsBallsToTheOverlay() throws Exception {
        ServerPlayer dev = dev(7450.5);
        Issue7CommandsTest.race("namekian");
        create("Namekian", 2, 2);
        Set<BlockPos> placed = balls();
        dev.m_150109_().selected = 0;
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("villager_replacer", "omnidimensional_dragon_radar"))));
        int sent = NetworkHandler.CHANNEL.sentToClient().size();
        // Ten ticks give the held radar time to report; the check needs just one packet carrying
        // exactly the set's positions and the overworld id.
        TestHost.tick(10);
        assertTrue(sentSince(sent).stream().anyMatch(p -> p instanceof OmniRadarPacket radar && Set.copyOf(radar.positions()).equals(placed)
                && radar.dimension().equals("minecraft:overworld")));
        // The overlay's positions field, read by reflection, must hold the same positions the
        // packet carried.
        assertEquals(placed, Set.copyOf((List<?>) Issue7CommandsTest.field(OmniRadarOverlay.class, "positions")));

        // The expected nearest distance is truncated to whole blocks, so 12.7 blocks is printed as
        // 12.
        int nearest = placed.stream().mapToInt(p -> (int) Math.sqrt(p.m_123331_(dev.m_20183_()))).min().getAsInt();
        Runnable use = () -> Minecraft.m_91087_().f_91072_.useItem(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND);
        assertEquals(List.of("2 signal(s) detected. Nearest: " + nearest + " blocks away."), told(use));
        TestHost.command("/dmzdb erase Dev");
        // Once the set is erased, using the radar finds nothing in this dimension.
        assertEquals(List.of("No Dragon Ball signals detected in this dimension."), told(use));
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void theRadarDrawsATargetOnThePlayersRightToTheRightOfOneAhead() {
        var me = Minecraft.m_91087_().f_91074_;
        me.m_146922_(0f); // facing south (+z), so west (-x) is on the right
        // One target 30 blocks ahead on +z and one 30 blocks to the west, which is on the player's
        // right.
        OmniRadarOverlay.show("minecraft:overworld", List.of(me.m_20183_().m_7918_(0, 0, 30), me.m_20183_().m_7918_(-30, 0, 0)));
        List<Integer> blips = new ArrayList<>();
        GuiGraphics g = new GuiGraphics() {
            // Collects the x of every draw whose u is 130, in draw order, so the first entry
            // belongs to the ahead target and the second to the west one.
            @Override public void m_280218_(ResourceLocation t, int x, int y, int u, int v, int w, int h) { if (u == 130) blips.add(x); }
        };
        OmniRadarOverlay.render(new RenderGuiOverlayEvent.Pre(new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar")), g));
        // The target on the right must be drawn further right than the one straight ahead.
        assertTrue(blips.get(1) > blips.get(0), blips.toString());
    }
}
