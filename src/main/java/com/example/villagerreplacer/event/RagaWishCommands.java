/*
 * Registers a "raga" command tree whose subcommands apply wish effects: stat boosts, a blood
 * bottle, a Namekian-power handoff, revival from the Otherworld dimension, a kill and a form
 * unlock. The revive, kill and form subcommands are gated by one-shot boolean flags in the
 * wisher's persistent data, which consume checks and removes before the effect runs, so the flag
 * names here must match whatever sets them. Grantstats, grantnamekpower and grantblood instead
 * require permission level 2. Stat and skill edits to the stats capability are followed by a
 * ProgressionSyncS2C packet so clients see the new values.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class RagaWishCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Each executes lambda returns its handler's int as the command result: 1 when the wish
        // took effect, 0 when it was refused. Revive, kill and form take the command source as the
        // wishing player. Greedy string arguments let target names and form ids contain spaces.
        event.getDispatcher().register(Commands.m_82127_("raga")
                .then(Commands.m_82127_("grantstats").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> grantStats(EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("revive")
                        .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                .executes(c -> revive(c.getSource().m_81375_(), StringArgumentType.getString(c, "target")))))
                .then(Commands.m_82127_("kill")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> kill(c.getSource().m_81375_(), EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("grantnamekpower").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> beginNamekianGrant(EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("grantblood").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> grantBlood(EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("form")
                        .then(Commands.m_82129_("form_id", StringArgumentType.greedyString())
                                .executes(c -> form(c.getSource().m_81375_(), StringArgumentType.getString(c, "form_id"))))));
    }

    private static int grantBlood(ServerPlayer player) {
        ItemStack bottle = NamekianBloodEvents.createBottle();
        // When the inventory cannot take the bottle it is dropped at the player instead, so the
        // wish still yields an item.
        if (!player.m_150109_().m_36054_(bottle)) player.m_36176_(bottle, false);
        player.m_5661_(Component.m_237113_("Your wish produced a Bottle of Namekian Blood."), false);
        return 1;
    }

    private static int grantStats(ServerPlayer player) {
        // Without the stats capability nothing changes, yet the message below is still sent and 1
        // is returned.
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            data.getStats().addStrength(100);
            data.getStats().addStrikePower(100);
            data.getStats().addResistance(100);
            data.getStats().addVitality(100);
            data.getStats().addKiPower(100);
            data.getStats().addEnergy(100);
            // The sync is sent once, after all six additions, so clients receive the final values
            // in a single packet.
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        });
        player.m_5661_(Component.m_237113_("Raga granted +100 to every core stat."), false);
        return 1;
    }

    private static int beginNamekianGrant(ServerPlayer player) {
        // The race name is normalized before the substring test, so any race whose normalized name
        // contains "namek" passes; a player without the capability counts as not Namekian.
        boolean namek = player.getCapability(StatsCapability.INSTANCE)
                .map(data -> VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName()).contains("namek"))
                .orElse(false);
        if (!namek) {
            player.m_5661_(Component.m_237113_("Only a Namekian may grant Namekian Dragon Ball creation power."), false);
            return 0;
        }
        // This only marks the player as waiting for a name typed in chat; the command itself
        // grants nothing to anyone else.
        player.getPersistentData().m_128379_("AwaitingNamekianPowerTarget", true);
        player.m_5661_(Component.m_237113_("Type the online player's exact name in chat to grant them Namekian Dragon Ball creation power."), false);
        return 1;
    }

    private static int revive(ServerPlayer wisher, String requestedName) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dragonminez", "otherworld"));
        ServerLevel otherworld = wisher.f_8924_.m_129880_(key);
        // The server may not have this dimension, in which case the lookup yields null and the
        // wish is refused without being consumed.
        if (otherworld == null) { wisher.m_5661_(Component.m_237113_("Otherworld is not available."), false); return 0; }
        String wanted = requestedName.trim();
        LivingEntity target = null;
        // The first alive player or villager in Otherworld that carries the eligibility flag and
        // whose name equals the trimmed request ignoring case wins; for example, a request of "
        // steve " matches an entity named "Steve".
        for (var entity : otherworld.m_8583_()) {
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) continue;
            if (!(living instanceof ServerPlayer) && !(living instanceof Villager)) continue;
            if (!living.getPersistentData().m_128471_("dmz_otherworld_revive_eligible")) continue;
            if (living.m_7755_().getString().equalsIgnoreCase(wanted)) { target = living; break; }
        }
        if (target == null) { wisher.m_5661_(Component.m_237113_("Nobody alive named '" + wanted + "' is in Otherworld."), false); return 0; }
        // The wish flag is consumed only once a target is found, so a misspelled name keeps the
        // wish, but the later failures below return 0 after it has already been removed.
        if (!consume(wisher, "RagaReviveWish")) return 0;

        ServerLevel returnLevel = returnLevel(wisher, target);
        if (returnLevel == null) { wisher.m_5661_(Component.m_237113_("The saved return world no longer exists."), false); return 0; }
        // Return coordinates and rotation are read from the target's saved data; absent keys read
        // as 0.
        double returnX = target.getPersistentData().m_128459_("dmz_otherworld_return_x");
        double returnY = target.getPersistentData().m_128459_("dmz_otherworld_return_y");
        double returnZ = target.getPersistentData().m_128459_("dmz_otherworld_return_z");
        float returnYRot = target.getPersistentData().m_128457_("dmz_otherworld_return_y_rot");
        float returnXRot = target.getPersistentData().m_128457_("dmz_otherworld_return_x_rot");

        // The target is healed to full, extinguished and stripped of effects before it is moved.
        target.m_21153_(target.m_21233_());
        target.m_20095_(); target.m_21219_();
        // Players teleport directly with their saved rotation; other targets must go through
        // changeDimension, which can hand back a different entity, so every later write goes to
        // the returned one.
        if (target instanceof ServerPlayer player) {
            player.m_8999_(returnLevel, returnX, returnY, returnZ, returnYRot, returnXRot);
            player.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
            player.m_5661_(Component.m_237113_("Raga restored you from Otherworld."), false);
        } else {
            Entity moved = target.changeDimension(returnLevel, new ITeleporter() {});
            if (moved == null) { wisher.m_5661_(Component.m_237113_("The revival could not cross dimensions."), false); return 0; }
            // Only the position is applied after arrival, not the saved rotation.
            moved.m_6021_(returnX, returnY, returnZ);
            moved.getPersistentData().m_128473_("dmz_otherworld_death");
            moved.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
            // Health is set again on the arrived entity and it gets 100 ticks of invulnerability.
            if (moved instanceof LivingEntity living) { living.m_21153_(living.m_21233_()); living.f_19802_ = 100; }
        }
        wisher.m_5661_(Component.m_237113_(wanted + " has returned from Otherworld."), false);
        return 1;
    }

    /**
     * Returns null when the saved dimension id does not parse or the server has no level with that
     * id.
     */
    private static ServerLevel returnLevel(ServerPlayer wisher, LivingEntity target) {
        String saved = target.getPersistentData().m_128461_("dmz_otherworld_return_dimension");
        ResourceLocation id = ResourceLocation.m_135820_(saved);
        if (id == null) return null;
        return wisher.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    private static int kill(ServerPlayer wisher, ServerPlayer target) {
        if (!consume(wisher, "RagaKillWish")) return 0;
        // The damage amount is Float.MAX_VALUE; the wish is already consumed before this hit,
        // whatever its outcome.
        target.m_6469_(target.m_269291_().m_269341_(), Float.MAX_VALUE);
        return 1;
    }

    private static int form(ServerPlayer wisher, String formId) {
        if (!consume(wisher, "RagaFormWish")) return 0;
        wisher.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            // Math.max keeps the level at least 1, so a form reporting a maximum of 0 is still set
            // to level 1.
            int max = Math.max(1, data.getSkills().getMaxSkillLevel(formId));
            data.getSkills().setSkillLevel(formId, max);
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(wisher), wisher);
        });
        // The message is sent even if the capability was absent and nothing was unlocked.
        wisher.m_5661_(Component.m_237113_("Raga unlocked " + "form skill: " + formId), false);
        return 1;
    }

    /**
     * One-shot gate: a missing or false flag refuses with a message, otherwise the flag is removed
     * so the same wish cannot be used twice.
     */
    private static boolean consume(ServerPlayer player, String key) {
        if (!player.getPersistentData().m_128471_(key)) {
            player.m_5661_(Component.m_237113_("Choose the matching Raga wish first."), false);
            return false;
        }
        player.getPersistentData().m_128473_(key);
        return true;
    }

    private RagaWishCommands() {}
}
