/*
 * Reads and writes a villager's civilization state (job, home position, kingdom, king and standing
 * order) directly in its persistent data, and most accessors treat a null villager as a no-op or a
 * default. initialize derives the job from marker booleans first and from the profession second
 * via fromVanillaProfession, then records a home once; setJob stores a job without deriving it.
 * Jobs and orders are stored by enum name, kingdom and king as UUIDs, and home as an x/y/z
 * compound.
 */
package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Job, home, kingdom, king and order are stored as plain tags in the villager's persistent data.
 */
public final class VillagerCivilizationData {
    /**
     * Changing any key value leaves data already saved under the old key unread.
     */
    public static final String JOB = "dmz_job";
    public static final String HOME = "dmz_home";
    public static final String JOB_INITIALIZED = "dmz_job_initialized";

    public static final String CUSTOM_JOB = "dmz_custom_job";

    public static final String KINGDOM = "dmz_kingdom";

    public static final String KING = "dmz_king";
    public static final String ORDER = "dmz_order";

    private VillagerCivilizationData() {
    }

    public static VillagerJob getJob(Villager villager) {
        // A missing, blank or unrecognised stored job reads as CIVILIAN through VillagerJob.parse.
        return villager == null ? VillagerJob.CIVILIAN : VillagerJob.parse(villager.getPersistentData().m_128461_(JOB));
    }

    /**
     * Stores the job as given (null as CIVILIAN); VillagerCivilizationAI later re-derives it from
     * tags and profession, except KING and ROYAL_GUARD.
     */
    public static void setJob(Villager villager, VillagerJob job) {
        if (villager != null) setJobInternal(villager, job);
    }

    public static void cycleJob(Villager villager) {
        // Does not step to VillagerJob.next(); it re-derives the job through initialize, so
        // repeated calls give the same job unless the tags or profession change.
        initialize(villager);
    }

    public static void initialize(Villager villager) {
        // Babies are left untouched. The marker flags win in the order leader, judge, guard, so a
        // villager flagged both judge and guard becomes JUDGE; the profession decides only when
        // none is set.
        if (villager == null || villager.m_6162_()) return;

        VillagerJob job;
        if (villager.getPersistentData().m_128471_("dmz_village_leader")) job = VillagerJob.LEADER;
        else if (villager.getPersistentData().m_128471_("dmz_village_judge")) job = VillagerJob.JUDGE;
        else if (villager.getPersistentData().m_128471_("dmz_village_guard")) job = VillagerJob.GUARD;
        else job = fromVanillaProfession(villager);

        setJobInternal(villager, job);
        // A home is recorded only the first time, so re-initializing never moves an existing home.
        if (!hasHome(villager)) setHome(villager, villager.m_20183_());
    }

    private static void setJobInternal(Villager villager, VillagerJob job) {
        villager.getPersistentData().m_128359_(JOB, (job == null ? VillagerJob.CIVILIAN : job).name());
        // JOB_INITIALIZED is set by every store, including plain setJob calls.
        villager.getPersistentData().m_128379_(JOB_INITIALIZED, true);
    }

    public static boolean hasHome(Villager villager) {
        // Type 10 is the NBT compound id, so a HOME stored as any other tag type counts as no
        // home.
        return villager != null && villager.getPersistentData().m_128425_(HOME, 10);
    }

    public static BlockPos getHome(Villager villager) {
        // Without a stored home this falls back to the villager's m_20183_ position rather than
        // returning null.
        if (!hasHome(villager)) return villager.m_20183_();
        CompoundTag tag = villager.getPersistentData().m_128469_(HOME);
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }

    public static void setHome(Villager villager, BlockPos pos) {
        if (villager == null || pos == null) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        villager.getPersistentData().m_128365_(HOME, tag);
    }

    public static VillagerJob fromVanillaProfession(Villager villager) {
        if (villager == null) return VillagerJob.CIVILIAN;
        // Vanilla professions are matched by identity first; anything else is looked up by
        // registry id and matched on namespace and path.
        VillagerProfession profession = villager.m_7141_().m_35571_();

        if (profession == VillagerProfession.f_35590_) return VillagerJob.FARMER;
        if (profession == VillagerProfession.f_35592_) return VillagerJob.FLETCHER;
        if (profession == VillagerProfession.f_35594_) return VillagerJob.LIBRARIAN;
        if (profession == VillagerProfession.f_35588_) return VillagerJob.CARTOGRAPHER;
        if (profession == VillagerProfession.f_35586_) return VillagerJob.ARMORER;
        if (profession == VillagerProfession.f_35599_) return VillagerJob.WEAPONSMITH;
        if (profession == VillagerProfession.f_35598_) return VillagerJob.TOOLSMITH;
        if (profession == VillagerProfession.f_35595_) return VillagerJob.MASON;
        if (profession == VillagerProfession.f_35593_) return VillagerJob.LEATHERWORKER;
        if (profession == VillagerProfession.f_35587_) return VillagerJob.BUTCHER;
        if (profession == VillagerProfession.f_35597_) return VillagerJob.SHEPHERD;
        if (profession == VillagerProfession.f_35591_) return VillagerJob.FISHERMAN;
        if (profession == VillagerProfession.f_35589_) return VillagerJob.CLERIC;

        ResourceLocation id = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession);
        if (id != null && "villagersplus".equals(id.m_135827_())) {
            // Inside the villagersplus namespace an unknown path returns CIVILIAN at once, e.g.
            // villagersplus:baker never reaches the later namespace checks.
            return switch (id.m_135815_()) {
                case "miner" -> VillagerJob.MINER;
                case "alchemist" -> VillagerJob.ALCHEMIST;
                case "oceanographer" -> VillagerJob.OCEANOGRAPHER;
                case "occultist" -> VillagerJob.OCCULTIST;
                case "horticulturist" -> VillagerJob.HORTICULTURIST;
                default -> VillagerJob.CIVILIAN;
            };
        }
        if (id != null && "vital_herbs".equals(id.m_135827_()) && "herbologist".equals(id.m_135815_())) {
            return VillagerJob.HERBOLOGIST;
        }
        if (id != null && "chefsdelight".equals(id.m_135827_())) {
            // A chefsdelight id with any other path falls through the remaining checks and ends as
            // CIVILIAN.
            if ("delightchef".equals(id.m_135815_())) return VillagerJob.CHEF;
            if ("delightcook".equals(id.m_135815_())) return VillagerJob.COOK;
        }
        if (id != null && "emergence_luna".equals(id.m_135827_())) {
            if ("profession_lumberjack".equals(id.m_135815_())) return VillagerJob.LUMBERJACK;
            if ("profession_botanist".equals(id.m_135815_())) return VillagerJob.BOTANIST;
        }
        return VillagerJob.CIVILIAN;
    }

    /**
     * Kingdom and king are UUIDs under dmz_kingdom and dmz_king (a missing or non-UUID tag reads
     * as null), the order a name under dmz_order (missing or unknown reads as NONE); a null write
     * removes the kingdom or king and stores NONE for the order.
     */
    public static boolean hasKingdom(Villager villager) {
        return kingdom(villager) != null;
    }

    public static java.util.UUID kingdom(Villager villager) {
        return readUuid(villager, KINGDOM);
    }

    public static void setKingdom(Villager villager, java.util.UUID kingdom) {
        writeUuid(villager, KINGDOM, kingdom);
    }

    public static java.util.UUID king(Villager villager) {
        return readUuid(villager, KING);
    }

    public static void setKing(Villager villager, java.util.UUID king) {
        writeUuid(villager, KING, king);
    }

    public static Order order(Villager villager) {
        if (villager == null) return Order.NONE;
        String name = villager.getPersistentData().m_128461_(ORDER);
        // Matching is exact and case-sensitive, unlike VillagerJob.parse, so a stored "patrol"
        // reads as NONE.
        for (Order order : Order.values()) if (order.name().equals(name)) return order;
        return Order.NONE;
    }

    public static void setOrder(Villager villager, Order order) {
        if (villager != null) villager.getPersistentData().m_128359_(ORDER, (order == null ? Order.NONE : order).name());
    }

    /** A villager without a kingdom founds its own, named by its UUID. */
    public static void ensureKingdom(Villager villager) {
        // A villager that already has a kingdom keeps it, so only the first call has an effect.
        if (villager != null && !hasKingdom(villager)) setKingdom(villager, villager.m_20148_());
    }

    /** False when either has no kingdom. */
    public static boolean sameKingdom(Villager first, Villager second) {
        UUID kingdom = kingdom(first);
        // A null first villager, or a missing kingdom on either side, gives false because kingdom
        // returns null in those cases.
        return kingdom != null && kingdom.equals(kingdom(second));
    }

    private static UUID readUuid(Villager villager, String key) {
        return villager != null && villager.getPersistentData().m_128403_(key) ? villager.getPersistentData().m_128342_(key) : null;
    }

    private static void writeUuid(Villager villager, String key, UUID value) {
        if (villager == null) return;
        if (value == null) villager.getPersistentData().m_128473_(key);
        else villager.getPersistentData().m_128362_(key, value);
    }

    /**
     * Orders are saved by constant name, so renaming or removing a constant makes saved orders
     * read back as NONE.
     */
    public enum Order {
        NONE,
        BUILD_BASE,
        PATROL,
        DEFEND,
        GATHER,
        BUILD_PROJECT,
        FOLLOW_KING
    }
}
