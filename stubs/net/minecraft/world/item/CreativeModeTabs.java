// Stand-in for Minecraft's creative tab keys: the two the mod fills (tools and utilities, food and drinks).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256968_ = ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, new ResourceLocation("tools_and_utilities"));
    public static final ResourceKey<CreativeModeTab> f_256750_ = ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, new ResourceLocation("food_and_drinks"));

    /** Every tab, in the order the host builds their contents. */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(f_256968_, f_256750_);

    private CreativeModeTabs() {
    }
}
