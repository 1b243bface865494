/*
 * On the mod event bus, adds three ModBlocks items to one creative tab. It also adds the stack
 * from NamekianBloodEvents.createBottle to that tab and to a second tab.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeTabEvents
{
    private CreativeTabEvents(){}

    @SubscribeEvent
    public static void build(BuildCreativeModeTabContentsEvent e)
    {
        // Tab keys are compared by reference against the CreativeModeTabs constants.
        if(e.getTabKey()==CreativeModeTabs.f_256968_)
        {
            e.accept(ModBlocks.ENGAGEMENT_RING);
            e.accept(ModBlocks.WEDDING_RING);
            e.accept(ModBlocks.OMNIDIMENSIONAL_DRAGON_RADAR);
        }
        if(e.getTabKey()==CreativeModeTabs.f_256968_||e.getTabKey()==CreativeModeTabs.f_256750_)
        {
            // createBottle is called once for each matching tab being built, and its stack is
            // added to that tab.
            e.m_246342_(NamekianBloodEvents.createBottle());
        }
    }
}
