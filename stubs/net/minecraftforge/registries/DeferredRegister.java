// Stand-in for Forge's deferred register: its entries are created and registered when the registry's RegisterEvent reaches the bus it was given.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> handle, Supplier<? extends T> factory) {
    }

    private final IForgeRegistry<T> registry;
    private final String modId;
    private final List<Entry<T>> entries = new ArrayList<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        RegistryObject<I> handle = new RegistryObject<>(new ResourceLocation(modId, name));
        // Unlike Forge, which throws on a repeated name or on registering after the event, this
        // stub adds both; a repeated name fails only when the registry throws.
        entries.add(new Entry<>((RegistryObject<T>) handle, factory));
        return handle;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> {
            if (event.getForgeRegistry() != registry) return;
            for (Entry<T> entry : entries) entry.handle.set(registry.register(entry.handle.getId(), entry.factory.get()));
        });
    }
}
