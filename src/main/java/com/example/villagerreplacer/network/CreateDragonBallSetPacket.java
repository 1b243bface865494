/*
 * Carries the settings of a new Dragon Ball set from client to server and builds the set there.
 * The handler queues create on the server thread. create checks the player's race or granted
 * power, and refuses if the player already holds a set or the saved data reports occupied. It then
 * clamps count and scale, charges the player's stats, and records the set both in the player's
 * persistent data and in per-player saved data. Last it places one ball block per star around the
 * player, sends every player in the level each ball's scale and name, and writes the set's pack.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Stats;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.data.PlayerDragonBallPackWriter;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client to server: create the player's own Dragon Ball set as DragonBallCreationScreen describes it.
 * Namekian and God balls take a Namekian; Stable white balls take the granted Namekian power.
 */
public record CreateDragonBallSetPacket(int count, int scale, String type, int wishes, String wishList, String starColor,
                                        String dragonColor, String name, String drain, String effect, String dragon) {
    /**
     * scatter places balls between these two horizontal distances from the player, both ends
     * included.
     */
    private static final int MIN_DISTANCE = 32;
    private static final int MAX_DISTANCE = 160;

    /**
     * Fields go out in the same order decode reads them. Each string limit must equal the one
     * decode reads with.
     */
    public static void encode(CreateDragonBallSetPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.count);
        buf.writeInt(msg.scale);
        buf.m_130072_(msg.type, 16);
        buf.writeInt(msg.wishes);
        buf.m_130072_(msg.wishList, 1024);
        buf.m_130072_(msg.starColor, 16);
        buf.m_130072_(msg.dragonColor, 16);
        buf.m_130072_(msg.name, 40);
        buf.m_130072_(msg.drain, 32);
        buf.m_130072_(msg.effect, 32);
        buf.m_130072_(msg.dragon, 32);
    }

    public static CreateDragonBallSetPacket decode(FriendlyByteBuf buf) {
        return new CreateDragonBallSetPacket(buf.readInt(), buf.readInt(), buf.m_130136_(16), buf.readInt(), buf.m_130136_(1024),
                buf.m_130136_(16), buf.m_130136_(16), buf.m_130136_(40), buf.m_130136_(32), buf.m_130136_(32), buf.m_130136_(32));
    }

    public static void handle(CreateDragonBallSetPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // create touches the level and saved data, so it runs from the queue on the server thread.
        // A packet with no sender does nothing.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) create(player, msg);
        });
        ctx.setPacketHandled(true);
    }

    private static void create(ServerPlayer player, CreateDragonBallSetPacket msg) {
        // A player without DragonMineZ stats gets no set and no message.
        StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);
        if (stats == null) return;
        boolean stable = msg.type.equals("Stable");
        boolean god = msg.type.equals("God");
        // The race is normalized first, so "Namek" and "namekian" both count.
        boolean namekian = VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()).contains("namek");
        // A Stable set needs only the granted power flag, whatever the race. Every other type, God
        // included, needs a Namekian.
        if (stable ? !player.getPersistentData().m_128471_("GrantedNamekianDragonBallPower") : !namekian) {
            player.m_5661_(Component.m_237113_(stable ? "You need the Namekian Dragon Ball power to create Stable Dragon Balls."
                    : "Only Namekians can create " + msg.type + " Dragon Balls."), false);
            return;
        }
        ServerLevel level = player.m_284548_();
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(level, player);
        // A non-empty NamekDragonBallSet tag means the player's own set is active. Otherwise the
        // refusal comes from occupied saved data, and the message re-checks the tag to tell the
        // two apart.
        if (!player.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_() || data.occupied()) {
            player.m_5661_(Component.m_237113_(player.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_()
                    ? "A Dragon Ball set is already active in this world. Only one set can be active per world."
                    : "You already have an active Dragon Ball set."), false);
            return;
        }
        // Count is clamped to 1..7, so 0 gives 1 and 9 gives 7. Scale is clamped to 1..11, and God
        // sets always use 11.
        int count = Math.max(1, Math.min(7, msg.count));
        int scale = god ? 11 : Math.max(1, Math.min(11, msg.scale));
        String name = msg.name.isBlank() ? player.m_7755_().getString() + "'s Dragon Balls" : msg.name.trim();
        // Payment comes only after every check has passed and before anything is placed.
        pay(stats, scale, god);

        String key = NamekDragonBallDimensionData.keyFor(player);
        // The saved data is looked up again by the player's key, with load and the constructor as
        // its factories, and the set is begun for the player's UUID.
        data = level.m_8895_().m_164861_(NamekDragonBallDimensionData::load, NamekDragonBallDimensionData::new, key);
        data.begin(player.m_20148_());
        CompoundTag set = new CompoundTag();
        set.m_128359_("DataKey", key);
        set.m_128359_("Name", name);
        set.m_128359_("Type", msg.type);
        set.m_128405_("Count", count);
        set.m_128405_("Scale", scale);
        set.m_128405_("Wishes", msg.wishes);
        set.m_128359_("WishList", msg.wishList);
        set.m_128359_("StarColor", msg.starColor);
        set.m_128359_("DragonColor", msg.dragonColor);
        set.m_128359_("Drain", msg.drain);
        set.m_128359_("Effect", msg.effect);
        set.m_128359_("Dragon", msg.dragon);
        set.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        // Storing this tag is what makes the player's next request fail the active-set check
        // above.
        player.getPersistentData().m_128365_("NamekDragonBallSet", set);

        List<BlockPos> placed = new ArrayList<>();
        // Star n uses PLAYER_DRAGON_BALLS entry n-1, so a count of 7 reads entries 0 to 6.
        for (int star = 1; star <= count; star++) {
            BlockPos pos = scatter(level, player);
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, ModBlocks.PLAYER_DRAGON_BALLS.get(star - 1).get().m_49966_(), 3);
            BlockEntity be = level.m_7702_(pos);
            if (be != null) {
                // The ball's scale, name, Stable flag and owner are kept on its block entity.
                CompoundTag tag = be.getPersistentData();
                tag.m_128405_("VillagerReplacerBallScale", scale);
                tag.m_128359_("VillagerReplacerBallName", name);
                tag.m_128379_("VillagerReplacerStableWhite", stable);
                tag.m_128362_("VillagerReplacerBallOwner", player.m_20148_());
                be.m_6596_();
            }
            data.record(pos, scale);
            placed.add(pos);
        }
        // Everyone in this level learns the balls' scale, so the scaled renderer draws them at size.
        for (ServerPlayer viewer : level.m_6907_()) {
            for (BlockPos pos : placed) {
                // One packet goes per viewer per ball, so 3 players and 7 balls send 21 packets.
                // Players who join later get none from here.
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new DragonBallScalePacket(pos, scale, name));
            }
        }
        PlayerDragonBallPackWriter.write(player, name, count, scale, level.m_46472_().m_135782_().toString());
        player.m_5661_(Component.m_237113_("Your Dragon Ball set \"" + name + "\" was created: " + count
                + " ball" + (count == 1 ? "" : "s") + " scattered across this world."), false);
    }

    /** Scale x 10% of energy and TP; God balls take 90% of every stat instead. */
    private static void pay(StatsData stats, int scale, boolean god) {
        Stats s = stats.getStats();
        if (god) {
            // God sets divide each listed stat by 10 and leave training points untouched.
            s.setStrength(s.getStrength() / 10);
            s.setStrikePower(s.getStrikePower() / 10);
            s.setResistance(s.getResistance() / 10);
            s.setVitality(s.getVitality() / 10);
            s.setKiPower(s.getKiPower() / 10);
            s.setEnergy(s.getEnergy() / 10);
            return;
        }
        // share is scale times 10%, capped at 1. Scale 3 keeps 70% of energy and TP, and scale 10
        // or 11 keeps none.
        float share = Math.min(1f, scale * 0.1f);
        s.setEnergy(Math.round(s.getEnergy() * (1f - share)));
        stats.getResources().setTrainingPoints(stats.getResources().getTrainingPoints() * (1f - share));
    }

    /** A surface position MIN_DISTANCE to MAX_DISTANCE blocks from the player, in a random direction. */
    private static BlockPos scatter(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        // The bound is MAX_DISTANCE - MIN_DISTANCE + 1 = 129, so distances run from 32 up to 160.
        int distance = MIN_DISTANCE + level.f_46441_.m_188503_(MAX_DISTANCE - MIN_DISTANCE + 1);
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        // The height comes from the motion-blocking heightmap that ignores leaves, so a ball sits
        // on the ground or fluid surface, not in tree tops.
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
