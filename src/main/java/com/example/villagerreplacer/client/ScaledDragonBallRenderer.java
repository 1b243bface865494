/*
 * Draws dragon ball block entities at a size chosen per block position, on top of the base dragon
 * ball renderer. setScale records a clamped size level, and optionally an owner name, in static
 * client-side maps keyed by the packed block position. preRender reads the level from the map, or
 * else from the block entity's persistent data, and scales the pose about the block's horizontal
 * center before delegating. The class registers itself as the dragon ball renderer on the client
 * mod bus.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.init.blocks.renderer.DragonBallBlockRenderer;
import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.BakedGeoModel;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ScaledDragonBallRenderer extends DragonBallBlockRenderer {
    /**
     * Size level per packed block position, filled by setScale and read by preRender; a concurrent
     * map, so threads can read and write it without outside locking.
     */
    private static final Map<Long, Integer> CLIENT_SCALES = new ConcurrentHashMap<>();
    private static final Map<Long, String> CLIENT_NAMES = new ConcurrentHashMap<>();
    // Indexed by the selected scale level (1..11); index 0 is never used.
    private static final float[] SCALES = {1.0F, 0.08F, 0.16F, 0.4F, 0.75F, 1.0F, 3.0F, 4.0F, 6.0F, 9.0F, 15.0F, 100.0F};

    public ScaledDragonBallRenderer(BlockEntityRendererProvider.Context context) { super(context); }

    @Override
    public void preRender(PoseStack poseStack, DragonBallBlockEntity blockEntity, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The packed long position is the same key setScale uses, so both sides find the same
        // entry.
        long key = blockEntity.getBlockPos().m_121878_();
        boolean custom = CLIENT_SCALES.containsKey(key) || blockEntity.getPersistentData().m_128441_("VillagerReplacerBallScale");
        // A map entry wins over the persistent value; an absent persistent int reads as 0 and
        // clamps to 1. That case only draws at 1.0 because custom is false. Example: level 7 gives
        // SCALES[7] = 4.0.
        int index = Math.max(1, Math.min(11, CLIENT_SCALES.getOrDefault(key, blockEntity.getPersistentData().m_128451_("VillagerReplacerBallScale"))));
        float s = custom ? SCALES[index] : 1.0F;
        // Translate, scale, translate back, so the ball grows about the center of the block's
        // bottom face and stays on the floor instead of spreading from the block corner.
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        poseStack.m_85841_(s, s, s);
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
        super.preRender(poseStack, blockEntity, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Keeps enlarged balls drawn when the block's own position is outside the view.
     */
    @Override public boolean shouldRenderOffScreen(DragonBallBlockEntity blockEntity) { return true; }
    /**
     * Render range in blocks, so very large balls stay visible from far away.
     */
    public int getViewDistance() { return 512; }

    /**
     * Levels outside 1..11 are clamped, so 0 stores 1 and 50 stores 11; a null or blank owner
     * leaves any earlier name in place.
     */
    public static void setScale(BlockPos pos, int scale, String owner) {
        CLIENT_SCALES.put(pos.m_121878_(), Math.max(1, Math.min(11, scale)));
        if (owner != null && !owner.isBlank()) CLIENT_NAMES.put(pos.m_121878_(), owner);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get(), ScaledDragonBallRenderer::new);
    }
}
