/*
 * Stores seventeen integer combat stats for a villager in its persistent data tag, one int per
 * key, plus a flag marking that first-time setup has run. initializeRandom fills the stats once:
 * it either derives them from four older stat keys or rolls them with a seed built from m_20148_'s
 * bits, using a range picked by job first and combat role second. get reads the stats back and
 * first migrates the older keys when the m_128441_ check on STRENGTH fails. set writes the stats,
 * and both get and set keep every value within 0..9999.
 */
package com.example.villagerreplacer.data;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerStatsData {
    public static final String STRENGTH = "dmz_stat_strength";
    public static final String STRIKE_POWER = "dmz_stat_strike_power";
    public static final String RESISTANCE = "dmz_stat_resistance";
    public static final String VITALITY = "dmz_stat_vitality";
    public static final String KI_POWER = "dmz_stat_ki_power";
    public static final String ENERGY = "dmz_stat_energy";
    public static final String SPEED = "dmz_stat_speed";
    public static final String DEXTERITY = "dmz_stat_dexterity";
    public static final String ACCURACY = "dmz_stat_accuracy";
    public static final String EVASION = "dmz_stat_evasion";
    public static final String CRIT = "dmz_stat_crit";
    public static final String CRIT_DAMAGE = "dmz_stat_crit_damage";
    public static final String WILLPOWER = "dmz_stat_willpower";
    public static final String FLIGHT = "dmz_stat_flight";
    public static final String KI_CONTROL = "dmz_stat_ki_control";
    public static final String KI_DAMAGE = "dmz_stat_ki_damage";
    public static final String KI_DEFENSE = "dmz_stat_ki_defense";
    /**
     * Marks that initializeRandom has already written stats, so a later call leaves them alone.
     */
    public static final String RANDOMIZED = "dmz_stats_randomized";

    /**
     * Fills any stat that has no stored value, and every Values slot that defaults has no older
     * stat to derive from.
     */
    private static final int DEFAULT = 5;
    /**
     * Upper bound used by clamp and read; the lower bound is always 0.
     */
    private static final int MAX = 9999;

    private VillagerStatsData() {}

    /**
     * The components are positional, so the constructor calls in defaults, get and
     * initializeRandom depend on this exact order.
     */
    public record Values(int strength,
                         int strikePower,
                         int resistance,
                         int vitality,
                         int kiPower,
                         int energy,
                         int speed,
                         int dexterity,
                         int accuracy,
                         int evasion,
                         int crit,
                         int critDamage,
                         int willpower,
                         int flight,
                         int kiControl,
                         int kiDamage,
                         int kiDefense) {
        /**
         * Returns a new record with each field bounded to 0..MAX, for example -3 becomes 0 and
         * 12000 becomes 9999.
         */
        public Values clamp() {
            return new Values(clamp(strength), clamp(strikePower), clamp(resistance), clamp(vitality),
                    clamp(kiPower), clamp(energy), clamp(speed), clamp(dexterity), clamp(accuracy),
                    clamp(evasion), clamp(crit), clamp(critDamage), clamp(willpower), clamp(flight),
                    clamp(kiControl), clamp(kiDamage), clamp(kiDefense));
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(MAX, value));
        }

        /**
         * Once values are clamped, the sum is at most 17 × 9999 = 169983, which fits in an int.
         */
        public int total() {
            return strength + strikePower + resistance + vitality + kiPower + energy + speed
                    + dexterity + accuracy + evasion + crit + critDamage + willpower + flight
                    + kiControl + kiDamage + kiDefense;
        }
    }

    /**
     * Returns true only when it wrote stats. It returns false for a null villager, or when
     * m_128471_(RANDOMIZED) or m_128441_(STRENGTH) shows setup already happened.
     */
    public static boolean initializeRandom(Villager villager) {
        if (villager == null) {
            return false;
        }
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128471_(RANDOMIZED) || tag.m_128441_(STRENGTH)) {
            return false;
        }
        // The strength value feeds strength and strikePower, mind feeds energy, dexterity feeds
        // speed and dexterity, and willpower feeds willpower. For example, a tag holding only
        // dmz_strength = 20 gives 20, 20, and 5 for everything else.
        if (tag.m_128441_("dmz_strength") || tag.m_128441_("dmz_dexterity") || tag.m_128441_("dmz_willpower") || tag.m_128441_("dmz_mind")) {
            // Legacy NPCs get stable useful values derived from their old stats, not fresh rolls.
            Values migrated = defaults(
                    tag.m_128441_("dmz_strength") ? tag.m_128451_("dmz_strength") : DEFAULT,
                    tag.m_128441_("dmz_dexterity") ? tag.m_128451_("dmz_dexterity") : DEFAULT,
                    tag.m_128441_("dmz_willpower") ? tag.m_128451_("dmz_willpower") : DEFAULT,
                    tag.m_128441_("dmz_mind") ? tag.m_128451_("dmz_mind") : DEFAULT);
            set(villager, migrated);
            tag.m_128379_(RANDOMIZED, true);
            return true;
        }

        // The seed depends only on m_20148_'s bits, so the same villager rolls identical stats
        // whenever this branch runs. The rotation of 17 differs from the 23 used in
        // VillagerTrainingData.seed.
        long seed = villager.m_20148_().getMostSignificantBits() ^ Long.rotateLeft(villager.m_20148_().getLeastSignificantBits(), 17);
        Random random = new Random(seed);
        int min = 1;
        int max = 4;
        VillagerCombatType role = VillagerCombatData.getType(villager);
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        // Job is checked before combat role, so a KING with the WARRIOR role rolls 12..22. Any
        // villager matching no branch keeps the 1..4 range.
        if (job == VillagerJob.KING || job == VillagerJob.LEADER || job == VillagerJob.JUDGE) {
            min = 12;
            max = 22;
        } else if (job == VillagerJob.ROYAL_GUARD) {
            min = 10;
            max = 18;
        } else if (role == VillagerCombatType.GUARD) {
            min = 4;
            max = 8;
        } else if (role == VillagerCombatType.WARRIOR) {
            min = 6;
            max = 12;
        } else if (role == VillagerCombatType.SUPPORT) {
            min = 3;
            max = 7;
        } else if (role == VillagerCombatType.THUG) {
            min = 4;
            max = 10;
        }
        // The seventeen rolls come from one Random in field order, so reordering them changes
        // every villager's stats.
        Values rolled = new Values(
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max), roll(random, min, max), roll(random, min, max), roll(random, min, max),
                roll(random, min, max));
        set(villager, rolled);
        tag.m_128379_(RANDOMIZED, true);
        return true;
    }

    /**
     * The range is inclusive at both ends: min 4 and max 8 give nextInt(5), which yields 4..8.
     */
    private static int roll(Random random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The result is never below 1, so all-zero stats still give a battle power of 1.
     */
    public static int battlePower(Values values) {
        return Math.max(1, values.total());
    }

    /**
     * When the STRENGTH check fails, this writes migrated stats into the tag as a side effect.
     * RANDOMIZED is not set here, but a later initializeRandom still returns false because
     * STRENGTH now exists.
     */
    public static Values get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        if (!tag.m_128441_(STRENGTH)) {
            Values migrated = defaults(
                    tag.m_128441_("dmz_strength") ? tag.m_128451_("dmz_strength") : DEFAULT,
                    tag.m_128441_("dmz_dexterity") ? tag.m_128451_("dmz_dexterity") : DEFAULT,
                    tag.m_128441_("dmz_willpower") ? tag.m_128451_("dmz_willpower") : DEFAULT,
                    tag.m_128441_("dmz_mind") ? tag.m_128451_("dmz_mind") : DEFAULT);
            set(villager, migrated);
        }
        return new Values(read(tag, STRENGTH), read(tag, STRIKE_POWER), read(tag, RESISTANCE), read(tag, VITALITY),
                read(tag, KI_POWER), read(tag, ENERGY), read(tag, SPEED), read(tag, DEXTERITY), read(tag, ACCURACY),
                read(tag, EVASION), read(tag, CRIT), read(tag, CRIT_DAMAGE), read(tag, WILLPOWER),
                read(tag, FLIGHT), read(tag, KI_CONTROL), read(tag, KI_DAMAGE), read(tag, KI_DEFENSE)).clamp();
    }

    public static void set(Villager villager, Values values) {
        // Clamping before the writes means out-of-range input is stored already bounded.
        Values v = values.clamp();
        CompoundTag tag = villager.getPersistentData();
        tag.m_128405_(STRENGTH, v.strength());
        tag.m_128405_(STRIKE_POWER, v.strikePower());
        tag.m_128405_(RESISTANCE, v.resistance());
        tag.m_128405_(VITALITY, v.vitality());
        tag.m_128405_(KI_POWER, v.kiPower());
        tag.m_128405_(ENERGY, v.energy());
        tag.m_128405_(SPEED, v.speed());
        tag.m_128405_(DEXTERITY, v.dexterity());
        tag.m_128405_(ACCURACY, v.accuracy());
        tag.m_128405_(EVASION, v.evasion());
        tag.m_128405_(CRIT, v.crit());
        tag.m_128405_(CRIT_DAMAGE, v.critDamage());
        tag.m_128405_(WILLPOWER, v.willpower());
        tag.m_128405_(FLIGHT, v.flight());
        tag.m_128405_(KI_CONTROL, v.kiControl());
        tag.m_128405_(KI_DAMAGE, v.kiDamage());
        tag.m_128405_(KI_DEFENSE, v.kiDefense());
    }

    /**
     * The mapping is strength to slots 1–2, mind to slot 6, dexterity to slots 7–8 and willpower
     * to slot 13; the other 11 slots get DEFAULT. Nothing is clamped here, so callers pass the
     * result through set.
     */
    private static Values defaults(int strength, int dexterity, int willpower, int mind) {
        return new Values(strength, strength, DEFAULT, DEFAULT, DEFAULT, mind,
                dexterity, dexterity, DEFAULT, DEFAULT, DEFAULT, DEFAULT,
                willpower, DEFAULT, DEFAULT, DEFAULT, DEFAULT);
    }

    /**
     * An absent key reads as DEFAULT (5); otherwise the stored value is bounded to 0..MAX.
     */
    private static int read(CompoundTag tag, String key) {
        return Math.max(0, Math.min(MAX, tag.m_128441_(key) ? tag.m_128451_(key) : DEFAULT));
    }
}
