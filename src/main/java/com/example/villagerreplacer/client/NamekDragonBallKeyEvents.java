/*
 * Registers a key binding on the mod bus and polls it each client tick on the Forge bus to open
 * the dragon ball creation screen. The screen opens only when a player exists and no other screen
 * is showing.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NamekDragonBallKeyEvents {
    public static final KeyMapping OPEN = new KeyMapping("key.villager_replacer.dragon_ball_creation", InputConstants.Type.KEYSYM, 66, "key.categories.villager_replacer");
    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent e){ e.register(OPEN); }
    @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
    public static final class ForgeEvents {
        /**
         * Runs only at the END phase. The while loop drains every queued press; presses made while
         * a screen is open or no player is loaded are used up without effect.
         */
        @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){ if(e.phase!=TickEvent.Phase.END)return; Minecraft mc=Minecraft.m_91087_(); while(OPEN.m_90859_()){ if(mc.f_91074_!=null&&mc.f_91080_==null){ mc.m_91152_(new DragonBallCreationScreen()); } } }
    }
}
