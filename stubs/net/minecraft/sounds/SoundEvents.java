// Stand-in for Minecraft's vanilla sound events: the ones the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11736_ = SoundEvent.m_262824_(new ResourceLocation("block.beacon.activate"));

    public static final SoundEvent VILLAGER_YES = SoundEvent.m_262824_(new ResourceLocation("entity.villager.yes"));

    private SoundEvents() {
    }
}
