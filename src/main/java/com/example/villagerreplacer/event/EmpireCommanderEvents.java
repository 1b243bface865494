/*
 * Handles two server events for players who own villager followers. In chat, a pending
 * AwaitingNamekianPowerTarget flag makes the next message a player name: the flag is used once,
 * and a valid non-Namekian online target gets the Namekian power flag and advancement. Any other
 * message that reduces to "halt" stops every villager whose dmz_army_owner tag holds the sender's
 * UUID, in all levels. When such a player is hurt by another living entity, the halt flag is
 * cleared and owned villagers in the attacker's level are sent after it.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.Locale;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class EmpireCommanderEvents {

    @SubscribeEvent
    public static void chat(ServerChatEvent event) {
        ServerPlayer owner = event.getPlayer();
        // A null raw text becomes "", so the lookup and command parsing below never see null.
        String raw = event.getRawText() == null ? "" : event.getRawText().trim();
        if (owner.getPersistentData().m_128471_("AwaitingNamekianPowerTarget")) {
            event.setCanceled(true);
            // The flag is removed before the name is checked, so a misspelled or offline name ends
            // the wait. The player must pick the wish again, as the reply says.
            owner.getPersistentData().m_128473_("AwaitingNamekianPowerTarget");
            ServerPlayer target = owner.f_8924_.m_6846_().m_11255_(raw);
            if (target == null) { owner.m_5661_(Component.m_237113_("That player is not online. Select the wish again to retry."), false); return; }
            // A target without the StatsCapability gets race "", which passes the Namekian check
            // below. Any normalized race containing "namek" is refused.
            String race = target.getCapability(StatsCapability.INSTANCE).map(s -> VillagerCharacterData.normalizeRace(s.getCharacter().getRaceName())).orElse("");
            if (race.contains("namek")) { owner.m_5661_(Component.m_237113_(target.m_36316_().getName() + " is already Namekian."), false); return; }
            target.getPersistentData().m_128379_("GrantedNamekianDragonBallPower", true);
            Advancement advancement = target.f_8924_.m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "power_of_a_namekian"));
            if (advancement != null) target.m_8960_().m_135988_(advancement, "granted_namekian_power");
            target.m_5661_(Component.m_237113_(owner.m_36316_().getName() + " granted you the Namekian power to create Dragon Balls."), false);
            owner.m_5661_(Component.m_237113_("Namekian Dragon Ball creation power granted to " + target.m_36316_().getName() + "."), false);
            return;
        }
        // Everything but lowercase letters is dropped, so "Halt!" and "h a l t" both match.
        // "halting" does not match.
        String command = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        if (!command.equals("halt")) return;
        owner.getPersistentData().m_128379_("dmz_army_halted", true);
        int count = 0;
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Owner matching compares the stored UUID with the sender's. Villagers without the
                // tag are skipped.
                if (entity instanceof Villager npc && npc.getPersistentData().m_128403_("dmz_army_owner") && owner.m_20148_().equals(npc.getPersistentData().m_128342_("dmz_army_owner"))) {
                    // Each matching villager is reset through the calls on this line and
                    // relabelled. count only feeds the acknowledgement message.
                    npc.m_6710_(null); npc.m_6703_(null); npc.m_21573_().m_26573_(); npc.getPersistentData().m_128359_("dmz_current_task", "Halted by commander"); count++;
                }
            }
        }
        owner.m_5661_(Component.m_237113_("Empire order acknowledged: " + count + " NPC(s) halted."), true);
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // Only damage to server players counts. The attacker must be a LivingEntity other than the
        // player, so damage with no living source is ignored.
        if (!(event.getEntity() instanceof ServerPlayer owner)) return;
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof LivingEntity living) || attacker == owner) return;
        owner.getPersistentData().m_128473_("dmz_army_halted");
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // The level check compares the villager's and the attacker's level objects by
                // reference, so followers in other dimensions are left alone.
                if (entity instanceof Villager npc && npc.getPersistentData().m_128403_("dmz_army_owner") && owner.m_20148_().equals(npc.getPersistentData().m_128342_("dmz_army_owner")) && npc.m_9236_() == living.m_9236_()) {
                    // The villager targets the attacker, moves toward it with 1.15 passed to its
                    // navigation, and is relabelled "Defending commander".
                    npc.m_6710_(living); npc.m_21573_().m_5624_(living, 1.15); npc.getPersistentData().m_128359_("dmz_current_task", "Defending commander");
                }
            }
        }
    }

    /**
     * The private constructor keeps this holder of static event handlers from being instantiated.
     */
    private EmpireCommanderEvents() {}
}
