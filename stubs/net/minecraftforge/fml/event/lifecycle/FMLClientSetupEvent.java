// Stand-in for Forge's client setup event; queued work runs at once.
package net.minecraftforge.fml.event.lifecycle;

/**
 * Unlike Forge, where the two setup events are siblings, this one extends the common event, so
 * common-setup listeners also hear client setup.
 */
public class FMLClientSetupEvent extends FMLCommonSetupEvent {
}
