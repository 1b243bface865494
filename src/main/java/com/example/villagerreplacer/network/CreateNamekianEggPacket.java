/*
 * Client-to-server request that makes offspring for the sending player, choosing the kind from the
 * player's race and the requested mode. encode and decode move the four fields in the same order,
 * and handle queues create, which sends the request to a Saibamen, Bio-Android, Frost Demon,
 * custom-race or Namekian egg branch. The villager-spawning branches tag each child in persistent
 * data with the player's UUID and give it a copy of the player's stats. The Namekian branch
 * instead places an egg block whose block entity holds the child's appearance. The Namekian and
 * custom-race branches share one cooldown stored in the player's persistent data.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Stats;
import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * childAmount matters only to the Bio-Android branch, and offspringMode only to the Saibamen and
 * custom-race branches; appearance is read only by the Namekian branch.
 */
public record CreateNamekianEggPacket(String childName, CompoundTag appearance, String offspringMode, int childAmount) {
    /**
     * Key in the player's persistent data holding the time value before which no further Namekian
     * egg or custom-race child may be made.
     */
    private static final String COOLDOWN = "dmz_namekian_egg_cooldown";
    private static final long COOLDOWN_TICKS = 6000L;
    /**
     * Holds the last counted number of live Cell Juniors; it is rewritten from a world scan on
     * each request, so the scan, not this stored value, is what limits creation.
     */
    private static final String BIO_CHILD_COUNT = "dmz_bioandroid_child_count";

    public static void encode(CreateNamekianEggPacket msg, FriendlyByteBuf buf) {
        // A null name or mode is sent as an empty string, and childAmount is clamped to 1..10
        // before sending; the 32 and 16 length limits must match those in decode, which reads the
        // fields in this same order.
        buf.m_130072_(msg.childName == null ? "" : msg.childName, 32);
        buf.m_130079_(msg.appearance);
        buf.m_130072_(msg.offspringMode == null ? "" : msg.offspringMode, 16);
        buf.m_130130_(Math.max(1, Math.min(10, msg.childAmount)));
    }

    public static CreateNamekianEggPacket decode(FriendlyByteBuf buf) {
        String childName = buf.m_130136_(32);
        CompoundTag tag = buf.m_130260_();
        // decode does not clamp childAmount, so the branch that uses it clamps again on the
        // server; a missing appearance tag becomes an empty one, so create never sees null.
        return new CreateNamekianEggPacket(childName, tag == null ? new CompoundTag() : tag, buf.m_130136_(16), buf.m_130242_());
    }

    public static void handle(CreateNamekianEggPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // create runs as queued work because it changes world and player state; getSender is read
        // inside the task and checked for null there.
        context.enqueueWork(() -> create(context.getSender(), msg));
        context.setPacketHandled(true);
    }

    private static void create(ServerPlayer player, CreateNamekianEggPacket msg) {
        if (player == null) return;
        // Branch order matters: Saibamen mode wins only for a race containing "saib", Bio-Android
        // and Frost Demon races never reach the custom-profile lookup, and an enabled breeding
        // profile is used before the Namekian check, even for a Namekian race.
        if ("saibamen".equalsIgnoreCase(msg.offspringMode()) && playerRace(player).contains("saib")) { createSaibamen(player); return; }
        if (isBioAndroid(player)) { createBioAndroidChild(player, msg); return; }
        if (isFrostDemon(player)) { createFrostDemonChild(player, msg); return; }
        String playerRace = playerRace(player);
        NpcRaceConfig.Profile custom = NpcRaceConfig.profile(playerRace);
        if (custom != null && custom.enabled && custom.breedingEnabled) { createCustomRaceChild(player, msg, playerRace, custom); return; }
        if (!isNamekian(player)) { player.m_5661_(Component.m_237113_("Only a Namekian player can create this egg. Your DMZ race was not recognized as Namekian."), true); return; }
        // The cooldown is checked before the room check, so a player who is still waiting gets
        // that message first; the egg goes into the block space at the player's own position.
        long now = player.m_284548_().m_46467_();
        long ready = player.getPersistentData().m_128454_(COOLDOWN);
        if (now < ready) { player.m_5661_(Component.m_237113_("You must wait before creating another Namekian egg."), true); return; }
        BlockPos pos = player.m_20183_();
        if (!player.m_284548_().m_8055_(pos).m_247087_()) { player.m_5661_(Component.m_237113_("There is no room directly beneath you for the egg."), true); return; }

        // The child starts from a default male Namekian character, and the client appearance is
        // loaded from a copy; any failure while loading leaves the defaults. Race is set again
        // after loading so the appearance tag cannot change it, and sanitize runs last on the
        // merged result.
        com.dragonminez.common.stats.character.Character child = VillagerCharacterData.createForRace("namekian", "male");
        try { child.load(msg.appearance.m_6426_()); } catch (Throwable ignored) {}
        child.setRace("namekian");
        VillagerCharacterData.sanitize(child);
        player.m_284548_().m_7731_(pos, ModBlocks.NAMEKIAN_EGG.get().m_49966_(), 3);
        BlockEntity blockEntity = player.m_284548_().m_7702_(pos);
        // Cost, cooldown and the lift of the player happen only once the egg block entity is
        // confirmed; the player is moved up one block so they are not left inside the new egg.
        if (blockEntity instanceof NamekianEggBlockEntity egg) {
            egg.configure(msg.childName, child.save(), player.m_20148_(), player.m_36316_().getName());
            player.m_6021_(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
            player.getPersistentData().m_128356_(COOLDOWN, now + COOLDOWN_TICKS);
            payNamekianStatCost(player);
            player.m_5661_(Component.m_237113_("A Namekian egg has been created. It will hatch in one minute."), true);
            return;
        }
        // No egg block entity was found at the position, so the placed block is removed and
        // nothing is charged or started.
        player.m_284548_().m_7471_(pos, false);
    }

    /**
     * Cuts each of the six stats through reduce; if their total then reaches zero or below,
     * m_6074_ is called on the player.
     */
    private static void payNamekianStatCost(ServerPlayer player) {
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            Stats values = stats.getStats();
            values.setStrength(reduce(values.getStrength()));
            values.setStrikePower(reduce(values.getStrikePower()));
            values.setResistance(reduce(values.getResistance()));
            values.setVitality(reduce(values.getVitality()));
            values.setKiPower(reduce(values.getKiPower()));
            values.setEnergy(reduce(values.getEnergy()));
            if (values.getTotalStats() <= 0) player.m_6074_();
        });
    }

    /**
     * Floors 95 percent of a positive value: 100 gives 95, 19 gives 18 (from 18.05), and 1 gives
     * 0, so small stats fall to zero; zero and negatives return 0.
     */
    private static int reduce(int value) { return value <= 0 ? 0 : Math.max(0, (int) Math.floor(value * 0.95D)); }

    private static void createBioAndroidChild(ServerPlayer player, CreateNamekianEggPacket msg) {
        // The count comes from live villagers in the world, so a Cell Junior that dies frees a
        // slot. Example: with 7 existing and 5 requested, amount becomes 10 - 7 = 3, costing 300
        // TP; with 10 existing, amount is 0 and the skill check is never reached.
        int count = currentCellJuniorCount(player);
        player.getPersistentData().m_128405_(BIO_CHILD_COUNT, count);
        int amount = Math.max(1, Math.min(10, msg.childAmount()));
        amount = Math.min(amount, 10 - count);
        if (amount <= 0) { player.m_5661_(Component.m_237113_("You already created the maximum of 10 Cell Juniors."), true); return; }
        if (!hasBreedingKiSkills(player)) { player.m_5661_(Component.m_237113_("Cell Junior creation requires Ki Control, Ki Manipulation, and Ki Infusion."), true); return; }
        final int requested = amount;
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            // TP is checked before any spawn and taken only after all children exist; if the
            // capability is absent the lambda never runs and nothing is created or reported.
            float cost = 100f * requested;
            if (stats.getResources().getTrainingPoints() < cost) { player.m_5661_(Component.m_237113_("Creating " + requested + " Cell Juniors costs " + (int) cost + " TP."), true); return; }
            for (int i = 0; i < requested; i++) spawnCopiedChild(player, msg, "bioandroid", msg.childName().isBlank() ? "Cell Junior" : msg.childName(), stats);
            stats.getResources().removeTrainingPoints(cost);
            player.getPersistentData().m_128405_(BIO_CHILD_COUNT, count + requested);
            player.m_5661_(Component.m_237113_(requested + " Cell Junior(s) created (" + (count + requested) + "/10)."), true);
        });
    }

    /**
     * Consumes one item from a held stack carrying the seeds tag, then spawns numbered children
     * through spawnCopiedChild with race saibaman; the packet's own fields are not used here.
     */
    private static void createSaibamen(ServerPlayer player) {
        ItemStack seeds = player.m_21205_();
        if (seeds.m_41619_() || !seeds.m_204117_(ItemTags.f_279581_)) { player.m_5661_(Component.m_237113_("Hold seeds in your main hand to grow Saibamen."), true); return; }
        seeds.m_41774_(1);
        int amount = 5 + player.m_217043_().m_188503_(2);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            for (int i = 0; i < amount; i++) {
                CreateNamekianEggPacket child = new CreateNamekianEggPacket("Saibaman " + (i + 1), new CompoundTag(), "magical", 1);
                spawnCopiedChild(player, child, "saibaman", "Saibaman " + (i + 1), stats);
            }
        });
        player.m_5661_(Component.m_237113_(amount + " Saibamen sprouted and will follow and defend you."), true);
    }

    /**
     * Unlike the Bio-Android branch, there is no count limit or TP cost: one held item is consumed
     * per child, and the item is matched only by its registry path containing "flesh".
     */
    private static void createFrostDemonChild(ServerPlayer player, CreateNamekianEggPacket msg) {
        if (!hasBreedingKiSkills(player)) { player.m_5661_(Component.m_237113_("Frost Demon offspring requires Ki Control, Ki Manipulation, and Ki Infusion."), true); return; }
        ItemStack held = player.m_21205_();
        String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).m_135815_();
        if (held.m_41619_() || !itemId.contains("flesh")) { player.m_5661_(Component.m_237113_("Hold flesh in your main hand to create the child."), true); return; }
        held.m_41774_(1);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> spawnCopiedChild(player, msg, "frostdemon", msg.childName().isBlank() ? "Frost Demon Child" : msg.childName(), stats));
    }

    /**
     * Builds one villager as a follower of the player: the parent, follow and squad owner UUIDs
     * are all the player's, and Saibamen also get the army owner tag that GroupActionPacket checks
     * before a promote. Stats and skills are copied from the player's data at this moment, and the
     * entity is added to the level only after every tag is set.
     */
    private static void spawnCopiedChild(ServerPlayer player, CreateNamekianEggPacket msg, String race, String name, StatsData stats) {
        Villager child = EntityType.f_20492_.m_20615_(player.m_284548_());
        if (child == null) return;
        child.m_6863_(true);
        child.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        child.m_6593_(Component.m_237113_(name));
        child.getPersistentData().m_128359_("dmz_race", race);
        child.getPersistentData().m_128362_("dmz_child_parent", player.m_20148_());
        child.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
        child.getPersistentData().m_128362_("dmz_squad_owner", player.m_20148_());
        child.getPersistentData().m_128379_("dmz_following", true);
        child.getPersistentData().m_128379_("dmz_combat_child", true);
        if ("saibaman".equals(race)) {
            child.getPersistentData().m_128362_("dmz_army_owner", player.m_20148_());
            child.getPersistentData().m_128379_("dmz_army_recruited", true);
            child.getPersistentData().m_128359_("dmz_group_name", "Saibamen");
        }
        VillagerCharacterData.recordPlayerParent(child, player);
        // A Cell Junior is saved with a fixed blue juvenile look, while the parent's current
        // appearance is kept as a separate tag alongside it.
        if ("bioandroid".equals(race)) {
            com.dragonminez.common.stats.character.Character juvenile = VillagerCharacterData.createForRace("bioandroid", "male");
            juvenile.setBodyColor("#3278FF");
            juvenile.setBodyColor2("#62C8FF");
            juvenile.setBodyColor3("#2149B8");
            juvenile.setAuraColor("#4AA8FF");
            VillagerCharacterData.save(child, juvenile);
            child.getPersistentData().m_128365_("dmz_cell_junior_adult_appearance", stats.getCharacter().save().m_6426_());
        }
        Stats characterStats = stats.getStats();
        // Values are filled from the six player stats: the seventh and eighth slots reuse strike
        // power, later slots reuse ki power and resistance, and the rest get 5.
        // createCustomRaceChild uses this same mapping.
        VillagerStatsData.set(child, new VillagerStatsData.Values(characterStats.getStrength(), characterStats.getStrikePower(), characterStats.getResistance(), characterStats.getVitality(), characterStats.getKiPower(), characterStats.getEnergy(), characterStats.getStrikePower(), characterStats.getStrikePower(), 5, 5, 5, 5, characterStats.getKiPower(), 5, characterStats.getKiPower(), characterStats.getKiPower(), characterStats.getResistance()));
        // Only skills listed in NpcSkillCatalog are copied, so a player skill that is not in the
        // catalog is skipped; the catalog entry supplies the name, power, ki and cooldown.
        for (NpcSkillCatalog.Entry entry : NpcSkillCatalog.all()) if (stats.getSkills().hasSkill(entry.id())) VillagerTrainingData.addSkill(child, new VillagerTrainingData.Skill(entry.id(), entry.name(), entry.description(), entry.power(), entry.ki(), entry.cooldown()));
        player.m_284548_().m_7967_(child);
    }

    private static boolean hasBreedingKiSkills(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(stats ->
            hasAny(stats, "kicontrol", "ki_control") && hasAny(stats, "kimanipulation", "ki_manipulation") && hasAny(stats, "ki_infusion", "kiinfusion")
        ).orElse(false);
    }

    private static boolean hasAny(StatsData stats, String... ids) {
        // Each breeding skill is accepted under either spelling, and it counts if it is owned or
        // if its level is above zero.
        for (String id : ids) if (stats.getSkills().hasSkill(id) || stats.getSkills().getSkillLevel(id) > 0) return true;
        return false;
    }

    private static int currentCellJuniorCount(ServerPlayer player) {
        int count = 0;
        // Scans every entity in every level the server returns, counting live villagers whose
        // parent UUID is this player and whose race normalizes to bioandroid. Custom-race children
        // share the parent tag but are excluded by race. The result is capped at 10.
        for (var level : player.f_8924_.m_129785_()) for (Entity entity : level.m_8583_()) {
            if (entity instanceof Villager villager && villager.m_6084_() && villager.getPersistentData().m_128403_("dmz_child_parent")
                    && player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_child_parent"))
                    && "bioandroid".equals(VillagerCharacterData.normalizeRace(villager.getPersistentData().m_128461_("dmz_race")))) count++;
        }
        return Math.min(10, count);
    }

    private static void createCustomRaceChild(ServerPlayer player, CreateNamekianEggPacket msg, String race, NpcRaceConfig.Profile profile) {
        // The same cooldown as the Namekian egg, so children are not spawned without end.
        long now = player.m_284548_().m_46467_();
        if (now < player.getPersistentData().m_128454_(COOLDOWN)) { player.m_5661_(Component.m_237113_("You must wait before creating another child."), true); return; }
        // Unlike the Namekian egg, no skill, item or stat cost applies here; the child is a
        // villager spawned at once at the player's position.
        Villager child = EntityType.f_20492_.m_20615_(player.m_284548_()); if (child == null) return; child.m_6863_(true); child.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0f); child.m_6593_(Component.m_237113_(msg.childName().isBlank() ? "Alien Child" : msg.childName())); child.getPersistentData().m_128359_("dmz_race", race);
        // Only egg, magical or gender (in any case) are kept, lowercased; anything else, including
        // saibamen or an empty mode, falls back to the profile's breedingMode. For example "EGG"
        // stores egg, while "" stores the profile value.
        String requested = msg.offspringMode(); String mode = "egg".equalsIgnoreCase(requested) || "magical".equalsIgnoreCase(requested) || "gender".equalsIgnoreCase(requested) ? requested.toLowerCase() : profile.breedingMode();
        child.getPersistentData().m_128359_("dmz_custom_offspring_mode", mode); child.getPersistentData().m_128362_("dmz_child_parent", player.m_20148_()); VillagerCharacterData.recordPlayerParent(child, player);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> { Stats s=stats.getStats(); VillagerStatsData.set(child,new VillagerStatsData.Values(s.getStrength(),s.getStrikePower(),s.getResistance(),s.getVitality(),s.getKiPower(),s.getEnergy(),s.getStrikePower(),s.getStrikePower(),5,5,5,5,s.getKiPower(),5,s.getKiPower(),s.getKiPower(),s.getResistance())); });
        // The cooldown is set even when the stats capability was absent and no stats were copied.
        player.getPersistentData().m_128356_(COOLDOWN, now + COOLDOWN_TICKS); player.m_284548_().m_7967_(child); player.m_5661_(Component.m_237113_("Your " + mode + "-born custom-race child has arrived."), true);
    }

    public static boolean isNamekian(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(stats ->
            isNamekianRace(stats.getCharacter().getRaceName())
        ).orElse(false);
    }

    /**
     * Any normalized race containing "namek" counts, so "namekian" and "namek" match, and so would
     * a longer name that contains it.
     */
    private static boolean isNamekianRace(String race) {
        if (race == null) return false;
        String normalized = VillagerCharacterData.normalizeRace(race);
        return "namekian".equals(normalized)
                || "namek".equals(normalized)
                || normalized.contains("namek");
    }

    private static boolean isBioAndroid(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(stats -> {
            String race = VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName());
            return race.contains("bioandroid") || race.equals("bio_android") || race.equals("bio android");
        }).orElse(false);
    }

    private static boolean isFrostDemon(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE).map(stats -> {
            String race = VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName());
            return race.contains("frostdemon") || race.equals("frost_demon") || race.equals("frost demon");
        }).orElse(false);
    }

    private static String playerRace(ServerPlayer player) {
        // Returns an empty string when the stats capability is absent, so race checks such as the
        // "saib" test in create fail rather than throw.
        return player.getCapability(StatsCapability.INSTANCE).map(s -> VillagerCharacterData.normalizeRace(s.getCharacter().getRaceName())).orElse("");
    }
}
