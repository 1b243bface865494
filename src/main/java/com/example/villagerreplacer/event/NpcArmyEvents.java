/*
 * On the end phase of each server tick, this walks the villagers of every ServerLevel and applies
 * orders to each recruited one whose owner UUID resolves to an online player. A halt flag on the
 * owner freezes the villager and skips every other step. Otherwise mirrorTravel keeps it in the
 * owner's level and flies it in formation in its own space pod while the owner's m_20202_() is a
 * SpacePodEntity. A claim flag then calls tryClaim, group rank 2 runs trainClass and rank 3 runs
 * leadSquad. Status text for each villager is written to dmz_current_task.
 */
package com.example.villagerreplacer.event;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class NpcArmyEvents {
    private NpcArmyEvents() {}

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases, so without this filter every order would be applied
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // A snapshot, since a villager that follows its owner into another level or a pod
            // changes the level's entities.
            for (Entity raw : java.util.stream.StreamSupport.stream(level.m_8583_().spliterator(), false).toList()) {
                if (!(raw instanceof Villager npc)) continue;
                // Both the recruited flag and the owner key are required; a villager missing
                // either is not part of any army.
                if (!npc.getPersistentData().m_128471_("dmz_army_recruited")
                        || !npc.getPersistentData().m_128403_("dmz_army_owner")) continue;
                UUID id = npc.getPersistentData().m_128342_("dmz_army_owner");
                ServerPlayer owner = event.getServer().m_6846_().m_11259_(id);
                // A null result means the owner UUID matched no player on the server, so the
                // villager keeps its own behaviour until that player returns.
                if (owner == null) continue;

                // The continue below skips travel, claiming, training and squad logic for as long
                // as the owner's dmz_army_halted flag is set.
                if (owner.getPersistentData().m_128471_("dmz_army_halted")) {
                    npc.m_6710_(null);
                    npc.m_21573_().m_26573_();
                    npc.getPersistentData().m_128359_("dmz_current_task", "Halted by commander");
                    continue;
                }

                mirrorTravel(npc, owner);

                // The server counter gate lets a claim be tried only when it is a multiple of 20,
                // such as 40 but not 41. The flag is cleared only by a successful claim, so failed
                // attempts repeat.
                if (npc.getPersistentData().m_128471_("dmz_army_claim_order")
                        && event.getServer().m_129921_() % 20 == 0) {
                    tryClaim(npc, owner);
                }

                // Rank 2 trains only when the villager's own f_19797_ counter is a multiple of
                // 1200. Rank 3 calls leadSquad every tick, and that method applies its own gate of
                // 20.
                if (npc.getPersistentData().m_128451_("dmz_group_rank") == 2
                        && npc.f_19797_ % 1200 == 0) {
                        trainClass(level, npc, owner);
                }
                if (npc.getPersistentData().m_128451_("dmz_group_rank") == 3) leadSquad(level, npc, owner);
            }
        }
    }

    private static void trainClass(ServerLevel level, Villager trainer, ServerPlayer owner) {
        if (!level.m_46472_().equals(owner.m_9236_().m_46472_())) return;
        java.util.List<String> curriculum = com.example.villagerreplacer.data.PlayerGroupData.training(owner);
        if (curriculum.isEmpty()) return;
        // Students are the owner's other villagers in the trainer's box grown by 16, with the
        // trainer itself excluded.
        java.util.List<Villager> students = level.m_6443_(Villager.class,
                trainer.m_20191_().m_82400_(16),
                v -> v != trainer && v.getPersistentData().m_128403_("dmz_army_owner")
                        && owner.m_20148_().equals(v.getPersistentData().m_128342_("dmz_army_owner")));
        int line = 0;
        for (Villager student : students) {
            student.m_21573_().m_26519_(trainer.m_20185_() - 3 + (line % 7), trainer.m_20186_(),
                    trainer.m_20189_() + 3 + (line / 7) * 2, 1D);
            line++;
            for (String wanted : curriculum) {
                for (com.example.villagerreplacer.data.NpcSkillCatalog.Entry e : com.example.villagerreplacer.data.NpcSkillCatalog.all()) {
                    // Each curriculum entry is trimmed and matched without regard to case against
                    // a catalog id or name. Only the first match is added, and entries that match
                    // nothing are ignored.
                    if (e.id().equalsIgnoreCase(wanted.trim()) || e.name().equalsIgnoreCase(wanted.trim())) {
                        com.example.villagerreplacer.data.VillagerTrainingData.addSkill(student,
                                new com.example.villagerreplacer.data.VillagerTrainingData.Skill(
                                        e.id(), e.name(), e.description(), e.power(), e.ki(), e.cooldown()));
                        break;
                    }
                }
            }
            student.getPersistentData().m_128359_("dmz_current_task", "Training with " + trainer.m_7755_().getString());
        }
    }

    private static void leadSquad(ServerLevel level, Villager leader, ServerPlayer owner) {
        if (leader.f_19797_ % 20 != 0) return;
        // The squad is the owner's villagers within the leader's box grown by 32.
        java.util.List<Villager> members = level.m_6443_(Villager.class,
                leader.m_20191_().m_82400_(32),
                v -> v != leader && v.getPersistentData().m_128403_("dmz_army_owner")
                        && owner.m_20148_().equals(v.getPersistentData().m_128342_("dmz_army_owner")));
        int count = 0;
        for (Villager member : members) {
            // Because count is tested before it is incremented, it reaches 8 after eight members
            // and breaks on the ninth, so at most eight are handled.
            if (count++ >= 8) break;
            // A member whose m_5448_() is null moves toward the leader. Otherwise the leader takes
            // that member's value, but only if its own m_5448_() is null.
            if (member.m_5448_() == null) member.m_21573_().m_5624_(leader, 1D);
            else if (leader.m_5448_() == null) leader.m_6710_(member.m_5448_());
            member.getPersistentData().m_128359_("dmz_current_task", "Following squad leader");
        }
    }

    private static void mirrorTravel(Villager npc, ServerPlayer owner) {
        boolean ownerInPod = owner.m_20202_() != null && owner.m_20202_().getClass().getName().equals("com.dragonminez.common.init.entities.SpacePodEntity");
        // When the levels differ, the villager's own pod is recovered first so the villager moves
        // alone. It is then placed 2 blocks off the owner on x and z and given a new pod if the
        // owner is in one.
        if (npc.m_9236_() != owner.m_9236_()) {
            recoverPod(npc);
            Entity moved = npc.changeDimension(owner.m_284548_(), new ITeleporter() {});
            if (moved instanceof Villager v) {
                v.m_7678_(owner.m_20185_() + 2, owner.m_20186_(), owner.m_20189_() + 2, owner.m_146908_(), 0F);
                if (ownerInPod) deployPod(v, owner);
            }
            return;
        }
        if (ownerInPod) {
            var pod = deployPod(npc, owner);
            npc.getPersistentData().m_128379_("dmz_army_pod_deployed", true);
            npc.getPersistentData().m_128359_("dmz_current_task", "Following commander by space pod");
            Entity ownerPod = owner.m_20202_();
            // Both pods must exist before steering, because deployPod returns null when it cannot
            // place a pod.
            if (pod == null || ownerPod == null) return;
            pod.setNoGravity(true);
            pod.fallDistance = 0;
            // floorMod keeps the hash in 0..4 even when it is negative, which gives slots -2..2
            // and sideways offsets of -4.4 to 4.4.
            double side = (Math.floorMod(npc.m_20148_().hashCode(), 5) - 2D) * 2.2D;
            var look = ownerPod.m_20154_();
            // The slot is 5 behind the owner's pod along its m_20154_() vector and offset sideways
            // along the perpendicular (-z, x). It sits 1 higher than the owner's pod.
            double tx = ownerPod.m_20185_() - look.f_82479_ * 5D - look.f_82481_ * side;
            double ty = ownerPod.m_20186_() + 1D;
            double tz = ownerPod.m_20189_() - look.f_82481_ * 5D + look.f_82479_ * side;
            double dx = tx - pod.getX(), dy = ty - pod.getY(), dz = tz - pod.getZ();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > 64D) {
                pod.teleportTo(tx, ty, tz);
            } else {
                // Ease toward the formation slot instead of snapping into it.
                double horizontal = Math.min(0.42D, Math.max(0.12D, distance * 0.045D));
                double vertical = Math.min(0.85D, Math.max(0.35D, Math.abs(dy) * 0.18D));
                pod.setPos(pod.getX() + dx * horizontal, pod.getY() + dy * vertical, pod.getZ() + dz * horizontal);
                // The owner pod's motion is copied, except that its vertical part is floored at 0.
                pod.setDeltaMovement(ownerPod.m_20184_().f_82479_, Math.max(0D, ownerPod.m_20184_().f_82480_), ownerPod.m_20184_().f_82481_);
            }
            pod.getLookControl().m_24960_(ownerPod, 90F, 90F);
            pod.hurtMarked = true;
            pod.hasImpulse = true;
        } else if (npc.getPersistentData().m_128471_("dmz_army_pod_deployed")) {
            recoverPod(npc);
            npc.getPersistentData().m_128473_("dmz_army_pod_deployed");
            npc.getPersistentData().m_128359_("dmz_current_task", "Space pod recovered; following commander");
        }
        // The threshold 96 * 96 = 9216 is compared with m_20280_, and only villagers on foot are
        // moved back beside the owner.
        if (!ownerInPod && npc.m_20280_(owner) > 96D * 96D) npc.m_6021_(owner.m_20185_() + 2, owner.m_20186_(), owner.m_20189_() + 2);
    }

    private static com.dragonminez.common.init.entities.SpacePodEntity deployPod(Villager npc, ServerPlayer owner) {
        // A SpacePodEntity the villager already has is reused, so calls every tick don't spawn new
        // pods.
        if (npc.m_20202_() instanceof com.dragonminez.common.init.entities.SpacePodEntity existing) return existing;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return null;
        var pod = com.dragonminez.common.init.MainEntities.SPACE_POD.get().m_20615_(level);
        if (pod == null) return null;
        pod.moveTo(npc.m_20185_(), npc.m_20186_() + 0.2D, npc.m_20189_(), owner.m_146908_(), 0);
        pod.setNoGravity(true);
        pod.fallDistance = 0;
        // The villager's UUID is stored on the pod so that recoverPod can tell this villager's pod
        // from any other.
        pod.getPersistentData().m_128362_("dmz_army_pod_npc", npc.m_20148_());
        pod.setOpenNave(false);
        // If m_7967_ rejects the pod, null is returned before the villager is attached.
        if (!level.m_7967_(pod)) return null;
        npc.m_7998_(pod, true);
        return pod;
    }

    private static void recoverPod(Villager npc) {
        // The pod is discarded only when its stored UUID equals this villager's UUID, so a pod
        // tagged for another villager, or untagged, is left in place.
        if (npc.m_20202_() instanceof com.dragonminez.common.init.entities.SpacePodEntity pod
                && pod.getPersistentData().m_128403_("dmz_army_pod_npc")
                && npc.m_20148_().equals(pod.getPersistentData().m_128342_("dmz_army_pod_npc"))) {
            npc.m_8127_();
            pod.discard();
        }
    }

    private static void tryClaim(Villager npc, ServerPlayer owner) {
        ResourceLocation dim = owner.m_9236_().m_46472_().m_135782_();
        // Claims happen only while the owner is in the dmzsuper:planet_surface dimension.
        if (!dim.toString().equals("dmzsuper:planet_surface")) return;
        long planetId = owner.getPersistentData().m_128454_("NoeaDeepSpacePlanetId");
        // The planet id is read from two keys, and the second key is consulted only when the first
        // gives 0. A value of 0 after both reads stops the claim.
        if (planetId == 0) planetId = owner.getPersistentData().m_128454_("noea_deep_space_planet_id");
        if (planetId == 0) return;
        try {
            Class<?> dataClass = Class.forName("com.butterjaffa.noeabosses.DeepSpaceSavedData");
            // A static get(ServerLevel) supplies the data object, and setPlanetStatus is then
            // called with status 2, the owner's name, the owner's UUID string and 0.0.
            Method get = dataClass.getMethod("get", ServerLevel.class);
            Object data = get.invoke(null, owner.m_284548_());
            Method set = dataClass.getMethod("setPlanetStatus", long.class, int.class, String.class, String.class, double.class);
            set.invoke(data, planetId, 2, owner.m_36316_().getName(), owner.m_20148_().toString(), 0D);
            // The order is cleared only after the invoke returns normally. A missing class, or an
            // exception thrown inside the call (wrapped as InvocationTargetException), lands in
            // the catch and leaves the order to be retried.
            npc.getPersistentData().m_128473_("dmz_army_claim_order");
            owner.m_5661_(Component.m_237113_("Your army has claimed this planet for " + owner.m_36316_().getName() + "."), false);
        } catch (ReflectiveOperationException ignored) {
            // DeepSpace compat stays optional at runtime.
        }
    }
}
