// Stand-in for Minecraft's creative inventory tab: its contents come from BuildCreativeModeTabContentsEvent.
package net.minecraft.world.item;

public class CreativeModeTab {
}
