/*
 * Drives the army features as a client would, sending GroupActionPacket and VillagerCommandPacket
 * on NetworkHandler.CHANNEL, then ticks the host and checks the villagers' persistent data,
 * riding, dimension and the player's messages. The tests work around x 6000 to 6300 in the
 * overworld and the "dmzsuper:planet_surface" level. cleanUp dismounts and discards everything in
 * spawned, discards every space pod in every level, and clears group data and army flags on both
 * the server player and the client's player. It then moves the player back to the overworld near
 * the origin and ticks once, so the next test starts with no army.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.butterjaffa.noeabosses.DeepSpaceSavedData;
import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.SpacePodEntity;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.GroupActionPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Issue6ArmyTest {
    /**
     * The shared test player acts as the army's commander; spawned collects each villager made
     * here so cleanUp can remove it.
     */
    private final ServerPlayer dev = TestHost.player();
    private final List<Entity> spawned = new ArrayList<>();

    /**
     * Finds a loaded level by its id string; it throws IllegalStateException naming that id when
     * no level matches, and Issue6GroupTest uses it as well.
     */
    static ServerLevel level(String dimension) {
        for (ServerLevel level : TestHost.server().m_129785_()) if (level.m_46472_().m_135782_().toString().equals(dimension)) return level;
        throw new IllegalStateException(dimension);
    }

    /**
     * Each villager spawns at y 64, z 1.5 and is added to spawned before it is returned.
     */
    private Villager villager(ServerLevel level, double x) {
        Villager v = EntityType.VILLAGER.m_20615_(level);
        v.m_7678_(x, 64, 1.5, 0f, 0f);
        level.m_7967_(v);
        spawned.add(v);
        return v;
    }

    /** The group is made and the villagers recruited as the client would, by packets. */
    private void recruit(Villager... npcs) {
        // A tick runs first so freshly spawned villagers are in the level before the packets refer
        // to them by entity id.
        TestHost.tick(1);
        // The name and type travel as one string split by '|'; 0 and -1 fill the rank and
        // entity-id slots that "promote" uses.
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("create", "Red Ribbon|GANG", 0, -1));
        for (Villager npc : npcs) NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(npc.m_19879_(), "recruit", "", ""));
    }

    @AfterEach
    void cleanUp() {
        // Each entity is dismounted before it is discarded, so no entity is still riding one that
        // is gone.
        spawned.forEach(e -> { e.m_8127_(); e.discard(); });
        for (ServerLevel level : TestHost.server().m_129785_()) {
            for (Entity e : level.entities()) if (e instanceof SpacePodEntity) e.discard();
        }
        dev.m_8127_();
        dev.getPersistentData().m_128473_(PlayerGroupData.ROOT);
        // The client keeps its own copy of the player's persistent data, so the group root is
        // cleared there too.
        Minecraft.m_91087_().f_91074_.getPersistentData().m_128473_(PlayerGroupData.ROOT);
        dev.getPersistentData().m_128473_("dmz_army_halted");
        dev.getPersistentData().m_128473_("NoeaDeepSpacePlanetId");
        dev.m_8999_(TestHost.server().m_129783_(), 0.5, 64, 0.5, 0f, 0f);
        TestHost.tick(1);
    }

    @Test
    void recruitsFollowRideHaltDefendAndClaimAPlanet() {
        ServerLevel overworld = TestHost.server().m_129783_();
        ServerLevel planet = level("dmzsuper:planet_surface");
        dev.m_8999_(overworld, 6000.5, 64, 0.5, 0f, 0f);
        Villager npc = villager(overworld, 6002.5);
        recruit(npc);
        assertTrue(dev.messages().contains(npc.m_7755_().getString() + " joined your army."));
        Villager taken = villager(overworld, 6003.5);
        java.util.UUID other = java.util.UUID.randomUUID();
        // This villager already belongs to a random other owner; recruiting it must not change
        // that owner.
        taken.getPersistentData().m_128362_("dmz_army_owner", other);
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(taken.m_19879_(), "recruit", "", ""));
        assertEquals(other, taken.getPersistentData().m_128342_("dmz_army_owner"), "another player's recruit stays theirs");
        // The client's copy learns its owner from the villager sync.
        assertEquals(dev.m_20148_(), Minecraft.m_91087_().f_91073_.m_6815_(npc.m_19879_()).getPersistentData().m_128342_("dmz_army_owner"));

        // After a 300-block jump, one tick must bring the recruit within 4 blocks of its owner.
        dev.m_8999_(overworld, 6300.5, 64, 0.5, 0f, 0f);
        TestHost.tick(1);
        assertTrue(npc.m_20270_(dev) < 4, "a recruit left 300 blocks behind is brought to its owner");

        // The owner boards a space pod at its own position; within 3 ticks the recruit must be
        // riding a separate pod within 12 blocks of the owner's.
        SpacePodEntity pod = MainEntities.SPACE_POD.get().m_20615_(overworld);
        pod.moveTo(6300.5, 64, 0.5, 0f, 0f);
        overworld.m_7967_(pod);
        dev.m_7998_(pod, true);
        TestHost.tick(3);
        Entity escort = npc.m_20202_();
        assertInstanceOf(SpacePodEntity.class, escort);
        assertTrue(escort.m_20270_(pod) < 12, "the escort pod flies beside the owner's pod");
        // When the owner dismounts, the recruit must leave its escort pod and that pod must be
        // removed.
        dev.m_8127_();
        TestHost.tick(1);
        assertNull(npc.m_20202_());
        assertTrue(escort.m_213877_());

        // The claim order is sent first; then the planet id 6006 is stored on the player and the
        // player moves to the planet, and 20 ticks let the recruit follow and make the claim.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(npc.m_19879_(), "claim_planet", "", ""));
        dev.getPersistentData().m_128356_("NoeaDeepSpacePlanetId", 6006L);
        dev.m_8999_(planet, 6100.5, 64, 0.5, 0f, 0f);
        TestHost.tick(20);
        assertSame(planet, npc.m_9236_());
        assertTrue(dev.messages().contains("Your army has claimed this planet for Dev."));
        // The claim is read back from the planet's DeepSpaceSavedData under the key "6006", with
        // Status 2 and the owner's id as a string.
        CompoundTag claimed = DeepSpaceSavedData.get(planet).m_7176_(new CompoundTag()).m_128469_("6006");
        assertEquals(2, claimed.m_128451_("Status"));
        assertEquals(dev.m_20148_().toString(), claimed.m_128461_("OwnerUuid"));

        Villager attacker = villager(planet, 6104.5);
        npc.m_6710_(attacker);
        // The chat order "Halt!" clears the recruit's target at once and replies with the number
        // halted; the task label only changes on the next tick.
        TestHost.server().chat(dev, "Halt!");
        assertTrue(dev.messages().stream().anyMatch(m -> m.matches("Empire order acknowledged: \\d+ NPC\\(s\\) halted\\.")));
        assertNull(npc.m_5448_());
        TestHost.tick(1);
        assertEquals("Halted by commander", npc.getPersistentData().m_128461_("dmz_current_task"));

        // The attacker hurting the owner ends the halt, and the recruit takes the attacker as its
        // target and switches to defending.
        dev.m_6469_(dev.m_269291_().m_269333_(attacker), 1f);
        assertSame(attacker, npc.m_5448_());
        assertEquals("Defending commander", npc.getPersistentData().m_128461_("dmz_current_task"));
        assertFalse(dev.getPersistentData().m_128471_("dmz_army_halted"), "being hurt ends the halt");
    }

    @Test
    void rankTwoTrainsTheArmyAndRankThreeLeadsASquad() {
        ServerLevel overworld = TestHost.server().m_129783_();
        dev.m_8999_(overworld, 6200.5, 64, 0.5, 0f, 0f);
        Villager trainer = villager(overworld, 6202.5);
        Villager student = villager(overworld, 6203.5);
        recruit(trainer, student);
        // The training list is a comma list with a space and mixed case, and the student is later
        // checked for both skills by lower-case names.
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("training", "kamehameha, Masenko", 0, -1));
        // The promote packet carries the new rank and the villager's entity id in the last two
        // slots.
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("promote", "", 2, trainer.m_19879_()));
        assertEquals(2, trainer.getPersistentData().m_128451_("dmz_group_rank"));

        trainer.f_19797_ = 1199; // a trainer holds class every 1200 ticks of its age
        TestHost.tick(1);
        assertTrue(VillagerTrainingData.hasSkill(student, "kamehameha"));
        assertTrue(VillagerTrainingData.hasSkill(student, "masenko"));
        // The student's task label names the trainer it trained with.
        assertEquals("Training with " + trainer.m_7755_().getString(), student.getPersistentData().m_128461_("dmz_current_task"));

        // Promoting the trainer from rank 2 to rank 3 changes what its recruits do.
        NetworkHandler.CHANNEL.sendToServer(new GroupActionPacket("promote", "", 3, trainer.m_19879_()));
        // An age of 39 becomes 40 after the next tick; this test relies on that tick to run the
        // squad-leader update.
        trainer.f_19797_ = 39;
        TestHost.tick(1);
        assertEquals("Following squad leader", student.getPersistentData().m_128461_("dmz_current_task"));
    }
}
