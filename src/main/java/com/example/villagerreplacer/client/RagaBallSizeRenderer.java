/*
 * Draws enlarged copies of certain dropped items in the world after entities have rendered. On
 * each frame it walks every entity in the client level, keeps item entities, and asks scale() for
 * a size. Raga balls from either namespace get a fixed 4x, player dragon balls get a size from
 * their stack's scale tag, and every other item gets 0 and is skipped. Each copy is placed at the
 * drop's interpolated position relative to the camera, turned with the camera's orientation, and
 * drawn with the GROUND display context. All copies share one buffer source that is flushed once
 * after the loop.
 */
package com.example.villagerreplacer.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        value = Dist.CLIENT
)
public final class RagaBallSizeRenderer {

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_ENTITIES stage draws, so the copies render over the normal dropped items.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null) {
            return;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        float partialTick = event.getPartialTick();

        MultiBufferSource.BufferSource buffers =
                minecraft.m_91269_().m_110104_();

        for (Entity raw : minecraft.f_91073_.m_104735_()) {
            if (!(raw instanceof ItemEntity drop)) {
                continue;
            }

            ItemStack stack = drop.m_32055_();
            float scale = scale(stack);

            if (scale <= 0F) {
                continue;
            }

            // Interpolating between the previous and current tick positions by partialTick keeps
            // the copy in step with the moving drop. Subtracting the camera position gives the
            // camera-relative coordinates the pose stack expects.
            double x = Mth.m_14139_(partialTick, drop.f_19790_, drop.m_20185_()) - cameraPos.f_82479_;
            // Raised 0.20 blocks above the entity position.
            double y = Mth.m_14139_(partialTick, drop.f_19791_, drop.m_20186_()) - cameraPos.f_82480_ + 0.20D;
            double z = Mth.m_14139_(partialTick, drop.f_19792_, drop.m_20189_()) - cameraPos.f_82481_;

            // Draw an enlarged, camera-facing copy of the dropped item
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            pose.m_85837_(x, y, z);
            pose.m_252781_(minecraft.m_91290_().m_253208_());
            pose.m_85841_(scale, scale, scale);

            // Passes a fixed light value, so the copy's lighting does not come from the
            // surrounding blocks.
            minecraft.m_91291_().m_269128_(
                    stack,
                    ItemDisplayContext.GROUND,
                    15728880,
                    OverlayTexture.f_118083_,
                    pose,
                    buffers,
                    minecraft.f_91073_,
                    drop.m_19879_()
            );

            pose.m_85849_();
        }

        // Flushes the batched geometry once, after every drop has been queued.
        buffers.m_109911_();
    }

    /**
     * Returns 0 for any item that should not get an enlarged copy; render() uses 0 or less as its
     * skip signal.
     */
    private static float scale(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

        if (id != null
                && (id.m_135827_().equals("dragonminez")
                || id.m_135827_().equals("villager_replacer"))
                && id.m_135815_().matches("raga_ball_[1-7]")) {
            return 4F;
        }

        if (id != null
                && id.m_135827_().equals("villager_replacer")
                && id.m_135815_().matches("player_dragon_ball_[1-7]")) {
            // The tier is clamped to 1..11 the same way PlayerDragonBallRenderer clamps it, so
            // scales[0] is never returned. A stack with no tag reads as 0 and clamps to tier 1,
            // which gives 0.08.
            int selected = Math.max(1, Math.min(11, stack.m_41784_().m_128451_("VillagerReplacerBallScale")));
            // Matches PlayerDragonBallRenderer.SIZE from tier 1 to 10, but tier 11 here is 100
            // instead of 50.
            float[] scales = {0F, .08F, .16F, .40F, .75F, 1F, 3F, 4F, 6F, 9F, 15F, 100F};
            return scales[selected];
        }

        return 0F;
    }

    private RagaBallSizeRenderer() {
    }
}
