/*
 * Builds the operator-only "dmzdb" command tree and sends each branch to a private handler. The
 * celestial handlers load CelestialBodyData for the level of the command source, write one or two
 * fields, call m_77762_, run CelestialBodyEvents.syncAll for that level and then report back to
 * the source. The player handlers work on the target's persistent-data tags. grant sets flags and
 * awards advancement criteria. erase clears the player's ball records in every server level, plus
 * their tags and inventory. gather moves placed ball blocks and dropped ball items into positions
 * around the target chosen by gatherPosition.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CelestialBodyData;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.DragonBallScalePacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class DmzDragonBallAdminCommands {

    /**
     * Every subcommand hangs under one requires(m_6761_(2)) gate. Brigadier rejects out-of-range
     * numbers before any handler runs, so the handlers do no range checks of their own. The ranges
     * are: gather 1–20, sizes 0.1–100, sun variant 1–10, moon add 0–64, ring variant 1–64, ring
     * amount 0–32 and extra suns 0–5. "celestial_bodys sun add" and "restore celestial_bodys" sit
     * at the top level, not under "config".
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dmzdb")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("erase")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> erase(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("gather")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> gather(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.m_82127_("grant")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82127_("namekian")
                                        .then(Commands.m_82127_("power").executes(ctx -> grant(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), false)))
                                        .then(Commands.m_82127_("blood").executes(ctx -> grant(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), true))))
                                .then(Commands.m_82127_("Namekian")
                                        .then(Commands.m_82127_("Power").executes(ctx -> grant(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), false)))
                                        .then(Commands.m_82127_("Blood").executes(ctx -> grant(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), true))))))
                .then(Commands.m_82127_("config")
                        .then(Commands.m_82127_("celestial_bodys")
                                .then(Commands.m_82127_("sun")
                                        .then(Commands.m_82127_("size")
                                                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.1F, 100F))
                                                        .executes(ctx -> celestialSize(ctx.getSource(), true, FloatArgumentType.getFloat(ctx, "amount")))))
                                        .then(Commands.m_82127_("variant")
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10))
                                                        .executes(ctx -> sunVariant(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"))))))
                                .then(Commands.m_82127_("moon")
                                        .then(Commands.m_82127_("size")
                                                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.1F, 100F))
                                                        .executes(ctx -> celestialSize(ctx.getSource(), false, FloatArgumentType.getFloat(ctx, "amount")))))
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("amount",
                                                                IntegerArgumentType.integer(0, 64))
                                                        .executes(ctx -> moonVariant(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx,
                                                                        "amount"))))))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82127_("ring")
                                                .then(Commands.m_82129_("variant", IntegerArgumentType.integer(1, 64))
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType
                                                                .integer(0, 32)).executes(
                                                                ctx -> rings(ctx.getSource(),
                                                                        IntegerArgumentType
                                                                                .getInteger(ctx, "variant"),
                                                                        IntegerArgumentType
                                                                                .getInteger(ctx, "amount")))))))))
                .then(Commands.m_82127_("celestial_bodys")
                        .then(Commands.m_82127_("sun")
                        .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType
                        .integer(0, 5))
                        .executes(
                                ctx -> extraSuns(ctx.getSource(),
                                        IntegerArgumentType
                                                .getInteger(ctx, "amount")))))))
                .then(Commands.m_82127_("restore")
                        .then(Commands.m_82127_("celestial_bodys")
                                .executes(ctx -> restoreCelestial(ctx.getSource())))));
    }

    /**
     * One handler serves both bodies; the sun flag picks the field. For example, "config
     * celestial_bodys moon size 2.5" sets only moonSize to 2.5, and only in the source's own
     * level.
     */
    private static int celestialSize(CommandSourceStack source, boolean sun, float size)
            throws CommandSyntaxException {
        ServerLevel level = source.m_81372_();
        CelestialBodyData data = CelestialBodyData.get(level);
        if (sun) data.sunSize = size;
        else data.moonSize = size;
        data.m_77762_();
        // syncAll runs after the field write, so the broadcast carries the new value.
        CelestialBodyEvents.syncAll(level);
        source.m_288197_(() -> Component.m_237113_(
                (sun ? "Sun" : "Moon") + " size set to " + size
                        + " in " + level.m_46472_().m_135782_()),
                true);
        return 1;
    }

    /**
     * Reached from "moon add", whose range starts at 0, so moonVariant may be set to 0 here,
     * unlike the sun variant.
     */
    private static int moonVariant(CommandSourceStack source, int variant) {

        ServerLevel level = source.m_81372_();

        CelestialBodyData data = CelestialBodyData.get(level);

        data.moonVariant = variant;
        data.m_77762_();

        CelestialBodyEvents.syncAll(level);

        source.m_288197_(() -> Component.m_237113_(
                "Moon replacement variant set to " + variant
                        + " in "
                        + level.m_46472_().m_135782_()),
                true);

        return 1;

    }

    /**
     * The reply text lists the meaning of each value in pairs. For example, 6 gives a red square
     * sun and 5 a red circle.
     */
    private static int sunVariant(CommandSourceStack source, int variant) {

        ServerLevel level = source.m_81372_();

        CelestialBodyData data = CelestialBodyData.get(level);

        data.sunVariant = variant;
        data.m_77762_();

        CelestialBodyEvents.syncAll(level);

        source.m_288197_(() -> Component.m_237113_(
                "Sun variant set to " + variant
                        + " in "
                        + level.m_46472_().m_135782_()
                        + " (1/2 normal, 3/4 green, 5/6 red, 7/8 blue, 9/10 purple; odd=circle, even=square)"),
                true);

        return 1;

    }

    /**
     * Both ring fields are overwritten together. Running the command twice with amount 3 leaves
     * ringAmount at 3, not 6.
     */
    private static int rings(CommandSourceStack source, int variant, int amount) {

        ServerLevel level = source.m_81372_();

        CelestialBodyData data = CelestialBodyData.get(level);

        data.ringVariant = variant;
        data.ringAmount = amount;
        data.m_77762_();

        CelestialBodyEvents.syncAll(level);

        source.m_288197_(() -> Component.m_237113_(
                "Added " + amount
                        + " celestial ring(s), variant "
                        + variant
                        + ", in "
                        + level.m_46472_().m_135782_()),
                true);

        return 1;

    }

    /**
     * The stored count leaves out the normal sun, so the reply adds one. Amount 3 is reported as
     * "4 suns total", and amount 0 as 1.
     */
    private static int extraSuns(CommandSourceStack source, int amount) {

        ServerLevel level = source.m_81372_();

        CelestialBodyData data = CelestialBodyData.get(level);

        data.extraSuns = amount;
        data.m_77762_();

        CelestialBodyEvents.syncAll(level);

        source.m_288197_(() -> Component.m_237113_(
                "This dimension now has "
                        + (amount + 1)
                        + " suns total."),
                true);

        return 1;

    }

    /**
     * All resetting is left to CelestialBodyData.restore; this handler only syncs the level and
     * reports.
     */
    private static int restoreCelestial(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        CelestialBodyData.get(level).restore();
        CelestialBodyEvents.syncAll(level);
        source.m_288197_(() -> Component.m_237113_("Restored the sun, moon, rings, and celestial replacements in " + level.m_46472_().m_135782_()), true);
        return 1;
    }

    /**
     * The blood flag picks the branch, and there is no check here on the target's current race.
     * The race is read through VillagerCharacterData.playerRace when the command runs.
     */
    private static int grant(CommandSourceStack source, ServerPlayer target, boolean blood) {
        if (blood) {
            target.getPersistentData().m_128379_("GrantedNamekianBlood", true);
            // The base race is stored raw. The two messages below use a copy with underscores
            // turned into spaces, so "a_b" is shown as "a b".
            target.getPersistentData().m_128359_("GrantedNamekianBloodBaseRace", VillagerCharacterData.playerRace(target));
            award(target, "unmerciful", "obtained_namekian_blood");
            String race = VillagerCharacterData.playerRace(target).replace('_', ' ');
            source.m_288197_(() -> Component.m_237113_("Granted Namekian blood to " + target.m_36316_().getName() + ". Their offspring will inherit 50% Namekian and 50% " + race + " genetics."), true);
            target.m_5661_(Component.m_237113_("You were granted Namekian blood. Your offspring will be half Namekian and half " + race + "."), false);
        } else {
            target.getPersistentData().m_128379_("GrantedNamekianDragonBallPower", true);
            award(target, "power_of_a_namekian", "granted_namekian_power");
            source.m_288197_(() -> Component.m_237113_("Granted Namekian Dragon Ball creation power to " + target.m_36316_().getName() + "."), true);
            target.m_5661_(Component.m_237113_("You were granted Namekian Power and may create Stable White Dragon Balls."), false);
        }
        return 1;
    }

    /**
     * The advancement is looked up as villager_replacer:<id>. If none is loaded under that id,
     * nothing is awarded and no error is raised.
     */
    private static void award(ServerPlayer player, String id, String criterion) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", id));
        if (advancement != null) player.m_8960_().m_135988_(advancement, criterion);
    }

    /**
     * The set's data key is taken from the active set's DataKey, then from the retired set's, and
     * falls back to the default name when both are blank. The key is read into a local before the
     * tags that hold it are removed at the end.
     */
    private static int erase(CommandSourceStack source, ServerPlayer target) {
        CompoundTag active = target.getPersistentData().m_128469_("NamekDragonBallSet");
        CompoundTag retired = target.getPersistentData().m_128469_("RetiredNamekDragonBallSet");
        String key = active.m_128461_("DataKey");
        if (key.isBlank()) key = retired.m_128461_("DataKey");
        int removed = 0;
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            String dataKey = key.isBlank() ? "villager_replacer_namek_dragon_balls" : key;
            // Each server level is queried under the same key. Placed balls are erased only where
            // that level's data reports the target's UUID as owner, and removed adds up the counts
            // it returns.
            NamekDragonBallDimensionData data = level.m_8895_().m_164861_(
                    NamekDragonBallDimensionData::load,
                    NamekDragonBallDimensionData::new,
                    dataKey);
            if (data.ownedBy(target.m_20148_())) removed += data.erasePlacedBalls(level);
        }
        // The inventory and all four tags are cleared even when no placed balls were found, so the
        // target can always start a new set afterwards.
        clearInventory(target);
        target.getPersistentData().m_128473_("NamekDragonBallSet");
        target.getPersistentData().m_128473_("RetiredNamekDragonBallSet");
        target.getPersistentData().m_128473_("NamekDragonBallRespawnAt");
        target.getPersistentData().m_128473_("NamekDragonBallsRevoked");
        // A final copy of the counter is needed because the lambda below cannot capture removed,
        // which the loop changes.
        int removedCount = removed;
        source.m_288197_(() -> Component.m_237113_("Erased " + target.m_36316_().getName() + "'s Dragon Ball set (" + removedCount + " placed balls removed). They may create a new set."), true);
        target.m_5661_(Component.m_237113_("An operator erased your personal Dragon Ball set. You may create a new one."), false);
        return 1;
    }

    /**
     * This works in the target's level, not the source's. Placed balls are filled first and
     * dropped items second, both numbered from one running index, so no two balls get the same
     * gatherPosition slot.
     */
    private static int gather(CommandSourceStack source, ServerPlayer target, int amount) {
        ServerLevel level = target.m_284548_();
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(level, target);
        ArrayList<BlockPos> placed = new ArrayList<>();
        for (long packed : data.positions()) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Positions in unloaded chunks trigger a chunk load first, with block x and z shifted
            // right by 4 to get chunk coordinates. For example, x = -17 gives chunk -2.
            if (!level.m_46805_(pos)) level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            // String.matches needs the whole path to match, so only suffixes 1 to 7 pass;
            // "player_dragon_ball_10" is skipped. Stale positions whose block is now something
            // else are dropped here.
            if (id != null && id.m_135827_().equals("villager_replacer") && id.m_135815_().matches("player_dragon_ball_[1-7]")) placed.add(pos);
        }
        ArrayList<ItemEntity> moving = new ArrayList<>();
        // Dropped items count only when their registry id matches and their
        // VillagerReplacerBallOwner UUID equals the target's. Items without that tag are ignored.
        for (Entity raw : level.m_8583_()) {
            if (raw instanceof ItemEntity item) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_());
                if (id != null && id.m_135827_().equals("villager_replacer")
                        && id.m_135815_().matches("player_dragon_ball_[1-7]")
                        && item.getPersistentData().m_128403_("VillagerReplacerBallOwner")
                        && item.getPersistentData().m_128342_("VillagerReplacerBallOwner").equals(target.m_20148_())) moving.add(item);
            }
        }
        int available = placed.size() + moving.size();
        // The request fails as a whole, with nothing moved and a return of 0, when it exceeds the
        // total. For example, 3 placed balls plus 1 item cannot fill a request for 5.
        if (amount > available) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " only has " + available + " active Dragon Ball" + (available == 1 ? "" : "s") + " in this world; cannot gather " + amount + "."));
            return 0;
        }

        int gathered = 0;
        for (BlockPos oldPos : placed) {
            if (gathered >= amount) break;
            BlockPos destination = gatherPosition(level, target, gathered);
            BlockState state = level.m_8055_(oldPos);
            BlockEntity oldBe = level.m_7702_(oldPos);
            // The block state and a copy of the block entity's data are read before the old
            // position is changed, so the ball's stored data, such as its name, can travel with
            // it. A missing block entity gives an empty tag.
            CompoundTag saved = oldBe == null ? new CompoundTag() : oldBe.getPersistentData().m_6426_();
            level.m_7471_(oldPos, false);
            level.m_46597_(destination, state);
            BlockEntity newBe = level.m_7702_(destination);
            // The copied data is merged only if the new block made a block entity; otherwise the
            // ball moves without it.
            if (newBe != null) { newBe.getPersistentData().m_128391_(saved); newBe.m_6596_(); level.m_7260_(destination, state, state, 3); }
            // The stored position list is updated so that later gather and erase calls find the
            // ball at its new place.
            data.move(oldPos, destination);
            // Every player in the level gets the new position, its scale from the data and the
            // saved ball name.
            for (ServerPlayer viewer : level.m_6907_()) NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new DragonBallScalePacket(destination, data.scaleAt(destination), saved.m_128461_("VillagerReplacerBallName")));
            gathered++;
        }
        // Items carry on the running index. For example, with 3 placed balls and amount 4, the
        // first item takes index 3 and the rest stay put.
        for (ItemEntity item : moving) {
            if (gathered >= amount) break;
            BlockPos destination = gatherPosition(level, target, gathered);
            // Adding 0.5 puts the item at the center of its destination block.
            item.m_6034_(destination.m_123341_() + 0.5, destination.m_123342_() + 0.5, destination.m_123343_() + 0.5);
            item.m_20334_(0.0, 0.0, 0.0);
            item.f_19864_ = true;
            gathered++;
        }
        int count = gathered;
        source.m_288197_(() -> Component.m_237113_("Gathered " + count + " of " + target.m_36316_().getName() + "'s Dragon Balls; the remaining " + (available - count) + " were left in place."), true);
        target.m_5661_(Component.m_237113_(count + " of your Dragon Balls were gathered nearby by an operator."), false);
        // Once the availability check has passed, count always equals amount.
        return count;
    }

    // Spreads balls in rings of six around the player, stepping up until a replaceable block is found.
    private static BlockPos gatherPosition(ServerLevel level, ServerPlayer target, int index) {
        double angle = (Math.PI * 2.0) * index / Math.max(6, index + 1);
        int radius = 5 + (index / 6) * 4;
        int x = target.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int z = target.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        BlockPos candidate = new BlockPos(x, target.m_20183_().m_123342_(), z);
        // Heights from the target's y up to y+7 are tried in order, and the first block whose
        // state passes m_247087_ wins. If none passes, y+8 is returned without a check.
        for (int dy = 0; dy < 8; dy++) {
            if (level.m_8055_(candidate.m_6630_(dy)).m_247087_()) return candidate.m_6630_(dy);
        }
        return candidate.m_6630_(8);
    }

    private static void clearInventory(ServerPlayer player) {
        // Both containers are scanned slot by slot, and each matching stack is swapped for
        // ItemStack.f_41583_.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) if (isNamekBall(player.m_150109_().m_8020_(slot))) player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        for (int slot = 0; slot < player.m_36327_().m_6643_(); slot++) if (isNamekBall(player.m_36327_().m_8020_(slot))) player.m_36327_().m_6836_(slot, ItemStack.f_41583_);
    }

    private static boolean isNamekBall(ItemStack stack) {
        // Unlike the checks in gather, this one looks only at the path, so "dball1_namek" to
        // "dball7_namek" match in any namespace.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135815_().matches("dball[1-7]_namek");
    }
}
