/*
 * Keeps villagers from fighting a player who holds a crown. An attack on such a player from a
 * villager is canceled and that villager's target, last attacker and path are cleared, and every
 * 10 player ticks villagers within 96 blocks targeting the player are reset the same way. The
 * public hasCrown check tries the ownership flag, then the player's inventory lists, then Curios
 * slots.
 */
package com.example.villagerreplacer.event;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class VillageCrownProtectionEvents {
    @SubscribeEvent
    public static void stopVillagerAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !hasCrown(player)) return;
        // Only attacks whose source entity is a villager are canceled; other attackers are
        // unaffected.
        if (event.getSource().m_7639_() instanceof Villager villager) {
            event.setCanceled(true); villager.m_6710_(null); villager.m_6703_(null); villager.m_21573_().m_26573_();
        }
    }

    @SubscribeEvent
    public static void clearTargets(TickEvent.PlayerTickEvent event) {
        // Runs on the server at the end of every tenth player tick, counted by the player's own
        // tick count.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 10 != 0 || !hasCrown(player)) return;
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(96), m -> m instanceof Villager && m.m_5448_() == player)) {
            mob.m_6710_(null); mob.m_6703_(null); mob.m_21573_().m_26573_();
        }
    }

    public static boolean hasCrown(ServerPlayer player) {
        // The flag set on pickup makes this true even after the crown has been dropped or lost.
        if (player.getPersistentData().m_128471_("dmz_owns_village_crown")) return true;
        // Each of the three inventory stack lists is scanned in turn, and the first crown found
        // ends the search.
        for (ItemStack stack : player.m_150109_().f_35975_) if (isCrown(stack)) return true;
        for (ItemStack stack : player.m_150109_().f_35974_) if (isCrown(stack)) return true;
        for (ItemStack stack : player.m_150109_().f_35976_) if (isCrown(stack)) return true;
        return curiosHasCrown(player);
    }

    private static boolean isCrown(ItemStack stack) {
        // Null and empty stacks never count as crowns.
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41783_() != null && stack.m_41783_().m_128403_("VillageLeader")) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Beyond the VillageLeader tag, any item whose registry path contains "crown", ignoring
        // case, counts as a crown even without the tag.
        return id != null && id.m_135815_().toLowerCase(Locale.ROOT).contains("crown");
    }

    // Curios is accessed through reflection and only when the mod is loaded.
    @SuppressWarnings("unchecked")
    private static boolean curiosHasCrown(ServerPlayer player) {
        if (!ModList.get().isLoaded("curios")) return false;
        // Any exception or error anywhere in the reflective chain is swallowed and treated as no
        // crown.
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object optional = lazy.getClass().getMethod("resolve").invoke(lazy);
            Object handler = ((Optional<Object>) optional).orElse(null);
            if (handler == null) return false;
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            for (Object slotHandler : ((Map<String, Object>) curios).values()) {
                Object stacks = slotHandler.getClass().getMethod("getStacks").invoke(slotHandler);
                int slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                // Each slot handler's stacks are read by index up to its slot count, returning
                // true at the first crown.
                for (int i = 0; i < slots; i++) if (isCrown((ItemStack) stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i))) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private VillageCrownProtectionEvents() {}
}
