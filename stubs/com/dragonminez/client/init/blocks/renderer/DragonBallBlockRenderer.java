// Stand-in for DragonMineZ's GeckoLib dragon ball renderer: goes through GeckoLib's render steps and draws nothing.
package com.dragonminez.client.init.blocks.renderer;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public class DragonBallBlockRenderer implements BlockEntityRenderer<DragonBallBlockEntity> {
    private final BakedGeoModel model = new BakedGeoModel();

    public DragonBallBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Runs the pre-render step (where subclasses transform the pose) inside its own pose entry. */
    public void render(DragonBallBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Only preRender runs between the push and the pop, and the empty baked model is never
        // drawn. GeckoLib's GeoBlockRenderer, by contrast, goes on to render the baked model after
        // preRender.
        poseStack.m_85836_();
        preRender(poseStack, blockEntity, model, bufferSource, null, false, partialTick, packedLight, packedOverlay, 1F, 1F, 1F, 1F);
        poseStack.m_85849_();
    }

    @Override
    public void m_6922_(DragonBallBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        render(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }

    public void preRender(PoseStack poseStack, DragonBallBlockEntity blockEntity, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    }

    public boolean shouldRenderOffScreen(DragonBallBlockEntity blockEntity) { return false; }

    @Override
    public boolean m_5932_(DragonBallBlockEntity blockEntity) { return shouldRenderOffScreen(blockEntity); }
}
