/*
 * Adds a "STATIC" toggle button to every screen whose class sits in the mod's client gui package,
 * and draws a flickering tinted overlay over those screens while the toggle is on. Both handlers
 * listen on the Forge bus and share one static flag, so the setting carries across screens for the
 * rest of the client session. The init handler only adds the button. The render handler reads the
 * flag and the current time each frame to decide whether to draw.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.NpcGuiTheme;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class GuiStaticPulseEvents {

    /**
     * Shared by every screen that gets the button; it is not saved, so it starts off on each
     * launch.
     */
    private static boolean staticEnabled = false;

    @SubscribeEvent
    public static void initScreen(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();

        String screenClassName = screen.getClass().getName();
        if (!screenClassName.startsWith("com.example.villagerreplacer.client.gui.")) {
            return;
        }

        // The button is rebuilt on each screen init, so the label is recomputed from the flag and
        // always matches it.
        Button toggleButton = NpcGuiTheme.builder(label(), button -> {
            staticEnabled = !staticEnabled;
            button.m_93666_(label());
        }).bounds(
                Math.max(4, screen.f_96543_ - 112),
                8,
                104,
                20
        ).build();

        event.addListener(toggleButton);
    }

    private static Component label() {
        return Component.m_237113_("STATIC: " + (staticEnabled ? "ON" : "OFF"));
    }

    @SubscribeEvent
    public static void afterScreen(ScreenEvent.Render.Post event) {
        // Checks the screen Minecraft is currently showing, not the screen carried by the event.
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            return;
        }

        String className = screen.getClass().getName();
        if (!className.startsWith("com.example.villagerreplacer.client.gui.")) {
            return;
        }

        if (!staticEnabled) {
            return;
        }

        // The static overlay only shows on every other second
        long second = Util.m_137550_() / 1000L;
        if (second % 2L == 0L) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int w = screen.f_96543_;
        int h = screen.f_96544_;

        // A low alpha in the top byte keeps the full-screen tint faint enough that the GUI stays
        // readable.
        int baseAlpha = 0x17;
        g.m_280509_(0, 0, w, h, (baseAlpha << 24) | 0x09DFFF);

        // The line positions step forward every 100 ms, so the lines jump about instead of moving
        // smoothly. For example, at tick 10, i 0 and a 320x240 screen: yMix 130 gives y 130, xMix
        // 290 gives x 290, and the width is min(30, max(24, 45)) = 30.
        long tick = Util.m_137550_() / 100L;
        int lines = 8;

        for (int i = 0; i < lines; i++) {
            long yMix = tick * 13L + i * 47L;
            long xMix = tick * 29L + i * 83L;

            // floorMod keeps the coordinate non-negative, and Math.max(1, ...) avoids a modulus of
            // zero on a screen with no size.
            int y = Math.floorMod(yMix, Math.max(1, h));
            int x = Math.floorMod(xMix, Math.max(1, w));

            // Clipped to w - x so a line never runs past the right edge.
            int lineWidth = Math.min(w - x, Math.max(24, w / 7));
            int lineHeight = 1;

            int color = i % 2 == 0 ? 0x6655E9FF : 0x557D49FF;
            g.m_280509_(x, y, x + lineWidth, Math.min(h, y + lineHeight), color);
        }
    }

    private GuiStaticPulseEvents() {
    }
}
