/*
 * Once a second, each server player with positive notoriety gets the notoriety effect, stronger as
 * notoriety rises. On a game-time schedule kept in the player's persistent data, a wave of named
 * guard villagers spawns in a ring around them, plus iron golems at the top tier. Hits from
 * capture-only guards are capped so a player below 50 notoriety is held at a health floor and
 * handed to arrest instead of killed.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcNotorietyData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer",bus =Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcNotorietyEvents {
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){
        // The tickCount check runs the body on one tick in every 20.
        if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p)||p.tickCount%20!=0)return;
        int notoriety=NpcNotorietyData.get(p); if(notoriety<=0)return;
        // Amplifier is notoriety-1 clamped to 0..4, so notoriety 3 gives 2 and anything from 5 up
        // gives 4. The 240-tick duration is refreshed every 20 ticks, so it never runs out while
        // notoriety stays positive.
        p.addEffect(new MobEffectInstance(ModEffects.NOTORIETY.get(),240,Math.min(4,Math.max(0,notoriety-1)),false,false,true));
        long now=p.serverLevel().getGameTime(); long next=p.getPersistentData().getLong("dmz_notoriety_next_hunt");
        // A stored time of 0 means no hunt was scheduled yet, so the first pass only schedules
        // one. Below 6000 hunts come every 24000 ticks, otherwise every 288000. The next time is
        // written before spawning.
        long interval=notoriety>=6000?288000L:24000L; if(next==0){p.getPersistentData().putLong("dmz_notoriety_next_hunt",now+interval);return;} if(now<next)return; p.getPersistentData().putLong("dmz_notoriety_next_hunt",now+interval); spawnWave(p,notoriety);
    }
    /**
     * Only guards that may not kill are capped: village guards that are not bounty hunters, or
     * hunters without the lethal flag. Floor is max(2, 20% of max health); with max 20 the floor
     * is 4, so at health 10 a 9-point hit becomes 6, and at or below the floor it becomes 0.
     * Subdual starts once health would end within 0.1 of the floor and no trial has begun.
     */
    @SubscribeEvent public static void nonlethalGuards(LivingHurtEvent e){if(!(e.getEntity() instanceof ServerPlayer p)||!(e.getSource().getEntity() instanceof Villager v))return;int notoriety=NpcNotorietyData.get(p);if(notoriety>=50)return;boolean ordinary=v.getPersistentData().getBoolean("dmz_village_guard")&&!v.getPersistentData().getBoolean("dmz_bounty_hunter");boolean captureHunter=v.getPersistentData().getBoolean("dmz_bounty_hunter")&&!v.getPersistentData().getBoolean("dmz_bounty_lethal");if(!ordinary&&!captureHunter)return;float floor=Math.max(2f,p.getMaxHealth()*.2f);e.setAmount(Math.max(0,Math.min(e.getAmount(),p.getHealth()-floor)));if(p.getHealth()-e.getAmount()<=floor+.1f&&!p.getPersistentData().contains("dmz_trial_stage"))NpcArrestEvents.beginSubdual(p,v);}
    /**
     * Wave size is 100 at 6000+, 12 at 50+, else notoriety+1 clamped to 2..8 (notoriety 1 gives 2,
     * 30 gives 8). The lethal flag matches the 50 cutoff used by nonlethalGuards. place puts index
     * i 24 blocks out at angle 2π(i+1)/9, so indexes nine apart share a spot, and golems take
     * count+i to keep cycling. Height is the column's motion-blocking top plus one, and yaw is the
     * ring angle plus 180 degrees.
     */
    private static void spawnWave(ServerPlayer p,int notoriety){ServerLevel l=p.serverLevel();boolean army=notoriety>=6000;boolean lethal=notoriety>=50;int count=army?100:lethal?12:Math.max(2,Math.min(8,notoriety+1));for(int i=0;i<count;i++){Villager v=EntityType.VILLAGER.create(l);if(v!=null){place(l,p,v,i);v.setCustomName(Component.literal("Royal Guard"));v.setCustomNameVisible(true);v.getPersistentData().putBoolean("dmz_royal_guard",true);v.getPersistentData().putBoolean("dmz_bounty_hunter",true);v.getPersistentData().putBoolean("dmz_bounty_lethal",lethal);VillagerCombatData.setType(v,VillagerCombatType.GUARD);l.addFreshEntity(v);v.setTarget(p);}}if(army)for(int i=0;i<8;i++){IronGolem g=EntityType.IRON_GOLEM.create(l);if(g!=null){place(l,p,g,count+i);l.addFreshEntity(g);g.setTarget(p);}}p.sendSystemMessage(Component.literal(army?"An entire royal army has found you.":lethal?"Royal guards have found you. They are authorized to execute you on sight.":"Royal guards have found you. They will try to capture you.").withStyle(ChatFormatting.DARK_RED));} private static void place(ServerLevel l,ServerPlayer p,Entity e,int i){double angle=2*Math.PI*(i+1)/9;int x=(int)Math.floor(p.getX()+Math.cos(angle)*24),z=(int)Math.floor(p.getZ()+Math.sin(angle)*24);BlockPos pos=l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,new BlockPos(x,p.blockPosition().getY(),z));e.moveTo(pos.getX()+.5,pos.getY()+1,pos.getZ()+.5,(float)Math.toDegrees(angle)+180f,0);} private NpcNotorietyEvents(){}
}
