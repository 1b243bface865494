// Stand-in for Forge's creative tab contents event: posted on the mod bus once per tab at setup; keeps what
// listeners add.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }
    public void m_246342_(ItemStack stack) { entries.add(stack); }
    public void accept(Supplier<? extends ItemLike> item) { m_246342_(new ItemStack(item.get())); }
    public List<ItemStack> entries() { return List.copyOf(entries); }
}
