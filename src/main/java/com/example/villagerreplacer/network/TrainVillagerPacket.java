/*
 * Applies a training purchase a client requests on a villager: learning a skill, buying a form,
 * putting a form in one of three HUD slots, or activating a form already owned. handle checks the
 * sender with mayEdit and resolves the villager's race. Skills take catalog values over the
 * client's when the id is known, while forms must exist in DmzFormCatalog. TP is taken through
 * charge before any data changes. Each successful change ends with a VillagerReplacerClientSync to
 * every client tracking the villager; rejected requests return without a sync.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client to server: teach an NPC a skill, buy a form (optionally into a HUD slot) or activate an
 * owned form. Forms are charged their catalog cost, never the client's.
 */
public record TrainVillagerPacket(int entityId, String kind, String group, String id, String name, String description,
                                  int power, int ki, int cooldown, int cost) {
    /**
     * Field order and string limits must match decode exactly.
     */
    public static void encode(TrainVillagerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130072_(msg.kind, 32);
        buf.m_130072_(msg.group, 64);
        buf.m_130072_(msg.id, 64);
        buf.m_130072_(msg.name, 64);
        buf.m_130072_(msg.description, 256);
        buf.writeInt(msg.power);
        buf.writeInt(msg.ki);
        buf.writeInt(msg.cooldown);
        buf.writeInt(msg.cost);
    }

    public static TrainVillagerPacket decode(FriendlyByteBuf buf) {
        return new TrainVillagerPacket(buf.readInt(), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(64), buf.m_130136_(64),
                buf.m_130136_(256), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    /** Within reach, and a child with a recorded father answers only to that father. */
    static boolean mayEdit(ServerPlayer player, Villager villager) {
        if (player.m_20280_(villager) > 64.0D) return false;
        var tag = villager.getPersistentData();
        return !(villager.m_6162_() && tag.m_128403_("dmz_father_uuid") && !player.m_20148_().equals(tag.m_128342_("dmz_father_uuid")));
    }

    /** Plays a form or transformation animation to everyone tracking the villager. */
    public static void playTransformation(Villager villager, String animation) {
        // The animation is sent with fixed values 1.0F and 14.
        NetworkHandler.sendToTrackingEntityAndSelf(new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14), villager);
    }

    public static void handle(TrainVillagerPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !(player.m_284548_().m_6815_(msg.entityId) instanceof Villager villager) || !mayEdit(player, villager)) return;
            // The race is normalized so that the form lookup and the animation lookup use the same
            // key.
            String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
            if (msg.kind.equals("skill")) {
                // Linear search by id; the first match wins.
                NpcSkillCatalog.Entry known = NpcSkillCatalog.all().stream().filter(e -> e.id().equals(msg.id)).findFirst().orElse(null);
                VillagerTrainingData.Skill skill = known == null
                        ? new VillagerTrainingData.Skill(msg.id, msg.name, msg.description, msg.power, msg.ki, msg.cooldown)
                        : new VillagerTrainingData.Skill(known.id(), known.name(), known.description(), known.power(), known.ki(), known.cooldown());
                // An unknown skill takes the client's name, stats and cost, with a negative cost
                // raised to 0. A known skill ignores every client value, so a client cost of 0 on
                // a catalog skill costing 300 still charges 300.
                int cost = known == null ? Math.max(0, msg.cost) : known.cost();
                // Blank ids and skills already known are rejected before any TP is taken.
                if (msg.id.isBlank() || VillagerTrainingData.hasSkill(villager, skill.id())) return;
                if (!charge(player, villager, cost)) return;
                VillagerTrainingData.addSkill(villager, skill);
            } else {
                DmzFormCatalog.Entry form = DmzFormCatalog.find(race, msg.group, msg.id);
                // Unknown forms are rejected. After this, group and id come from the catalog
                // entry, not the packet.
                if (form == null) return;
                boolean owned = VillagerTrainingData.hasForm(villager, form.group(), form.id());
                if (msg.kind.equals("activate_form")) {
                    // Activation is free and works only on owned forms.
                    if (!owned) return;
                    VillagerTrainingData.setActiveForm(villager, form.group(), form.id());
                    playTransformation(villager, DmzFormCatalog.animation(race, form.group(), form.id()));
                } else if (msg.kind.equals("form") || msg.kind.matches("form_assign_slot_[1-3]")) {
                    // An unowned form is charged and added first, so one request can both buy and
                    // assign; an owned form is assigned without charge.
                    if (!owned) {
                        if (!charge(player, villager, form.cost())) return;
                        VillagerTrainingData.addForm(villager, form.group(), form.id());
                    }
                    if (msg.kind.startsWith("form_assign_slot_")) {
                        // The slot is the last character as a digit: "form_assign_slot_2" gives
                        // '2' - '0' = 2. The pattern above limits it to 1 to 3.
                        VillagerTrainingData.setHudForm(villager, msg.kind.charAt(msg.kind.length() - 1) - '0', form.group(), form.id());
                    }
                } else {
                    return;
                }
            }
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Compares effective TP with the cost first. When TP is short it sends "Not enough TP." and
     * spends nothing; otherwise it spends exactly cost.
     */
    private static boolean charge(ServerPlayer player, Villager villager, int cost) {
        if (VillagerTPData.getEffective(villager, player) < cost) {
            player.m_5661_(Component.m_237113_("Not enough TP."), true);
            return false;
        }
        VillagerTPData.spend(villager, player, cost);
        return true;
    }
}
