// Stand-in for Minecraft's render-state calls: each one does nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's real calls change OpenGL blend, cull, depth-write and shader state.
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void depthMask(boolean mask) { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) { }
    public static void setShader(Supplier<?> shader) { }
    public static void setShaderTexture(int unit, ResourceLocation texture) { }
    public static void setShaderColor(float r, float g, float b, float a) { }
}
