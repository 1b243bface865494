package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

/** Per-tick upkeep of a villager's own life: needs, pregnancy and birth. */
public final class VillagerDecisionAI {
    private VillagerDecisionAI() {}

    public static void tick(ServerLevel level, Villager villager) {
        // Birth is handled in the same tick that tickPregnancy reports the pregnancy at term.
        VillagerNeedsAI.tick(level, villager);
        VillagerPregnancyData.tickCooldown(villager);
        if (VillagerPregnancyData.tickPregnancy(villager)) giveBirth(level, villager);
        followOwner(level, villager);
    }

    /** Told to follow (dmz_following), a villager without a target walks up to its owner once more than 4 blocks away. */
    private static void followOwner(ServerLevel level, Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        // Following needs both the flag and a stored owner. A villager with an attack target
        // fights instead.
        if (!tag.m_128471_("dmz_following") || !tag.m_128403_("dmz_follow_owner") || villager.m_5448_() != null) return;
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(tag.m_128342_("dmz_follow_owner"));
        // 16 is 4 blocks squared. An owner who is offline or in another level is not followed, but
        // the flags stay set.
        if (owner != null && owner.m_9236_() == level && villager.m_20280_(owner) > 16.0D) villager.m_21573_().m_5624_(owner, 1.0D);
    }

    /**
     * The parents are read before finish(), which clears them. If the baby cannot be created the
     * pregnancy stays at term and the birth is tried again next tick.
     */
    private static void giveBirth(ServerLevel level, Villager mother) {
        Villager baby = EntityType.f_20492_.m_20615_(level);
        if (baby == null) return;
        baby.m_6863_(true);
        // Half a block off the mother on x and z, facing her way.
        baby.m_7678_(mother.m_20185_() + 0.5, mother.m_20186_(), mother.m_20189_() + 0.5, mother.m_146908_(), 0F);
        CompoundTag tag = baby.getPersistentData();
        // A preset race is kept when the baby joins the level, so the child takes its mother's race.
        String race = mother.getPersistentData().m_128461_(VillagerCharacterData.RACE);
        // A blank race on the mother writes no race to the baby.
        if (!race.isBlank()) tag.m_128359_(VillagerCharacterData.RACE, race);
        tag.m_128362_("dmz_mother_uuid", mother.m_20148_());
        tag.m_128359_("dmz_mother_name", mother.m_7755_().getString());
        UUID fatherId = VillagerPregnancyData.father(mother);
        Villager father = fatherId != null && level.m_8791_(fatherId) instanceof Villager v ? v : null;
        // The father's UUID is kept even when he is not loaded; only his name needs him loaded.
        if (fatherId != null) tag.m_128362_("dmz_father_uuid", fatherId);
        if (father != null) tag.m_128359_("dmz_father_name", father.m_7755_().getString());
        UUID playerId = VillagerPregnancyData.playerParent(mother);
        ServerPlayer player = playerId == null ? null : level.m_7654_().m_6846_().m_11259_(playerId);
        // A player parent is the father; an offline one is still recorded by UUID.
        if (playerId != null) tag.m_128362_("dmz_father_uuid", playerId);
        if (player != null) {
            tag.m_128359_("dmz_father_name", "Player: " + player.m_7755_().getString());
            VillagerCharacterData.recordPlayerParent(baby, player);
        }
        // A king's child is a prince and may later duel for the crown.
        if (isKing(mother) || isKing(father)) VillagerRoyaltyData.markPrince(baby, true);
        level.m_7967_(baby);
        VillagerPregnancyData.finish(mother);
        // Only an online player parent is told.
        if (player != null) player.m_213846_(Component.m_237113_(mother.m_7755_().getString() + " gave birth to your child."));
    }

    private static boolean isKing(Villager villager) {
        return villager != null && VillagerCivilizationData.getJob(villager) == VillagerJob.KING;
    }
}
