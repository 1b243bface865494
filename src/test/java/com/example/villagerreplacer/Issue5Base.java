/*
 * Shared ground for the issue 5 tests: the overworld from TestHost, a polling tickUntil, villager
 * factories that preset persistent tags before the villager joins the level, a lookup of dropped
 * items by name, and rigRolls to force an entity's random rolls. Each villager goes into spawned.
 * cleanUp after every test removes those and every non-player entity in x 5000..5500, z -64..64,
 * strips Dev's crown tags and Village Crown items, and returns Dev to the origin.
 */
package com.example.villagerreplacer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;

/** Issue 5's tests: their region of the overworld (x 5000 to 5500), villagers and dropped items, and the cleanup. */
abstract class Issue5Base {
    static final int X = 5000;
    final List<Entity> spawned = new ArrayList<>();

    static ServerLevel level() { return TestHost.server().m_129783_(); }

    /**
     * Returns whether the condition held instead of asserting, so each caller decides how to fail.
     */
    static boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) TestHost.tick(1);
        return done.getAsBoolean();
    }

    /** Makes every roll of the entity's random with this bound come up 0, as a lucky roll would. */
    static void rigRolls(Entity entity, int bound) throws Exception {
        // Replaces the java.util.Random inside the entity's random source; only calls with exactly
        // this bound return 0, every other bound uses the real generator.
        Field field = RandomSource.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(entity.m_217043_(), new Random() {
            @Override public int nextInt(int b) { return b == bound ? 0 : super.nextInt(b); }
        });
    }

    Villager villager(ServerLevel level, double x, double z, Consumer<CompoundTag> preset) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        // The type is set to NONE before the preset runs, so a preset can override it, as with
        // THUG or WARRIOR.
        v.getPersistentData().m_128359_(VillagerCombatData.TYPE, "NONE");
        if (preset != null) preset.accept(v.getPersistentData());
        v.m_7678_(x, 64, z, 0f, 0f);
        level.m_7967_(v);
        spawned.add(v);
        return v;
    }

    Villager villager(double x, double z, String... flags) {
        return villager(level(), x, z, tag -> { for (String f : flags) tag.m_128379_(f, true); });
    }

    static List<ItemEntity> items(double x, String name) {
        // Matches items within 8 blocks of (x, 0) on x and z, between y 56 and 72, by their
        // display name.
        return level().m_6443_(ItemEntity.class, new AABB(x - 8, 56, -8, x + 8, 72, 8), e -> e.m_32055_().m_41786_().getString().equals(name));
    }

    /** A leader that has been to the otherworld already dies for good where it stands. */
    void killLeader(double x, double z) {
        villager(x, z, "dmz_village_leader", NpcOtherworldDeathEvents.OTHERWORLD_DEATH).m_6074_();
    }

    @AfterEach
    void cleanUp() {
        spawned.forEach(Entity::m_146870_);
        level().m_6443_(Entity.class, new AABB(X, 0, -64, X + 500, 320, 64), e -> !(e instanceof Player)).forEach(Entity::m_146870_);
        ServerPlayer dev = TestHost.player();
        dev.getPersistentData().m_128473_("dmz_owns_village_crown");
        dev.getPersistentData().m_128473_("dmz_claimed_village_leader");
        for (int i = 0; i < dev.m_150109_().f_35974_.size(); i++) if (dev.m_150109_().f_35974_.get(i).m_41786_().getString().equals("Village Crown")) dev.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        dev.m_8999_(level(), 0.5, 64, 0.5, 0f, 0f);
        // One tick lets the move and removals settle before the next test starts.
        TestHost.tick(1);
    }

}
