/*
 * When the Vital Herbs mod is loaded, adult villagers with one of five jobs pick up nearby dropped
 * Vital Herbs items that suit their job. Every 10 game ticks, a server level tick walks all
 * entities and keeps only villagers whose job qualifies. For each qualifying villager, as much of
 * each accepted stack as fits is moved into its inventory. The drop is then shrunk or removed and
 * a task label is recorded. The tag and registry checks are also public as standalone tests for
 * blocks and items.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional bridge to the Vital Herbs mod. When it is loaded, villagers with
 * herb, mining and remedy jobs pick up nearby Vital Herbs items that fit their job.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VitalHerbsProfessionCompatEvents {
    private static final TagKey<Item> HERBS =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("vital_herbs", "herbs"));
    private static final TagKey<Block> CROPS =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("vital_herbs", "vital_herbs_crop"));

    private VitalHerbsProfessionCompatEvents() {}

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Runs only at the end of a server level tick and only every 10 game ticks. The mod check
        // keeps this inert when Vital Herbs is absent.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !ModList.get().isLoaded("vital_herbs") || level.m_46467_() % 10L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager) || !villager.m_6084_() || villager.m_6162_()) continue;
            VillagerJob job = VillagerCivilizationData.getJob(villager);
            if (!handlesVitalResources(job)) continue;
            // Collects drops whose box overlaps the villager's box grown by 2.5 blocks each way;
            // empty stacks are skipped.
            for (ItemEntity drop : level.m_6443_(ItemEntity.class, villager.m_20191_().m_82400_(2.5D),
                    e -> e.m_6084_() && !e.m_32055_().m_41619_())) {
                ItemStack stack = drop.m_32055_();
                if (!accepts(job, stack)) continue;
                // A copy is offered so the drop's own stack changes only by the amount taken.
                // Example: 10 items with room for 6 leaves a remainder of 4, so 6 are taken and
                // the drop keeps 4.
                ItemStack remainder = villager.m_35311_().m_19173_(stack.m_41777_());
                int taken = stack.m_41613_() - remainder.m_41613_();
                if (taken <= 0) continue;
                stack.m_41774_(taken);
                // An emptied drop is discarded; otherwise the shrunk stack is set back on the
                // entity.
                if (stack.m_41619_()) drop.m_146870_(); else drop.m_32045_(stack);
                villager.getPersistentData().m_128359_("dmz_current_task", workLabel(job));
            }
        }
    }

    /** True if the block is in the Vital Herbs crop tag. */
    public static boolean isHerbCrop(BlockState state) { return state != null && state.m_204336_(CROPS); }

    /**
     * Rules are checked in order. Only vital_herbs items qualify. Herbologists and horticulturists
     * take herb-tagged items and seeds. Miners take only the listed minerals and return early, so
     * a miner refuses a tea. Alchemists, doctors and herbologists take medicinal items.
     */
    public static boolean accepts(VillagerJob job, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !"vital_herbs".equals(key.m_135827_())) return false;
        String path = key.m_135815_();
        if ((job == VillagerJob.HERBOLOGIST || job == VillagerJob.HORTICULTURIST)
                && (stack.m_204117_(HERBS) || path.endsWith("_seeds"))) return true;
        if (job == VillagerJob.MINER) return path.contains("aura_crystal") || path.equals("blue_ice_shard")
                || path.equals("polished_shell") || path.startsWith("green_slate");
        return (job == VillagerJob.ALCHEMIST || job == VillagerJob.DOCTOR || job == VillagerJob.HERBOLOGIST)
                && medicinal(path);
    }

    /**
     * Only the two aura crystal ore blocks in the vital_herbs namespace count.
     */
    public static boolean isVitalOre(BlockState state) {
        if (state == null) return false;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && "vital_herbs".equals(key.m_135827_())
                && (key.m_135815_().equals("aura_crystal_ore") || key.m_135815_().equals("deepslate_aura_crystal_ore"));
    }

    /**
     * Substring matches on the item path, plus two exact names.
     */
    private static boolean medicinal(String path) {
        return path.contains("tea") || path.contains("cream") || path.contains("oil") || path.contains("concoction")
                || path.contains("pills") || path.contains("salve") || path.contains("chew") || path.contains("gummy")
                || path.equals("larval_sap") || path.equals("soul_dust");
    }

    /**
     * These are the same five jobs that accepts can return true for, so other villagers skip the
     * item search.
     */
    private static boolean handlesVitalResources(VillagerJob job) {
        return job == VillagerJob.HERBOLOGIST || job == VillagerJob.HORTICULTURIST || job == VillagerJob.MINER
                || job == VillagerJob.ALCHEMIST || job == VillagerJob.DOCTOR;
    }

    /**
     * Herbologists and horticulturists get the herbs label, even when a herbologist picks up a
     * remedy.
     */
    private static String workLabel(VillagerJob job) {
        return job == VillagerJob.MINER ? "Collecting valuable minerals" : job == VillagerJob.ALCHEMIST || job == VillagerJob.DOCTOR
                ? "Collecting remedies" : "Collecting valuable herbs";
    }
}
