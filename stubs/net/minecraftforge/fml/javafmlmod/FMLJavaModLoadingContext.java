// Stand-in for Forge's mod loading context: the mod bus of the mod being constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private static IEventBus modBus = new IEventBus();

    private FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modBus; }

    /** The loader gives each boot a fresh mod bus. */
    public static void reset() { modBus = new IEventBus(); }
}
