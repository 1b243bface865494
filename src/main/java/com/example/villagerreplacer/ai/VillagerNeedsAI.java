/*
 * Keeps per-villager need values and a timed eating session in the villager's persistent data,
 * driven by repeated calls to tick. Each tick first advances the eating session, then recounts
 * food and rewrites the food, danger, health, sleep and need entries. tickEating opens a session
 * by recording the slot, an end time and the previous main-hand item, then puts one item in hand.
 * finishEating closes it by consuming the item if it is still edible and restoring the hand. The
 * three EATING keys are the only state the two methods share.
 */
package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCharacterData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;

/** Tracks villager needs in persistent data and lets villagers eat food from their inventory. */
public final class VillagerNeedsAI {
    /**
     * Keys shared by tickEating and finishEating; the presence of EATING_UNTIL alone marks a
     * session as open.
     */
    private static final String EATING_SLOT = "dmz_eating_slot";
    private static final String EATING_UNTIL = "dmz_eating_until";
    private static final String PREVIOUS_HAND = "dmz_eating_previous_hand";

    private VillagerNeedsAI() {}

    public static void tick(ServerLevel level, Villager villager) {
        var data = villager.getPersistentData();
        // Eating is handled before counting, so an item consumed by finishEating this tick is
        // already missing from the stock below.
        tickEating(level, villager);
        int food = 0;
        // Sums stack counts, not slots: slots of 3 and 5 edible items give 8. Counting uses
        // isFood, not canEat, so the race rule does not affect it.
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            var stack = villager.m_35311_().m_8020_(i);
            if (isFood(stack)) food += stack.m_41613_();
        }
        data.m_128405_("dmz_ai_food_stock", food);
        boolean danger = villager.m_5448_() != null && villager.m_5448_().m_6084_();
        data.m_128379_("dmz_ai_in_danger", danger);
        // The divisor is floored at 1 so a zero maximum cannot divide by zero; 15 out of 20 rounds
        // to 75.
        data.m_128405_("dmz_ai_health_pct", Math.round(villager.m_21223_() / Math.max(1f, villager.m_21233_()) * 100f));
        // Time is reduced modulo 24000, and the night window is 12500 to 23500 inclusive; 36000
        // maps to 12000, which is not night.
        long time = level.m_46468_() % 24000L;
        boolean night = time >= 12500L && time <= 23500L;
        data.m_128379_("dmz_ai_should_sleep", night && !danger);
        data.m_128405_("dmz_ai_need_sleep", night ? 80 : 0);
        data.m_128405_("dmz_ai_need_safety", danger ? 100 : 0);
        // No food gives 100, then the value drops by one per item: 1 gives 19, 5 gives 15, and 20
        // or more gives 0.
        data.m_128405_("dmz_ai_need_food", food == 0 ? 100 : Math.max(0, 20 - food));
    }

    private static boolean isFood(ItemStack stack) { return !stack.m_41619_() && stack.getFoodProperties(null) != null; }

    // Namekians only drink water bottles; everyone else eats regular food.
    private static boolean canEat(Villager villager, ItemStack stack) { return "namekian".equals(VillagerCharacterData.displayRace(villager)) ? stack.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(stack) == Potions.f_43599_ : isFood(stack); }

    /** Starts eating the first edible inventory item and finishes once its use time has passed or a target appears. */
    private static void tickEating(ServerLevel level, Villager villager) {
        var data = villager.getPersistentData();
        long now = level.m_46467_();
        // While a session is open, this tick only decides whether to close it: a target appearing
        // closes it early, otherwise it closes once the stored game time is reached.
        if (data.m_128441_(EATING_UNTIL)) {
            if (villager.m_5448_() != null || now >= data.m_128454_(EATING_UNTIL)) finishEating(level, villager);
            return;
        }
        if (villager.m_5803_() || villager.m_5448_() != null || villager.m_6117_()) return;
        // Hungry below 90% of m_21233_, so under 18 of 20, or otherwise when m_188503_(240)
        // returns 0.
        boolean hungry = villager.m_21223_() < villager.m_21233_() * 0.9f || villager.m_217043_().m_188503_(240) == 0;
        if (!hungry) return;
        // Only the first slot that passes canEat is used. If none does, nothing is written.
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            var food = villager.m_35311_().m_8020_(i);
            if (!canEat(villager, food)) continue;
            data.m_128405_(EATING_SLOT, i);
            // The duration is floored at 20 ticks: a value of 32 ends at now + 32, a value of 0 at
            // now + 20.
            data.m_128356_(EATING_UNTIL, now + Math.max(20, food.m_41779_()));
            // The held item is saved as NBT so finishEating can put it back. The slot stack is not
            // reduced here, only in finishEating.
            data.m_128365_(PREVIOUS_HAND, villager.m_21205_().m_41739_(new CompoundTag()));
            villager.m_8061_(EquipmentSlot.MAINHAND, food.m_255036_(1));
            villager.m_6672_(InteractionHand.MAIN_HAND);
            data.m_128359_("dmz_current_task", "Eating " + food.m_41786_().getString());
            villager.m_21573_().m_26573_();
            return;
        }
    }

    /**
     * Reads the slot again at the end because its contents may have changed. If the item is no
     * longer edible, or a target has appeared, nothing is consumed but the session is still
     * closed. The heal amount is max(1, m_38744_ * 0.5): 6 gives 3, and 1 gives 0.5, which is
     * raised to 1.
     */
    private static void finishEating(ServerLevel level, Villager villager) {
        var data = villager.getPersistentData();
        int slot = data.m_128451_(EATING_SLOT);
        ItemStack original = slot >= 0 && slot < villager.m_35311_().m_6643_() ? villager.m_35311_().m_8020_(slot) : ItemStack.f_41583_;
        if (canEat(villager, original) && villager.m_5448_() == null) {
            var eaten = original.m_255036_(1);
            FoodProperties props = eaten.getFoodProperties(villager);
            eaten.m_41671_(level, villager);
            original.m_41774_(1);
            if (props != null) villager.m_5634_(Math.max(1f, props.m_38744_() * 0.5f));
        }
        villager.m_5810_();
        villager.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(data.m_128469_(PREVIOUS_HAND)));
        // All three keys are removed whatever the outcome, so the next tick can open a new
        // session.
        data.m_128473_(EATING_SLOT); data.m_128473_(EATING_UNTIL); data.m_128473_(PREVIOUS_HAND);
        // The task label is reset only while it still reads as eating, so a task set elsewhere in
        // the meantime is kept.
        if (data.m_128461_("dmz_current_task").startsWith("Eating ")) data.m_128359_("dmz_current_task", "Idle");
    }
}
