/*
 * Draws the group emblem as a flat square above the local player and every living entity in that
 * player's group, after the entity renders. render checks membership through belongs, gets the
 * cached texture from GroupEmblemManager and emits one camera-facing quad at full brightness.
 * Nothing is drawn when there is no local player or no emblem file.
 */
package com.example.villagerreplacer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GroupEmblemRenderEvents {
    private GroupEmblemRenderEvents() {}

    @SubscribeEvent
    public static void render(RenderLivingEvent.Post<?, ?> event) {
        Player owner = Minecraft.m_91087_().f_91074_;
        LivingEntity entity = event.getEntity();
        if (owner == null || !belongs(entity, owner)) return;
        ResourceLocation texture = GroupEmblemManager.texture();
        if (texture == null) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Places the emblem 0.65 blocks above the entity's height.
        pose.m_85837_(0, entity.m_20206_() + 0.65, 0);
        // Applies the camera's rotation so the quad always faces the viewer.
        pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // Negative x and y flip the quad so it reads right side up after the camera turn; with
        // corners at ±0.5 the emblem is 0.55 blocks wide.
        pose.m_85841_(-0.55f, -0.55f, 0.55f);
        VertexConsumer consumer = event.getMultiBufferSource().m_6299_(RenderType.m_110458_(texture));
        Matrix4f matrix = pose.m_85850_().m_252922_(); Matrix3f normal = pose.m_85850_().m_252943_();
        vertex(consumer, matrix, normal, -0.5f, -0.5f, 0, 1); vertex(consumer, matrix, normal, 0.5f, -0.5f, 1, 1);
        vertex(consumer, matrix, normal, 0.5f, 0.5f, 1, 0); vertex(consumer, matrix, normal, -0.5f, 0.5f, 0, 0);
        pose.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        // Packed light 15728880 is full block and sky light, so the emblem stays bright in the
        // dark.
        consumer.m_252986_(matrix, x, y, 0).m_6122_(255,255,255,255).m_7421_(u,v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal,0,0,1).m_5752_();
    }

    /**
     * Members are the local player, a villager whose army-owner UUID matches, or a player whose
     * group-owner UUID matches; a villager with no army-owner key is not a player, so it returns
     * false.
     */
    private static boolean belongs(LivingEntity entity, Player owner) {
        if (entity == owner) return true;
        if (entity instanceof Villager npc && npc.getPersistentData().m_128403_("dmz_army_owner")) return owner.m_20148_().equals(npc.getPersistentData().m_128342_("dmz_army_owner"));
        // The group-owner key is read from the other player's persistent data as this client holds
        // it.
        if (entity instanceof Player member) return member.getPersistentData().m_128403_("dmz_group_owner") && owner.m_20148_().equals(member.getPersistentData().m_128342_("dmz_group_owner"));
        return false;
    }
}
