// Stand-in for the Mugging Villagers mod: its two thugs (lil_ill, wandering_gangster) and a pistol in its
// "mugging_villagers_mod:muggables" item tag.
package muggingvillagers;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class MuggingVillagers {
    public static final String MOD_ID = "mugging_villagers_mod";
    /**
     * Vanilla TagKey has no add method; the game fills item tags from data packs when they load.
     */
    public static final TagKey<Item> MUGGABLES = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(MOD_ID, "muggables"));
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<EntityType<Thug>> LIL_ILL = ENTITIES.register("lil_ill", () -> new EntityType<>(Thug::new, 0.6f, 1.95f));
    public static final RegistryObject<EntityType<Thug>> WANDERING_GANGSTER = ENTITIES.register("wandering_gangster", () -> new EntityType<>(Thug::new, 0.6f, 1.95f));
    public static final RegistryObject<Item> PISTOL = ITEMS.register("pistol", () -> new Item(new Item.Properties().m_41487_(1)));

    public MuggingVillagers(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(EventPriority.LOW, false, RegisterEvent.class, event -> {
            if (event.getForgeRegistry() == ForgeRegistries.ITEMS) MUGGABLES.add(PISTOL.get());
        });
    }
}
