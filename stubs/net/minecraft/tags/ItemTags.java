// Stand-in for Minecraft's item tags: the ones the mod checks; Items adds the vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_279581_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("villager_plantable_seeds"));

    private ItemTags() {
    }
}
