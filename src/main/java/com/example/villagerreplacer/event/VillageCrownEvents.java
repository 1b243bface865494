/*
 * Ties a crown item to a dying village leader and then hands it on through succession. A leader's
 * death drops a single crown tagged with the leader's UUID; a player who picks one up is marked as
 * a crown owner; and every 40 ticks each crown lying in the world is either fought over by nearby
 * princes or claimed by a villager close to it, who is made king of their kingdom.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageCrownEvents {
    private static final String DROPPED = "dmz_village_crown_dropped";

    @SubscribeEvent
    public static void dropLeaderCrown(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Villager leader) || leader.m_9236_().f_46443_) return;
        // The DROPPED flag stops a second crown from being dropped if a death event fires again
        // for the same leader.
        if (!leader.getPersistentData().m_128471_("dmz_village_leader") || leader.getPersistentData().m_128471_(DROPPED)) return;
        leader.getPersistentData().m_128379_(DROPPED, true);
        ItemStack crown = new ItemStack(Items.f_42476_);
        crown.m_41714_(Component.m_237113_("Village Crown"));
        // The UUID tag is what isCrown checks; without it the item is just an ordinary item of
        // that type.
        crown.m_41784_().m_128362_("VillageLeader", leader.m_20148_());
        crown.m_41784_().m_128359_("display_name", leader.m_7755_().getString() + "'s Crown");
        // The crown spawns 0.45 blocks above the leader's feet.
        ItemEntity item = new ItemEntity(leader.m_9236_(), leader.m_20185_(), leader.m_20186_() + .45D, leader.m_20189_(), crown);
        item.m_32060_();
        leader.m_9236_().m_7967_(item);
    }

    @SubscribeEvent
    public static void playerClaimsCrown(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isCrown(event.getItem().m_32055_())) return;
        // The ownership flag is set on any pickup of a tagged crown and nothing here clears it;
        // the event is not canceled, so the pickup itself goes ahead.
        player.getPersistentData().m_128379_("dmz_owns_village_crown", true);
        if (event.getItem().m_32055_().m_41783_() != null && event.getItem().m_32055_().m_41783_().m_128403_("VillageLeader")) {
            player.getPersistentData().m_128362_("dmz_claimed_village_leader", event.getItem().m_32055_().m_41783_().m_128342_("VillageLeader"));
        }
        player.m_213846_(Component.m_237113_("You claimed the Village Crown. NPC appearance, clothes, forms, and techniques are now editable through their menus."));
    }

    @SubscribeEvent
    public static void successionTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46467_() % 40L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof ItemEntity crown) || !isCrown(crown.m_32055_())) continue;
            // Heirs are alive adult princes inside the crown's bounding box grown by 256 blocks on
            // each side.
            List<Villager> heirs = level.m_6443_(Villager.class, crown.m_20191_().m_82400_(256), v -> v.m_6084_() && !v.m_6162_() && VillagerRoyaltyData.isPrince(v));
            // Several princes near the crown fight each other before anyone may claim it.
            if (heirs.size() > 1) {
                // Princes form a ring where each targets the next and the last wraps to the first,
                // e.g. A, B, C give A→B, B→C, C→A; each also gets the duel flag and combat AI.
                for (int i = 0; i < heirs.size(); i++) {
                    Villager heir = heirs.get(i);
                    Villager rival = heirs.get((i + 1) % heirs.size());
                    heir.getPersistentData().m_128379_("dmz_succession_duel", true);
                    VillagerCombatAI.install(heir);
                    heir.m_6710_(rival);
                }
                // The crown stays on the ground, so the duel is refreshed every 40 ticks until at
                // most one prince is left.
                continue;
            }
            // A lone prince is the claimant wherever he is in range; with no prince, the first
            // alive adult villager that is not a judge within 2.5 blocks of the crown's box is
            // chosen.
            Villager claimant = !heirs.isEmpty() ? heirs.get(0) : level.m_6443_(Villager.class, crown.m_20191_().m_82400_(2.5), v -> v.m_6084_() && !v.m_6162_() && VillagerCivilizationData.getJob(v) != VillagerJob.JUDGE).stream().findFirst().orElse(null);
            // The squared-distance limit of 9 means 3 blocks, so a distant prince must walk over;
            // one 10 blocks away gives 100 > 9 and is skipped for now.
            if (claimant == null || claimant.m_20280_(crown) > 9D) continue;
            VillagerRoyaltyData.makeKing(level, claimant, VillagerCivilizationData.kingdom(claimant));
            claimant.getPersistentData().m_128473_("dmz_succession_duel");
            // The crown is discarded so it cannot crown a second villager.
            crown.m_146870_();
        }
    }

    /**
     * Only the one item type carrying a VillageLeader UUID tag counts here, which is narrower than
     * the crown test used for protection.
     */
    private static boolean isCrown(ItemStack stack) {
        return stack.m_150930_(Items.f_42476_) && stack.m_41783_() != null && stack.m_41783_().m_128403_("VillageLeader");
    }

    private VillageCrownEvents() {}
}
