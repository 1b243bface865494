/*
 * Renders the mod's player dragon ball block entities by borrowing dragonminez's dragon ball
 * renderer, scaled by a tier stored in the entity's persistent data. For each frame it reads the
 * tier and a stable-white flag, and it picks the star count from the block's registry path. It
 * then builds a temporary dragonminez Namek dragon ball block entity at the same position and
 * hands it to the dragonminez renderer inside a scaled pose. A static mod-bus handler registers
 * this renderer for the PLAYER_DRAGON_BALL block entity type.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.init.blocks.renderer.DragonBallBlockRenderer;
import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.example.villagerreplacer.block.PlayerDragonBallBlockEntity;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PlayerDragonBallRenderer implements BlockEntityRenderer<PlayerDragonBallBlockEntity> {
    /**
     * Indexed by tier 1 to 11; index 0 is never read because the tier is clamped to at least 1.
     */
    private static final float[] SIZE = {1F, .08F, .16F, .40F, .75F, 1F, 3F, 4F, 6F, 9F, 15F, 50F};
    /**
     * Used instead of SIZE when the stable-white flag is set. It agrees with SIZE at some tiers
     * and differs at others, reaching 100 at tier 11.
     */
    private static final float[] STABLE_SIZE = {1F, .08F, .12F, .40F, 1F, 1F, 1F, 2F, 4F, 10F, 25F, 100F};
    private final DragonBallBlockRenderer dmzRenderer;
    public PlayerDragonBallRenderer(BlockEntityRendererProvider.Context context) { this.dmzRenderer = new DragonBallBlockRenderer(context); }
    @Override public void m_6922_(PlayerDragonBallBlockEntity ball, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // A missing tag reads as 0 and clamps to tier 1, so an unset ball draws at scale 1.
        int tier = Math.max(1, Math.min(11, ball.getPersistentData().m_128451_("VillagerReplacerBallScale")));
        boolean stable = ball.getPersistentData().m_128471_("VillagerReplacerStableWhite");
        float scale = stable ? STABLE_SIZE[tier] : SIZE[tier];
        pose.m_85836_();
        // Translating to the block's x/z centre, scaling, then translating back grows the ball
        // around its centre while its base stays at y = 0.
        pose.m_85837_(.5D, 0D, .5D);
        pose.m_85841_(scale, scale, scale);
        pose.m_85837_(-.5D, 0D, -.5D);
        ResourceLocation ownId = ForgeRegistries.BLOCKS.getKey(ball.m_58900_().m_60734_());
        // The star count is the last digit of the block's registry path
        int star = ownId == null ? 1 : Math.max(1, Math.min(7, ownId.m_135815_().charAt(ownId.m_135815_().length() - 1) - '0'));
        Block dmzBlock = ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", "dball" + star + "_namek"));
        // A new visual block entity is created on every render call. It gets the ball's level
        // before rendering, and nothing is drawn if the dragonminez block or its block entity has
        // an unexpected type.
        if(dmzBlock instanceof EntityBlock entityBlock) { BlockEntity visual = entityBlock.m_142194_(ball.m_58899_(), dmzBlock.m_49966_()); if(visual instanceof DragonBallBlockEntity dragonBall) { dragonBall.setLevel(ball.m_58904_()); dmzRenderer.render(dragonBall, partialTick, pose, buffers, light, overlay); } }
        pose.m_85849_();
    }
    /**
     * Returns true for every ball, whatever its tier.
     */
    @Override public boolean m_5932_(PlayerDragonBallBlockEntity ball) { return true; }
    /**
     * The raw cast to BlockEntityType lets the mod's type be passed where the registration
     * method's generic parameters would not otherwise line up.
     */
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event) { event.registerBlockEntityRenderer((BlockEntityType) ModBlockEntities.PLAYER_DRAGON_BALL.get(), PlayerDragonBallRenderer::new); }
}
