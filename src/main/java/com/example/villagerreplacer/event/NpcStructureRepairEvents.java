/*
 * Lets villagers rebuild a nearby structure block's saved template, one block per placement, on
 * the server. Each villager checks once per second and only after its cooldown in persistent data
 * has passed. It finds a load-mode structure block, loads that block's template, and chooses the
 * closest position whose world state needs repair. It walks there, and only when close does it
 * place the state, swing and start the cooldown.
 */
package com.example.villagerreplacer.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcStructureRepairEvents {
    /**
     * Half-width of the search box on x and z, while y spans -8 to 8, so findMarker may test 49 ×
     * 49 × 17 = 40,817 positions per search.
     */
    private static final int SEARCH_RADIUS = 24;
    /**
     * Added to the level time after each placement, so at least 30 of those ticks pass before this
     * villager may place again.
     */
    private static final int REPAIR_DELAY = 30;
    private static final String NEXT_REPAIR = "dmz_next_structure_repair";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || villager.m_9236_().f_46443_ || villager.m_5803_() || villager.m_5448_() != null || !(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Each villager checks once per second, offset by its entity id to spread the work.
        if (villager.f_19797_ % 20 != Math.floorMod(villager.m_19879_(), 20)) {
            return;
        }
        if (level.m_46467_() < villager.getPersistentData().m_128454_(NEXT_REPAIR)) {
            return;
        }

        // Only the first load-mode marker found is used; if it fails the m_59901_ check, the tick
        // ends even when another marker lies farther along the scan.
        StructureBlockEntity marker = findMarker(level, villager.m_20183_());
        if (marker == null || !marker.m_59901_()) {
            return;
        }

        ResourceLocation id = ResourceLocation.m_135820_(marker.m_59900_());
        if (id == null) {
            return;
        }
        StructureTemplate template = level.m_215082_().m_230407_(id).orElse(null);
        if (template == null) {
            return;
        }

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74377_(marker.m_59905_())
                .m_74379_(marker.m_59906_());
        BlockPos origin = marker.m_58899_().m_121955_(marker.m_59902_());

        // Queries the template once per registered block and merges the results, keeps those
        // needsRepair accepts, and picks the one nearest the villager by squared distance to the
        // block's horizontal centre.
        StructureTemplate.StructureBlockInfo missing = ForgeRegistries.BLOCKS.getValues().stream()
                .flatMap(block -> template.m_74603_(origin, settings, block).stream())
                .filter(info -> needsRepair(level, info))
                .min((a, b) -> Double.compare(
                        villager.m_20275_(a.f_74675_().m_123341_() + 0.5D, a.f_74675_().m_123342_(), a.f_74675_().m_123343_() + 0.5D),
                        villager.m_20275_(b.f_74675_().m_123341_() + 0.5D, b.f_74675_().m_123342_(), b.f_74675_().m_123343_() + 0.5D)
                ))
                .orElse(null);
        if (missing == null) {
            return;
        }

        villager.getPersistentData().m_128359_("dmz_current_task", "Repairing " + marker.m_59895_());
        double distance = villager.m_20275_(missing.f_74675_().m_123341_() + 0.5D, missing.f_74675_().m_123342_(), missing.f_74675_().m_123343_() + 0.5D);
        // 9.0 is a squared distance, so placement happens only within three blocks; farther away
        // the villager walks at 0.85 and no cooldown is set, so it retries at its next one-second
        // slot.
        if (distance > 9.0D) {
            villager.m_21573_().m_26519_(missing.f_74675_().m_123341_() + 0.5D, missing.f_74675_().m_123342_(), missing.f_74675_().m_123343_() + 0.5D, 0.85D);
            return;
        }

        level.m_7731_(missing.f_74675_(), missing.f_74676_(), 3);
        villager.m_6674_(InteractionHand.MAIN_HAND);
        villager.getPersistentData().m_128356_(NEXT_REPAIR, level.m_46467_() + REPAIR_DELAY);
    }

    /**
     * Scans x, then z, then y and returns the first match in that order, not the nearest; null
     * when no load-mode structure block is in range.
     */
    private static StructureBlockEntity findMarker(ServerLevel level, BlockPos center) {
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) {
            for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) {
                for (int y = -8; y <= 8; y++) {
                    BlockEntity blockEntity = level.m_7702_(center.m_7918_(x, y, z));
                    if (blockEntity instanceof StructureBlockEntity marker && marker.m_59908_() == StructureMode.LOAD) {
                        return marker;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Differing blocks that pass neither m_60795_ nor m_247087_ are left in place, so a villager
     * never overwrites them.
     */
    private static boolean needsRepair(ServerLevel level, StructureTemplate.StructureBlockInfo info) {
        BlockState current = level.m_8055_(info.f_74675_());
        return !current.equals(info.f_74676_()) && (current.m_60795_() || current.m_247087_());
    }

    private NpcStructureRepairEvents() {}
}
