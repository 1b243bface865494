/*
 * Every 400 game ticks, in a server level with players, builds a court near each village that has
 * none. tick keeps one adult villager per CourtSavedData region key, taking only villagers at a
 * village position with a player found within 128 blocks. A region without a court is linked to an
 * existing court within 160 blocks; if there is none, place builds one. place tries spots around
 * the villager and checks the ground. It then places the template, turns the named marker blocks
 * inside it into positions, and records the court for that region.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CourtStructureEvents
{
    /**
     * Template id looked up through the level's structure manager; if it is not found, place does
     * nothing.
     */
    private static final ResourceLocation COURT=ResourceLocation.fromNamespaceAndPath("villager_replacer","court");

    private CourtStructureEvents(){}

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent e)
    {
        if(e.phase!=TickEvent.Phase.END||!(e.level instanceof ServerLevel level))return;
        // Runs only when game time is a multiple of 400 (0, 400, 800 and so on) and at least one
        // player is in the level.
        if(level.m_46467_()%400L!=0L||level.m_6907_().isEmpty())return;
        Map<String,Villager> villages=new HashMap<>();
        for(Entity entity:level.m_8583_())
        {
            if(entity instanceof Villager v&&!v.m_6162_()&&level.m_8802_(v.m_20183_())&&level.m_45930_(v,128.0)!=null)
            {
                // putIfAbsent keeps the first villager seen for each region, and that villager's
                // position is used as the village centre.
                villages.putIfAbsent(CourtSavedData.region(v.m_20183_()),v);
            }
        }
        CourtSavedData data=CourtSavedData.get(level);
        for(Map.Entry<String,Villager> entry:villages.entrySet())
        {
            // Regions already mapped are skipped, so a court is placed or linked only for regions
            // that have none yet.
            if(data.get(entry.getKey())!=null)continue;
            CourtSavedData.Court nearby=data.nearest(entry.getValue().m_20183_(),160.0);
            // Linking reuses a court within 160 blocks instead of building a second one close by.
            if(nearby!=null)data.put(entry.getKey(),nearby);
            else place(level,entry.getKey(),entry.getValue().m_20183_());
        }
    }

    /**
     * Uses a 192-block search radius, wider than the 160 used when linking regions in tick.
     */
    public static CourtSavedData.Court nearest(ServerLevel level, BlockPos pos){return CourtSavedData.get(level).nearest(pos,192.0);}

    private static void place(ServerLevel level, String region, BlockPos villageCenter)
    {
        StructureTemplate template=level.m_215082_().m_230407_(COURT).orElse(null);
        // With no template, nothing is recorded, so the region is tried again on the next 400-tick
        // pass.
        if(template==null)return;
        int[][] directions={{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
        // Tries 3 radii times 8 directions, 24 spots in all, with the nearest ring first. A
        // diagonal spot is offset by the radius on both axes, so at radius 56 it is about 79
        // blocks away.
        for(int radius:new int[]{56,72,88})
        {
            for(int[] dir:directions)
            {
                int ax=villageCenter.m_123341_()+dir[0]*radius;
                int az=villageCenter.m_123343_()+dir[1]*radius;
                int ay=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,ax,az);
                Rotation r=bestRotation(dir[0],dir[1]);
                Vec3i size=template.m_163801_();
                // Shift the origin so the rotated template is centred on the chosen spot
                BlockPos center=new BlockPos(size.m_123341_()/2,0,size.m_123343_()/2);
                // For a 21 by 15 template the centre is (10, 0, 7); CLOCKWISE_90 about the zero
                // pivot turns it into (-7, 0, 10), and subtracting that from the spot puts the
                // centre on the spot.
                BlockPos transformed=StructureTemplate.m_74593_(center,Mirror.NONE,r,BlockPos.f_121853_);
                BlockPos origin=new BlockPos(ax,ay,az).m_121996_(transformed);
                StructurePlaceSettings settings=new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(r);
                BoundingBox box=template.m_74633_(settings,origin);
                if(!safe(level,box))continue;
                // Flag 2 sends the placed blocks to clients; if placement fails, the next spot is
                // tried.
                if(!template.m_230328_(level,origin,origin,settings,level.f_46441_,2))continue;
                Map<String,BlockPos> markers=collectMarkers(level,box);
                // Fallback marker names used by older template layouts
                if(!markers.containsKey("courtanchor")&&markers.containsKey("main"))
                {
                    markers.put("courtanchor",markers.get("main"));
                }
                if(!markers.containsKey("player")&&markers.containsKey("prison"))
                {
                    markers.put("player",markers.get("prison"));
                }
                if(!markers.containsKey("guard1")&&markers.containsKey("guard"))
                {
                    markers.put("guard1",markers.get("guard"));
                }
                if(!markers.containsKey("excutioneer")&&markers.containsKey("frontdesk"))
                {
                    markers.put("excutioneer",markers.get("frontdesk"));
                }
                // If the markers courtanchor, judge and player are still missing after the
                // fallbacks, place returns without recording anything and without trying other
                // spots.
                if(!markers.containsKey("courtanchor")||!markers.containsKey("judge")||!markers.containsKey("player"))return;
                // Map.copyOf stores an unmodifiable snapshot of the markers in the saved data.
                CourtSavedData.get(level).put(region,new CourtSavedData.Court(origin,Map.copyOf(markers)));
                return;
            }
        }
    }

    private static Rotation bestRotation(int dx,int dz)
    {
        // The larger offset axis chooses the rotation. Diagonals have equal offsets and fall
        // through to the z rule, so (1, 1) gives NONE and (1, -1) gives CLOCKWISE_180.
        if(Math.abs(dx)>Math.abs(dz))return dx>0?Rotation.CLOCKWISE_90:Rotation.COUNTERCLOCKWISE_90;
        return dz>0?Rotation.NONE:Rotation.CLOCKWISE_180;
    }

    private static boolean safe(ServerLevel level, BoundingBox box)
    {
        // The box must start at least 1 block above the minimum build height and end at least 2
        // blocks below the maximum.
        if(box.m_162396_()<level.m_141937_()+1||box.m_162400_()>level.m_151558_()-2)return false;
        int min=Integer.MAX_VALUE;
        int max=Integer.MIN_VALUE;
        int samples=0;
        // Sample the ground every 4 blocks: no fluids and at most 3 blocks of height difference
        for(int x=box.m_162395_();x<=box.m_162399_();x+=4)
        {
            for(int z=box.m_162398_();z<=box.m_162401_();z+=4)
            {
                int y=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z);
                BlockState ground=level.m_8055_(new BlockPos(x,y-1,z));
                // Any fluid just below the surface at a sample point rejects the whole spot.
                if(!ground.m_60819_().m_76178_())return false;
                min=Math.min(min,y);
                max=Math.max(max,y);
                samples++;
            }
        }
        // Surface heights from 64 to 67 pass, while 64 to 68 fail.
        return samples>0&&max-min<=3;
    }

    private static Map<String,BlockPos> collectMarkers(ServerLevel level, BoundingBox box)
    {
        Map<String,BlockPos> found=new HashMap<>();
        for(BlockPos p:BlockPos.m_121976_(box.m_162395_(),box.m_162396_(),box.m_162398_(),box.m_162399_(),box.m_162400_(),box.m_162401_()))
        {
            if(level.m_8055_(p).m_60713_(Blocks.f_50677_)&&level.m_7702_(p) instanceof StructureBlockEntity block&&block.m_59895_()!=null)
            {
                String raw=block.m_59895_();
                // The namespace before ':' and all underscores are dropped, and the rest is
                // lowercased: "villager_replacer:Guard_1" becomes "guard1". When two markers share
                // a name, the one found later wins.
                String name=(raw.contains(":")?raw.substring(raw.indexOf(':')+1):raw).toLowerCase(Locale.ROOT).replace("_","");
                // m_7949_ keeps a fixed copy, because the iterated position object is reused from
                // one step to the next.
                found.put(name,p.m_7949_());
                // Marker blocks are removed once they are read, so they do not remain in the built
                // court.
                level.m_7731_(p,Blocks.f_50016_.m_49966_(),3);
            }
        }
        return found;
    }
}
