/*
 * Carries a command from the client about one villager and applies it on the server, then sends a
 * fresh sync snapshot of that villager to its trackers and the sender. The command string picks a
 * switch case; form and group carry its arguments, and an unknown command returns before any sync.
 * The same class listens for entity use on the server and cancels plain interaction with
 * villagers, unless the player's last command was "interact" for that same villager, stored as a
 * one-use UUID in the player's persistent data.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public record VillagerCommandPacket(int entityId, String command, String form, String group) {
    public static void encode(VillagerCommandPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // Limits here must match decode: 32 for the command and 64 each for form and group; null
        // form or group travel as empty strings, while the command is written as given.
        buf.m_130072_(msg.command, 32);
        buf.m_130072_(msg.form == null ? "" : msg.form, 64);
        buf.m_130072_(msg.group == null ? "" : msg.group, 64);
    }

    public static VillagerCommandPacket decode(FriendlyByteBuf buf) {
        return new VillagerCommandPacket(buf.readInt(), buf.m_130136_(32),
            buf.m_130136_(64), buf.m_130136_(64));
    }

    public static void handle(VillagerCommandPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // The id comes from the client; a non-villager, or a villager farther than the 64.0
            // limit, ends the request with no sync.
            Entity entity = player.m_284548_().m_6815_(msg.entityId);
            if (!(entity instanceof Villager villager)) return;
            if (player.m_20280_(villager) > 64.0D) return;
            // When m_6162_ is true and a father UUID is recorded, only that father may give
            // commands, except rename_child, request_sync and interact, which anyone in range may
            // send; rename_child then makes its own parent check.
            if (villager.m_6162_()
                && villager.getPersistentData().m_128403_("dmz_father_uuid")
                && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid"))
                && !msg.command.matches("rename_child|request_sync|interact")) {
                return;
            }
            switch (msg.command) {
                case "recruit" -> {
                    // Recruiting needs a group owned by the player, whose name and type are copied
                    // onto the villager; the message here is the only feedback a failed recruit
                    // gets.
                    if (!PlayerGroupData.exists(player)) {
                        player.m_5661_(Component.m_237113_("Create and name a group before recruiting NPCs."), false);
                        return;
                    }
                    // An owner other than the sender blocks recruiting silently; recruiting one's
                    // own villager again is allowed and resets its group rank to 0.
                    if (villager.getPersistentData().m_128403_("dmz_army_owner")
                        && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) return;
                    villager.getPersistentData().m_128379_("dmz_army_recruited", true);
                    villager.getPersistentData().m_128362_("dmz_army_owner", player.m_20148_());
                    villager.getPersistentData().m_128359_("dmz_group_name", PlayerGroupData.name(player));
                    villager.getPersistentData().m_128359_("dmz_group_type", PlayerGroupData.type(player));
                    villager.getPersistentData().m_128405_("dmz_group_rank", 0);
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                    VillagerCharacterData.joinSquad(villager, player.m_20148_());
                    VillagerCombatAI.install(villager);
                    player.m_5661_(Component.m_237113_(villager.m_7755_().getString() + " joined your army."), false);
                }
                case "dismiss_army" -> {
                    // Only the recorded army owner may dismiss; the villager then stops following,
                    // m_21573_().m_26573_() is called, and it leaves the squad.
                    if (!villager.getPersistentData().m_128403_("dmz_army_owner")
                        || !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) return;
                    villager.getPersistentData().m_128473_("dmz_army_recruited");
                    villager.getPersistentData().m_128473_("dmz_army_owner");
                    villager.getPersistentData().m_128379_("dmz_following", false);
                    villager.getPersistentData().m_128473_("dmz_follow_owner");
                    villager.m_21573_().m_26573_();
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "claim_planet" -> {
                    if (!villager.getPersistentData().m_128403_("dmz_army_owner")
                        || !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) return;
                    // Only the order flag is stored here; nothing in this case claims the planet
                    // itself.
                    villager.getPersistentData().m_128379_("dmz_army_claim_order", true);
                    player.m_5661_(Component.m_237113_("Planet conquest order given. Your army will claim the planet after landing."), false);
                }
                // invite_squad has no owner check, so any sender in range makes the villager join
                // their squad.
                case "invite_squad" -> VillagerCharacterData.joinSquad(villager, player.m_20148_());
                case "leave_squad" -> {
                    // Leaving is allowed only for a member of the sender's own squad; otherwise
                    // the request returns without a sync.
                    if (!VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) return;
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "follow" -> {
                    // follow has no owner check and replaces any earlier follow owner with the
                    // sender.
                    villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.m_21573_().m_26573_();
                }
                case "stay" -> {
                    villager.getPersistentData().m_128379_("dmz_following", false);
                    villager.getPersistentData().m_128473_("dmz_follow_owner");
                    villager.m_21573_().m_26573_();
                }
                case "force_form" -> {
                    // Form and group must both be non-blank after trimming; the race comes from
                    // normalizeRace over displayRace, and the villager must already have the
                    // catalog form trained. From here on the catalog entry's group and id are
                    // used, not the raw client strings.
                    String form = msg.form == null ? "" : msg.form.trim();
                    String group = msg.group == null ? "" : msg.group.trim();
                    if (form.isBlank() || group.isBlank()) return;
                    String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                    DmzFormCatalog.Entry known = DmzFormCatalog.find(race, group, form);
                    if (known == null || !VillagerTrainingData.hasForm(villager, known.group(), known.id())) return;
                    VillagerCharacterData.setActiveForm(villager, known.group(), known.id());
                    String animation = DmzFormCatalog.animation(race, known.group(), known.id());
                    // Every client tracking the villager plays the form's animation through a
                    // melee animation packet with the values 1.0F and 14.
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                        new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14));
                }
                case "base_form" -> VillagerCharacterData.clearActiveForm(villager);
                case "assign_form_slot_1", "assign_form_slot_2", "assign_form_slot_3" -> {
                    // The slot is the command's last character as a digit, so assign_form_slot_2
                    // gives '2' - '0' = 2; the case labels keep it within 1 to 3.
                    int slot = msg.command.charAt(msg.command.length() - 1) - '0';
                    String form = msg.form == null ? "" : msg.form.trim();
                    String group = msg.group == null ? "" : msg.group.trim();
                    String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                    // Unlike force_form, blank strings are not rejected first; they go straight to
                    // find, and a null result ends the request.
                    DmzFormCatalog.Entry known = DmzFormCatalog.find(race, group, form);
                    if (known == null || !VillagerTrainingData.hasForm(villager, known.group(), known.id())) return;
                    VillagerTrainingData.setHudForm(villager, slot, known.group(), known.id());
                }
                case "cycle_combat" -> {
                    VillagerCombatData.cycle(villager);
                    villager.m_6710_(null);
                }
                case "day_off" -> villager.getPersistentData().m_128379_("dmz_day_off", true);
                case "set_appearance" -> {
                    // form: "body,eyes,nose,mouth,headBone" in the screen's ranges; group: four #RRGGBB colours.
                    if (!msg.form.matches("[0-2],[0-4],[01],[01],[^,]*") || !msg.group.matches("(#\\p{XDigit}{6},){3}#\\p{XDigit}{6}")) return;
                    // The limit -1 keeps a trailing empty headBone field, so "1,2,0,1," splits
                    // into five parts with the last one empty.
                    String[] shape = msg.form.split(",", -1), paint = msg.group.split(",");
                    com.dragonminez.common.stats.character.Character look = VillagerCharacterData.get(villager);
                    look.setBodyType(Integer.parseInt(shape[0]));
                    look.setEyesType(Integer.parseInt(shape[1]));
                    look.setNoseType(Integer.parseInt(shape[2]));
                    look.setMouthType(Integer.parseInt(shape[3]));
                    look.setActiveHeadBone(shape[4]);
                    look.setBodyColor(paint[0]);
                    look.setBodyColor2(paint[1]);
                    look.setBodyColor3(paint[2]);
                    look.setEye1Color(paint[3]);
                    look.setEye2Color(paint[3]);
                    VillagerCharacterData.sanitize(look);
                    VillagerCharacterData.save(villager, look);
                }
                case "rename_child" -> {
                    // Either recorded parent may name the child, as the bio's NAME CHILD shows for both.
                    String name = msg.form.trim();
                    var tag = villager.getPersistentData();
                    boolean parent = tag.m_128403_("dmz_father_uuid") && player.m_20148_().equals(tag.m_128342_("dmz_father_uuid"))
                        || tag.m_128403_("dmz_mother_uuid") && player.m_20148_().equals(tag.m_128342_("dmz_mother_uuid"));
                    if (!parent || name.isEmpty() || name.length() > 32) return;
                    villager.m_6593_(Component.m_237113_(name));
                }
                // request_sync changes nothing; leaving the switch is enough to send the snapshot
                // below.
                case "request_sync" -> {
                }
                // The HUD's INTERACT: the next use of this villager by this player keeps its plain interaction.
                case "interact" -> player.getPersistentData().m_128362_("dmz_hud_interact", villager.m_20148_());
                // Unknown commands return here, so they never cause a sync.
                default -> { return; }
            }
            // Only commands that reach the end of their case get here; an early return inside a
            // case skips this sync as well.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        });
        ctx.setPacketHandled(true);
    }

    /** A villager used on the server opens the HUD on the client, so its plain interaction (trading) runs only from INTERACT. */
    @SubscribeEvent
    public static void use(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_() || !(event.getTarget() instanceof Villager villager)) return;
        var tag = event.getEntity().getPersistentData();
        boolean hud = tag.m_128403_("dmz_hud_interact") && villager.m_20148_().equals(tag.m_128342_("dmz_hud_interact"));
        // The stored UUID is removed before the result is used, so an INTERACT covers a single
        // use: the next use of any villager clears it, and a use of a different villager is still
        // cancelled.
        tag.m_128473_("dmz_hud_interact");
        if (hud) return;
        // Cancelling with SUCCESS stops the plain interaction while the use still counts as
        // handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
