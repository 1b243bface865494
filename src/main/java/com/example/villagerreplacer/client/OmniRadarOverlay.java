/*
 * Draws a short-lived radar panel in the bottom-right corner just before the hotbar overlay
 * renders. show() stores the target dimension, a copy of the positions and an expiry 1.5 seconds
 * ahead. render() reads that shared state each frame until the expiry passes. When the player is
 * in the target dimension, each target becomes a dot placed by direction and distance. Otherwise a
 * single centre dot is drawn with the dimension name under it.
 */
package com.example.villagerreplacer.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
public final class OmniRadarOverlay {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dragonminez", "textures/gui/radar.png");
    /**
     * Replaced as a whole by show() and only read by render(), both from static state.
     */
    private static List<BlockPos> positions = List.of();
    private static String dimension = "";
    private static long until;

    public static void show(String targetDimension, List<BlockPos> targetPositions) {
        dimension = targetDimension;
        // List.copyOf keeps the caller's later changes to its list from reaching the radar.
        positions = List.copyOf(targetPositions);
        until = System.currentTimeMillis() + 1500L;
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Pre event) {
        // Piggybacks on the hotbar overlay so the panel draws once per frame, and stops once the
        // time passes the expiry set in show().
        if (!event.getOverlay().id().m_135815_().equals("hotbar") || System.currentTimeMillis() > until) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        int w = 121;
        int h = 146;
        // The 121x146 panel is anchored 10 pixels in from the bottom-right of the scaled window.
        int x = mc.m_91268_().m_85445_() - w - 10;
        int y = mc.m_91268_().m_85446_() - h - 10;
        GuiGraphics g = event.getGuiGraphics();
        g.m_280218_(TEXTURE, x, y, 0, 0, w, h);
        String here = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        // The radar centre is a fixed offset inside the panel texture.
        int cx = x + 61;
        int cy = y + 87;
        if (here.equals(dimension)) {
            // Rotate each target into the player's view so "forward" points up on the radar
            for (BlockPos p : positions) {
                double dx = p.m_123341_() - mc.f_91074_.m_20185_();
                double dz = p.m_123343_() - mc.f_91074_.m_20189_();
                // The floor of 0.001 keeps the divisions below from dividing by zero when a target
                // is directly under the player.
                double dist = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                double yaw = Math.toRadians(mc.f_91074_.m_146908_());
                double right = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
                double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
                // The radius grows one pixel per 6 blocks and stops at 50. For example, a target
                // 120 blocks away sits 20 pixels from the centre, and any target 300 or more
                // blocks away sits at the 50-pixel edge.
                double r = Math.min(50.0, dist / 6.0);
                int px = cx + (int) (right / dist * r);
                int py = cy - (int) (forward / dist * r);
                // Each dot is a 6x6 texture region taken from u 130 and centred on the computed
                // point.
                g.m_280218_(TEXTURE, px - 3, py - 3, 130, 0, 6, 6);
            }
        } else {
            g.m_280218_(TEXTURE, cx - 3, cy - 3, 130, 0, 6, 6);
            g.m_280137_(mc.f_91062_, dimension, cx, y + h - 19, 0xFFFFD241);
        }
    }
}
