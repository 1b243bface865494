package com.example.villagerreplacer.client;

import com.example.villagerreplacer.network.CelestialConfigPacket;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws a client-only sky layer right after the normal sky, from values the server sends through
 * set. set copies the packet's sun and moon scales, variants, ring count and ring variant, and
 * extra-sun count into static fields. render reads those fields every frame, turns the pose by the
 * level's day-cycle angle and draws textured quads for the sun, any extra suns, the moon and the
 * rings with additive blending. When every field holds its default nothing is drawn.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT)
public final class CelestialSkyOverlay {
    private static final ResourceLocation SUN_CIRCLE = texture("sun_circle.png");
    private static final ResourceLocation SUN_SQUARE = texture("sun_square.png");
    /**
     * A scale of 1 means unchanged; these static fields are the only state shared between set and
     * render.
     */
    private static float sun = 1f;
    private static float moon = 1f;
    private static int sunVariant;
    private static int moonVariant;
    private static int rings;
    private static int ringVariant;
    private static int extraSuns;

    private CelestialSkyOverlay() {}

    public static void set(CelestialConfigPacket packet) {
        sun = packet.sun();
        moon = packet.moon();
        sunVariant = packet.sunVariant();
        moonVariant = packet.moonVariant();
        ringVariant = packet.ringVariant();
        rings = packet.rings();
        extraSuns = packet.extraSuns();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips the pass when no world is loaded or every value is at its default; any single
        // non-default field turns drawing on.
        if (minecraft.f_91073_ == null || sun == 1f && moon == 1f && rings == 0 && sunVariant == 0 && moonVariant == 0 && extraSuns == 0) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Turns -90 degrees and then by the day-cycle fraction times 360, so the quads move across
        // the sky as time passes.
        pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
        pose.m_252781_(Axis.f_252529_.m_252977_(minecraft.f_91073_.m_46942_(event.getPartialTick()) * 360f));
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Source alpha onto ONE adds colour, so black texels vanish and bright ones brighten the
        // sky.
        RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO
        );
        // The position-texture shader matches the vertex format built in quadRect.
        RenderSystem.setShader(GameRenderer::m_172817_);

        // Even positive variants use the square texture and all others the circle, e.g. variant 4
        // is square while 3 and 0 are circles.
        ResourceLocation sunTexture = (sunVariant & 1) == 0 && sunVariant > 0 ? SUN_SQUARE : SUN_CIRCLE;
        float[] sunTint = celestialTint(sunVariant);
        // The sun's half-size is 30 times its scale, held at least 1, so a scale of 0 still leaves
        // a 1-unit quad 100 units up.
        if (sun != 1f || sunVariant > 0) quad(pose.m_85850_().m_252922_(), sunTexture, 100f, Math.max(1f, 30f * sun), sunTint[0], sunTint[1], sunTint[2]);
        // Extra suns are spread evenly around the sky
        for (int i = 0; i < extraSuns; i++) {
            pose.m_85836_();
            // The i-th extra sun turns by (i+1) times 360/(extraSuns+1); with two extra suns they
            // sit at 120 and 240 degrees from the main one.
            pose.m_252781_(Axis.f_252403_.m_252977_((i + 1) * (360f / (extraSuns + 1f))));
            quad(pose.m_85850_().m_252922_(), sunTexture, 100f, Math.max(1f, 30f * sun), sunTint[0], sunTint[1], sunTint[2]);
            pose.m_85849_();
        }
        // The moon sits at -100, opposite the sun, with a half-size of 20 times its scale.
        if (moon != 1f || moonVariant > 0) {
            int texture = moonTexture(moonVariant);
            float[] tint = celestialTint(moonVariant);
            quad(pose.m_85850_().m_252922_(), ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/environment/moon_" + texture + ".png"), -100f, Math.max(1f, 20f * moon), tint[0], tint[1], tint[2]);
        }
        // Rings need both a positive count and a positive variant; every ring uses the same
        // texture with a white tint.
        if (rings > 0 && ringVariant > 0) {
            for (int i = 0; i < rings; i++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(i * 7f));
                // Each ring turns 7 more degrees and grows 3 units, with its half-height 0.48 of
                // its width; at moon scale 1 the first ring is 52 by 24.96.
                float width = Math.max(1f, 52f * moon + i * 3);
                quadRect(pose.m_85850_().m_252922_(), texture("ring_1.png"), -98.5f, width, width * 0.48f, 1f, 1f, 1f);
                pose.m_85849_();
            }
        }
        // Restores colour, blend, cull and depth writes so later rendering is not tinted or
        // blended.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        pose.m_85849_();
    }

    private static void quad(Matrix4f matrix, ResourceLocation texture, float y, float size, float r, float g, float b) {
        quadRect(matrix, texture, y, size, size, r, g, b);
    }

    /**
     * Spans x from -halfW to halfW and z from -halfH to halfH at height y, with the whole texture
     * mapped across.
     */
    private static void quadRect(Matrix4f matrix, ResourceLocation texture, float y, float halfW, float halfH, float r, float g, float b) {
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(r, g, b, 1f);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, -halfW, y, -halfH).m_7421_(0f, 0f).m_5752_();
        buffer.m_252986_(matrix, halfW, y, -halfH).m_7421_(1f, 0f).m_5752_();
        buffer.m_252986_(matrix, halfW, y, halfH).m_7421_(1f, 1f).m_5752_();
        buffer.m_252986_(matrix, -halfW, y, halfH).m_7421_(0f, 1f).m_5752_();
        // Ends the batch and draws it at once, so the texture and colour must be set before the
        // vertices are built.
        Tesselator.m_85913_().m_85914_();
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/environment/" + file);
    }

    /**
     * Variants 14 and above give 3 when even and 5 when odd; lower ones are held to 1 through 5,
     * so 0 gives 1 and 9 gives 5.
     */
    private static int moonTexture(int variant) {
        if (variant >= 14) return (variant & 1) == 0 ? 3 : 5;
        return Math.max(1, Math.min(5, variant));
    }

    private static float[] celestialTint(int variant) {
        // Below 14 the colour is (variant+1)/2, so 3 and 4 both give 2, green; from 14 it is
        // (variant-14)/2+1, so 14 gives 1, white, and 16 gives 2; 0, 1 and values past 9 fall to
        // the default.
        int color = variant >= 14 ? ((variant - 14) / 2) + 1 : ((variant + 1) / 2);
        return switch (color) {
            case 2, 6 -> new float[] {0.42f, 1.0f, 0.48f};
            case 3, 7 -> new float[] {1.0f, 0.32f, 0.28f};
            case 4, 8 -> new float[] {0.35f, 0.62f, 1.0f};
            case 5, 9 -> new float[] {0.73f, 0.35f, 1.0f};
            default -> new float[] {1.0f, 1.0f, 1.0f};
        };
    }
}
