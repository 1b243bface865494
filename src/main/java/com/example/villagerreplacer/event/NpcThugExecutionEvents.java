/*
 * Runs a trial for villagers whose combat type is THUG, as a stage machine kept in the thug's
 * persistent data. Before a trial, guards are turned on the thug until its health falls to a
 * quarter. It is then led to the court in ESCORT, and the crowd is seated in GATHER. The charges
 * are heard in COURT, and the stage ends as LIFE or EXECUTE depending on notoriety.
 * CourtStructureEvents supplies court markers, and CourtNpcTeleport moves and restores villagers.
 * reset removes all four keys, so a thug whose judge or guard is lost starts over.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcThugExecutionEvents {
    /**
     * STAGE empty means no trial; JUDGE and GUARD hold ids that resolve turns back into entities;
     * START is the level time the current stage began.
     */
    private static final String STAGE = "dmz_thug_trial_stage";
    private static final String JUDGE = "dmz_thug_trial_judge";
    private static final String GUARD = "dmz_thug_trial_guard";
    private static final String START = "dmz_thug_trial_start";
    /**
     * Runs at END phase only when level time is a multiple of 10; a thug already on trial keeps
     * advancing even when its position fails m_8802_.
     */
    @SubscribeEvent
    public static void level(TickEvent.LevelTickEvent e){if(e.phase!=TickEvent.Phase.END||!(e.level instanceof ServerLevel level)||level.m_46467_()%10!=0)return;for(Entity entity:level.m_8583_())if(entity instanceof Villager thug&&thug.m_6084_()&&!thug.m_6162_()&&VillagerCombatData.getType(thug)==VillagerCombatType.THUG&&(level.m_8802_(thug.m_20183_())||!thug.getPersistentData().m_128461_(STAGE).isBlank()))tickThug(level,thug);}
    /**
     * Before a trial, the judge and guard are the nearest live flagged villagers within 64 blocks;
     * once a stage exists they come from the stored ids.
     */
    private static void tickThug(ServerLevel level, Villager thug) { String stage = thug.getPersistentData().m_128461_(STAGE); Villager judge = stage.isBlank() ? nearest(thug, "dmz_village_judge") : resolve(level, thug, JUDGE), guard = stage.isBlank() ? nearest(thug, "dmz_village_guard") : resolve(level, thug, GUARD); if (judge == null || guard == null) { if (!stage.isBlank()) reset(thug); return; }
        // Every flagged guard within 32 blocks gets m_6710_ set to the thug on each run; at or
        // below 25% of m_21233_ (5 of 20), the ids and start are stored, every villager in range
        // has m_6710_ cleared, and the thug goes to m_21463_ with the guard.
        if (stage.isBlank()) { for (Villager v : level.m_6443_(Villager.class, thug.m_20191_().m_82400_(32), x -> x.getPersistentData().m_128471_("dmz_village_guard"))) v.m_6710_(thug); if (thug.m_21223_() <= thug.m_21233_() * .25F) { thug.getPersistentData().m_128359_(STAGE, "ESCORT"); thug.getPersistentData().m_128362_(JUDGE, judge.m_20148_()); thug.getPersistentData().m_128362_(GUARD, guard.m_20148_()); thug.getPersistentData().m_128356_(START, level.m_46467_()); for (Villager v : level.m_45976_(Villager.class, thug.m_20191_().m_82400_(32))) v.m_6710_(null); thug.m_21463_(guard, true); say(level, guard, "We caught a thug. Bring them before the Judge!", ChatFormatting.RED); } return; }
        judge = resolve(level, thug, JUDGE);
        guard = resolve(level, thug, GUARD);
        if (judge == null || guard == null) { reset(thug); return; }
        // START is always written on a run, and runs fall on multiples of 10, so age moves in
        // steps of 10: age % 20 == 0 holds on every second run and the checks at 80 and 140 can
        // match exactly.
        long age = level.m_46467_() - thug.getPersistentData().m_128454_(START);
        if (stage.equals("ESCORT")) { CourtSavedData.Court court = CourtStructureEvents.nearest(level, thug.m_20183_()); BlockPos destination = court == null || court.marker("courtanchor") == null ? judge.m_20183_() : court.marker("courtanchor");
            if (age % 20 == 0) { guard.m_21573_().m_26519_(destination.m_123341_() + .5, destination.m_123342_(), destination.m_123343_() + .5, 1.05); thug.m_21573_().m_5624_(guard, .9); }
            // 16 is a squared distance, so arrival means the guard is within 4 blocks of the
            // destination; after 600 ticks the escort ends regardless.
            if (guard.m_20275_(destination.m_123341_() + .5, destination.m_123342_(), destination.m_123343_() + .5) < 16 || age > 600) { thug.m_21455_(true, false); prepare(level, thug, judge, court); thug.getPersistentData().m_128359_(STAGE, "GATHER"); thug.getPersistentData().m_128356_(START, level.m_46467_()); say(level, judge, "Everyone, take your assigned places! This thug will answer for their crimes.", ChatFormatting.GOLD); seat(level, thug, judge, court); }
            return; }
        // With no court, ready is true at once, so COURT starts on the first GATHER run.
        if (stage.equals("GATHER")) { CourtSavedData.Court court = CourtStructureEvents.nearest(level, thug.m_20183_()); if (age % 20 == 0) seat(level, thug, judge, court); if (ready(level, judge, court)) { thug.getPersistentData().m_128359_(STAGE, "COURT"); thug.getPersistentData().m_128356_(START, level.m_46467_()); say(level, judge, "The court is assembled. We will hear the charges.", ChatFormatting.GOLD); } return; }
        if (stage.equals("COURT")) { CourtSavedData.Court court = CourtStructureEvents.nearest(level, thug.m_20183_()); if (age % 20 == 0) seat(level, thug, judge, court); if (age == 80) say(level, judge, "You attacked and terrorized this village. The witnesses have spoken.", ChatFormatting.YELLOW);
            // Notoriety of 3 or more gives the judge the god form, plays its transformation and
            // syncs it before moving the thug; below 3 the thug is held in the cell as LIFE.
            if (age == 140) { if (NpcFriendlyFireEvents.notoriety(thug) >= 3) { say(level, judge, "Your violent notoriety warrants execution.", ChatFormatting.RED); thug.getPersistentData().m_128359_(STAGE, "EXECUTE"); thug.getPersistentData().m_128356_(START, level.m_46467_()); VillagerTrainingData.addForm(judge, "", "god"); VillagerCharacterData.setActiveForm(judge, "", "god"); TrainVillagerPacket.playTransformation(judge, "transform"); moveToExecution(thug, court); sync(judge); } else { say(level, judge, "You are sentenced to prison for life.", ChatFormatting.GOLD); CourtNpcTeleport.restore(level, thug.m_20148_()); thug.getPersistentData().m_128359_(STAGE, "LIFE"); thug.getPersistentData().m_128356_(START, level.m_46467_()); imprison(thug, court); } }
            return; }
        // LIFE has no exit here; each run repeats the holding calls and imprison.
        if (stage.equals("LIFE")) { CourtSavedData.Court court=CourtStructureEvents.nearest(level,thug.m_20183_()); thug.m_6710_(null); thug.m_21573_().m_26573_(); thug.m_21557_(true); imprison(thug,court); return; }
        // From age 50 this hits on every run; the blow is at least 10, or a quarter of m_21233_
        // when larger (12.5 for 50).
        if (stage.equals("EXECUTE")) { CourtStructureEvents.nearest(level, thug.m_20183_()); if (age >= 50 && age % 10 == 0) { Villager executioner = executioner(level, thug, judge); executioner.m_6674_(InteractionHand.MAIN_HAND); NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> executioner), new VillagerMeleeAnimationPacket(executioner.m_19879_(), "punch", 1.0F, 10)); thug.m_6469_(level.m_269111_().m_269333_(executioner), Math.max(10F, thug.m_21233_()/4F)); }
            if (thug.getPersistentData().m_128471_("dmz_otherworld_death") || !thug.m_6084_()) { VillagerCharacterData.clearActiveForm(judge); sync(judge); reset(thug); }
            return; } }
    // Guards may beat a thug down, but never below a health floor, so it survives to stand trial.
    @SubscribeEvent public static void nonlethal(LivingHurtEvent e){if(e.getEntity() instanceof Villager thug && VillagerCombatData.getType(thug)==VillagerCombatType.THUG && thug.getPersistentData().m_128461_(STAGE).isBlank()){if(e.getSource().m_7639_() instanceof Villager guard&&guard.getPersistentData().m_128471_("dmz_village_guard")){float floor=Math.max(2,thug.m_21233_()*.2F);e.setAmount(Math.max(0,Math.min(e.getAmount(),thug.m_21223_()-floor)));}}}
    // Spreads the crowd along an arc six blocks around the thug.
    private static void circle(ServerLevel level, Villager thug, Villager judge) { List<Villager> crowd = level.m_6443_(Villager.class, thug.m_20191_().m_82400_(28), v -> v != thug && v != judge && v.m_6084_()); for (int i = 0; i < crowd.size(); i++) { double angle = Math.PI*.35+Math.PI*1.3*i/Math.max(1,crowd.size()-1); crowd.get(i).m_21573_().m_26519_(thug.m_20185_()+Math.cos(angle)*6, thug.m_20186_(), thug.m_20189_()+Math.sin(angle)*6, .9); crowd.get(i).m_6710_(null); } }
    private static void prepare(ServerLevel level,Villager thug,Villager judge,CourtSavedData.Court court) { if(court==null)circle(level,thug,judge);else{BlockPos cell=court.marker("player"),jp=court.marker("judge");if(cell!=null)thug.m_6021_(cell.m_123341_()+.5,cell.m_123342_(),cell.m_123343_()+.5);if(jp!=null)CourtNpcTeleport.move(judge,jp,thug.m_20148_());} }
    /**
     * Sorting by m_20148_ gives a stable order, so the same villager becomes executioner when none
     * is flagged; the rest take npc1, npc2 and so on, and a missing marker still consumes its slot
     * number.
     */
    private static void seat(ServerLevel level, Villager thug, Villager judge, CourtSavedData.Court court) { if (court == null) { circle(level, thug, judge); return; } List<Villager> crowd = level.m_6443_(Villager.class, new AABB(court.origin()).m_82400_(192), v -> v != thug && v != judge && v.m_6084_()); crowd.sort(Comparator.comparing(Villager::m_20148_)); if (crowd.stream().noneMatch(v -> v.getPersistentData().m_128471_("dmz_court_executioner")) && !crowd.isEmpty()) crowd.get(0).getPersistentData().m_128379_("dmz_court_executioner", true); int slot = 1; for (Villager v : crowd) { BlockPos pos = v.getPersistentData().m_128471_("dmz_court_executioner") ? court.marker("excutioneer") : court.marker("npc" + (slot++)); if (pos == null) continue; v.getPersistentData().m_128405_("dmz_court_seat_x", pos.m_123341_()); v.getPersistentData().m_128405_("dmz_court_seat_y", pos.m_123342_()); v.getPersistentData().m_128405_("dmz_court_seat_z", pos.m_123343_()); CourtNpcTeleport.move(v, pos, thug.m_20148_()); } }
    /**
     * Waits only for villagers within 72 blocks whose task is the courtroom one, each within 1.5
     * blocks (2.25 squared) of its stored seat.
     */
    private static boolean ready(ServerLevel level,Villager judge,CourtSavedData.Court court){if(court==null)return true;for(Villager v:level.m_6443_(Villager.class,new AABB(court.origin()).m_82400_(72),x->x!=judge&&"Taking courtroom position".equals(x.getPersistentData().m_128461_("dmz_current_task")))){CompoundTag t=v.getPersistentData();if(v.m_20275_(t.m_128451_("dmz_court_seat_x")+.5,t.m_128451_("dmz_court_seat_y"),t.m_128451_("dmz_court_seat_z")+.5)>2.25)return false;}return true;}
    /**
     * Places the thug two blocks from the executioner marker toward the judge marker, +z without
     * one; executioner (0,64,0) and judge (3,64,4) give len 5 and the thug at (1.7,64,2.1). The
     * floor of 1 on len avoids dividing by zero.
     */
    private static void moveToExecution(Villager thug, CourtSavedData.Court court) { if (court == null || court.marker("excutioneer") == null) return; BlockPos ex=court.marker("excutioneer"), jp=court.marker("judge"); double dx=jp==null?0:jp.m_123341_()-ex.m_123341_(), dz=jp==null?1:jp.m_123343_()-ex.m_123343_(), len=Math.max(1,Math.sqrt(dx*dx+dz*dz));
        thug.m_6021_(ex.m_123341_()+.5+dx/len*2, ex.m_123342_(), ex.m_123343_()+.5+dz/len*2); }
    /**
     * Teleports only beyond 2 blocks (4 squared) from the cell centre, allowing small movement
     * inside it.
     */
    private static void imprison(Villager thug,CourtSavedData.Court court){if(court==null||court.marker("player")==null)return;BlockPos cell=court.marker("player");if(thug.m_20275_(cell.m_123341_()+.5,cell.m_123342_(),cell.m_123343_()+.5)>4)thug.m_6021_(cell.m_123341_()+.5,cell.m_123342_(),cell.m_123343_()+.5);}
    /**
     * First flagged villager in query order, not the nearest; falls back to the judge.
     */
    private static Villager executioner(ServerLevel level, Villager thug, Villager fallback) { return level.m_6443_(Villager.class, thug.m_20191_().m_82400_(64), v -> v.m_6084_() && v.getPersistentData().m_128471_("dmz_court_executioner")).stream().findFirst().orElse(fallback); }
    private static Villager nearest(Villager thug,String marker){return thug.m_9236_().m_6443_(Villager.class,thug.m_20191_().m_82400_(64),v->v!=thug&&v.m_6084_()&&v.getPersistentData().m_128471_(marker)).stream().min(Comparator.comparingDouble(thug::m_20280_)).orElse(null);}
    private static Villager resolve(ServerLevel level,Villager thug,String key){if(!thug.getPersistentData().m_128403_(key))return null;Entity e=level.m_8791_(thug.getPersistentData().m_128342_(key));return e instanceof Villager v?v:null;}
    /**
     * Reaches only players in this level within 32 blocks (1024 squared).
     */
    private static void say(ServerLevel level,Villager speaker,String text,ChatFormatting color){Component line=Component.m_237113_(speaker.m_7755_().getString()+": "+text).m_130940_(color);for(ServerPlayer p:level.m_6907_())if(p.m_20280_(speaker)<1024)p.m_213846_(line);}
    private static void sync(Villager v){NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->v),new VillagerReplacerClientSync(v.m_19879_(),VillagerSyncPayload.create(v)));}
    private static void reset(Villager thug){if(thug.m_9236_() instanceof ServerLevel level)CourtNpcTeleport.restore(level,thug.m_20148_());thug.getPersistentData().m_128473_(STAGE);thug.getPersistentData().m_128473_(JUDGE);thug.getPersistentData().m_128473_(GUARD);thug.getPersistentData().m_128473_(START);}
    private NpcThugExecutionEvents(){}
}
