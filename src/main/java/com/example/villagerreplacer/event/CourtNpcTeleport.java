/*
 * Moves villagers into courtroom positions for a trial and later sends them back, using each
 * villager's persistent data as the only record. move stores the trial owner's UUID and the
 * pre-move coordinates, stops the villager and teleports it. restore scans every entity in a level
 * and teleports each villager tagged with that owner back to its stored point, then deletes the
 * court keys. A villager is returned only if move tagged it first.
 */
package com.example.villagerreplacer.event;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

final class CourtNpcTeleport
{
    private static final String OWNER="dmz_court_return_owner";
    private static final String X="dmz_court_return_x";
    private static final String Y="dmz_court_return_y";
    private static final String Z="dmz_court_return_z";

    private CourtNpcTeleport(){}

    static void move(Villager villager, BlockPos destination, UUID trialOwner)
    {
        CompoundTag tag=villager.getPersistentData();
        // Remember the original position only once, so repeated moves keep the first return point
        if(!tag.m_128403_(OWNER))
        {
            tag.m_128362_(OWNER,trialOwner);
            tag.m_128347_(X,villager.m_20185_());
            tag.m_128347_(Y,villager.m_20186_());
            tag.m_128347_(Z,villager.m_20189_());
        }
        // Target and path are cleared before the teleport, so the villager does not keep heading
        // for its old goal.
        villager.m_6710_(null);
        villager.m_21573_().m_26573_();
        // Adding 0.5 to x and z centres the villager on the block: destination (10, 64, -3)
        // becomes (10.5, 64, -2.5).
        villager.m_6021_(destination.m_123341_()+0.5, destination.m_123342_(), destination.m_123343_()+0.5);
        tag.m_128359_("dmz_current_task","Taking courtroom position");
    }

    static void restore(ServerLevel level, UUID trialOwner)
    {
        for(Entity entity:level.m_8583_())
        {
            if(!(entity instanceof Villager villager))continue;
            CompoundTag tag=villager.getPersistentData();
            // Villagers that belong to another trial, or that have no owner key, are left where
            // they are.
            if(!tag.m_128403_(OWNER)||!trialOwner.equals(tag.m_128342_(OWNER)))continue;
            villager.m_6710_(null);
            villager.m_21573_().m_26573_();
            villager.m_6021_(tag.m_128459_(X),tag.m_128459_(Y),tag.m_128459_(Z));
            // Removing the owner key lets a later move record a fresh return point.
            tag.m_128473_(OWNER);
            tag.m_128473_(X);
            tag.m_128473_(Y);
            tag.m_128473_(Z);
            // Seat coordinates and the task label are cleared as well, so no court keys stay on
            // the villager.
            tag.m_128473_("dmz_court_seat_x");
            tag.m_128473_("dmz_court_seat_y");
            tag.m_128473_("dmz_court_seat_z");
            tag.m_128473_("dmz_current_task");
        }
    }
}
