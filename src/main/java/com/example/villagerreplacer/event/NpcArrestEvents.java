package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.NpcNotorietyData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A player's arrest and trial, kept in the player's persistent data: ARREST (held where caught),
 * COURT (at the court's player marker, charged and sentenced), then EXECUTE for the gravest
 * record; START holds the game time each stage began.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcArrestEvents {
    private static final String STAGE = "dmz_trial_stage";
    private static final String START = "dmz_trial_start";
    private static final String JUDGE = "dmz_trial_judge";
    private static final String GUARD = "dmz_trial_guard";
    private static final String DOCK_X = "dmz_trial_dock_x";
    private static final String DOCK_Y = "dmz_trial_dock_y";
    private static final String DOCK_Z = "dmz_trial_dock_z";
    /**
     * Notoriety at which guards may kill on sight; a sentence that reaches it ends at the beacon.
     */
    private static final int GRAVEST = 50;

    private NpcArrestEvents() {}

    /**
     * The judge and guard are the nearest tagged villagers within 64 blocks of the arrester; a
     * village without a judge is judged by the arrester. A player already on trial is ignored.
     */
    public static void beginSubdual(ServerPlayer criminal, Villager arrester) {
        if (criminal == null || arrester == null || !criminal.m_6084_()) return;
        CompoundTag data = criminal.getPersistentData();
        if (data.m_128441_(STAGE)) return;
        ServerLevel level = criminal.m_284548_();
        Villager judge = nearest(level, arrester, "dmz_village_judge", null);
        // Without a judge the arrester presides. The guard search excludes the judge so one
        // villager never holds both roles.
        if (judge == null) judge = arrester;
        Villager guard = nearest(level, arrester, "dmz_village_guard", judge);
        long now = level.m_46467_();
        data.m_128359_(STAGE, "ARREST");
        // START is rounded down to a multiple of 10 so stage ages line up with the 10-tick passes.
        data.m_128356_(START, now - now % 10);
        data.m_128362_(JUDGE, judge.m_20148_());
        if (guard != null) data.m_128362_(GUARD, guard.m_20148_());
        // Until a court is found, the dock is where the player was caught.
        setDock(data, criminal.m_20183_());
        standDown(level, criminal);
        say(level, arrester, criminal, "You are under arrest for " + NpcCrimeData.summary(criminal) + "! Come quietly.", ChatFormatting.RED);
    }

    /** Clears notoriety, crimes and any trial, and every villager drops the player as target. */
    public static void releaseAndForgive(ServerPlayer player) {
        NpcNotorietyData.clear(player);
        NpcCrimeData.clear(player);
        ServerLevel level = player.m_284548_();
        end(level, player);
        for (Entity entity : level.m_8583_()) if (entity instanceof Villager v && v.m_5448_() == player) v.m_6710_(null);
    }

    /** Runs every 10 game ticks, so stage ages move in steps of 10. */
    @SubscribeEvent
    public static void level(TickEvent.LevelTickEvent e) {
        // Only the END phase on the server, at game times divisible by 10.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || level.m_46467_() % 10 != 0) return;
        // A copy, because an execution kills a player while the list is walked.
        for (ServerPlayer player : List.copyOf(level.m_6907_())) if (player.getPersistentData().m_128441_(STAGE)) tickTrial(level, player);
    }

    /**
     * A dead player or a lost judge ends the trial without a sentence; while it lasts no
     * villager within 32 blocks keeps the player as target, and the player is held at the dock.
     */
    private static void tickTrial(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        String stage = data.m_128461_(STAGE);
        // Either is null when its key is missing or its UUID no longer resolves to a villager in
        // this level.
        Villager judge = resolve(level, data, JUDGE), guard = resolve(level, data, GUARD);
        // A missing guard does not end the trial; only the player and the judge must be alive.
        if (!player.m_6084_() || judge == null || !judge.m_6084_()) { end(level, player); return; }
        // Ages are multiples of 10, so the exact checks at 40 and 100 below fire once each. A
        // check at a non-multiple would never fire.
        long age = level.m_46467_() - data.m_128454_(START);
        standDown(level, player);
        hold(player, data);
        // After 40 ticks held where caught, the player is taken to the court with the judge and
        // guard; without a court the trial is held on the spot and the officials walk over.
        if (stage.equals("ARREST")) {
            if (age < 40) return;
            CourtSavedData.Court court = CourtStructureEvents.nearest(level, player.m_20183_());
            bring(level, player, judge, guard, court);
            next(level, data, "COURT");
            say(level, judge, player, "Take your place before the court. " + player.m_7755_().getString() + " will answer for their crimes.", ChatFormatting.GOLD);
            return;
        }
        if (stage.equals("COURT")) {
            // In COURT the charges are read at 40 ticks and the sentence is given at 100.
            if (age == 40) say(level, judge, player, player.m_7755_().getString() + ", you stand accused of " + NpcCrimeData.summary(player) + ".", ChatFormatting.YELLOW);
            if (age == 100) sentence(level, player, judge);
            return;
        }
        // The beacon falls 60 ticks after the death sentence.
        if (stage.equals("EXECUTE") && age >= 60) {
            String name = player.m_7755_().getString();
            end(level, player);
            log(level, name + " was executed at the court beacon.");
            // The name is read and the trial ended before the execution kills the player.
            CourtBeaconExecutionEvents.execute(player);
        }
    }

    /**
     * Each crime recorded since the last sentence adds 1 notoriety, at least 1 in all; a total at
     * or above GRAVEST is punished by death, anything lower frees the player with the record kept.
     */
    private static void sentence(ServerLevel level, ServerPlayer player, Villager judge) {
        String name = player.m_7755_().getString(), charges = NpcCrimeData.summary(player);
        // UNSENTENCED is cleared before notoriety is added, so a later trial counts only newer
        // crimes.
        int crimes = player.getPersistentData().m_128451_(NpcCrimeData.UNSENTENCED);
        player.getPersistentData().m_128473_(NpcCrimeData.UNSENTENCED);
        NpcNotorietyData.add(player, Math.max(1, crimes), "sentenced by the village court for " + charges);
        int notoriety = NpcNotorietyData.get(player);
        // Notoriety 48 plus 3 crimes gives 51, a death sentence. With 0 crimes, 1 is still added.
        if (notoriety >= GRAVEST) {
            say(level, judge, player, "Your record is the gravest this court has seen. The sentence is death.", ChatFormatting.DARK_RED);
            log(level, name + " was sentenced to death by the village court for " + charges + ".");
            // The trial is not ended here; tickTrial ends it when the beacon falls.
            next(level, player.getPersistentData(), "EXECUTE");
            return;
        }
        say(level, judge, player, "You are sentenced to notoriety " + NpcNotorietyData.display(notoriety) + ". Go, and the village will remember you.", ChatFormatting.GOLD);
        log(level, name + " was tried by the village court for " + charges + " and sentenced.");
        end(level, player);
    }

    private static void bring(ServerLevel level, ServerPlayer player, Villager judge, Villager guard, CourtSavedData.Court court) {
        if (court == null) {
            judge.m_21573_().m_5624_(player, 1.0);
            if (guard != null) guard.m_21573_().m_5624_(player, 1.0);
            return;
        }
        BlockPos dock = court.marker("player"), bench = court.marker("judge"), post = court.marker("guard1");
        if (dock != null) {
            setDock(player.getPersistentData(), dock);
            // The dock stores block coordinates, and the player is placed at the centre of that
            // block.
            player.m_6021_(dock.m_123341_() + .5, dock.m_123342_(), dock.m_123343_() + .5);
        }
        // Keyed by the player's UUID, so the end of this trial returns exactly these villagers.
        if (bench != null) CourtNpcTeleport.move(judge, bench, player.m_20148_());
        // A guard with no guard1 marker stays where it is.
        if (guard != null && post != null) CourtNpcTeleport.move(guard, post, player.m_20148_());
    }

    /**
     * Teleports only when the player is more than 2 blocks (squared 4) from the dock, so a player
     * standing in it is not moved every pass.
     */
    private static void hold(ServerPlayer player, CompoundTag data) {
        if (!data.m_128441_(DOCK_X)) return;
        // x and z are centred on the block, while y is the block's own height.
        double x = data.m_128451_(DOCK_X) + .5, y = data.m_128451_(DOCK_Y), z = data.m_128451_(DOCK_Z) + .5;
        if (player.m_20275_(x, y, z) > 4) player.m_6021_(x, y, z);
    }

    private static void standDown(ServerLevel level, ServerPlayer player) {
        // Targets are cleared only within 32 blocks of the player.
        for (Villager v : level.m_6443_(Villager.class, player.m_20191_().m_82400_(32), v -> v.m_5448_() == player)) v.m_6710_(null);
    }

    private static void setDock(CompoundTag data, BlockPos pos) {
        data.m_128405_(DOCK_X, pos.m_123341_());
        data.m_128405_(DOCK_Y, pos.m_123342_());
        data.m_128405_(DOCK_Z, pos.m_123343_());
    }

    private static void next(ServerLevel level, CompoundTag data, String stage) {
        data.m_128359_(STAGE, stage);
        // This is only called during a 10-tick pass, so START stays a multiple of 10 like the
        // rounded arrest start.
        data.m_128356_(START, level.m_46467_());
    }

    /** Returns the court villagers of this trial to where they stood and removes the trial keys. */
    private static void end(ServerLevel level, ServerPlayer player) {
        CourtNpcTeleport.restore(level, player.m_20148_());
        CompoundTag data = player.getPersistentData();
        // Every trial key is removed, so beginSubdual accepts the player again.
        for (String key : new String[]{STAGE, START, JUDGE, GUARD, DOCK_X, DOCK_Y, DOCK_Z}) data.m_128473_(key);
    }

    private static Villager nearest(ServerLevel level, Villager from, String marker, Villager except) {
        // Dead villagers and the excluded one are skipped, and the closest by squared distance to
        // the arrester wins.
        return level.m_6443_(Villager.class, from.m_20191_().m_82400_(64), v -> v != except && v.m_6084_() && v.getPersistentData().m_128471_(marker))
                .stream().min(Comparator.comparingDouble(from::m_20280_)).orElse(null);
    }

    private static Villager resolve(ServerLevel level, CompoundTag data, String key) {
        if (!data.m_128403_(key)) return null;
        Entity e = level.m_8791_(data.m_128342_(key));
        return e instanceof Villager v ? v : null;
    }

    /** Every player in the level gets the line in their Agora log. */
    private static void log(ServerLevel level, String line) {
        // Only players in this level receive the line.
        for (ServerPlayer p : level.m_6907_()) NpcReputationAndAgoraEvents.appendLog(p, line);
    }

    /**
     * The accused always hears the court; others only within 32 blocks (squared 1024) of the
     * speaker.
     */
    private static void say(ServerLevel level, Villager speaker, ServerPlayer accused, String text, ChatFormatting color) {
        Component line = Component.m_237113_(speaker.m_7755_().getString() + ": " + text).m_130940_(color);
        for (ServerPlayer p : level.m_6907_()) if (p == accused || p.m_20280_(speaker) < 1024) p.m_213846_(line);
    }
}
